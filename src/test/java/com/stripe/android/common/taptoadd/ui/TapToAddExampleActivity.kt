/*
 * Puts one fixed screen, a visible cancel button over a single text line, into TapToAddLayout from
 * onCreate, and lets the layout's cancel callback end the activity.
 */
package com.stripe.android.common.taptoadd.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/**
 * Example host: shows one screen in TapToAddLayout and finishes when it is cancelled.
 */
internal class TapToAddExampleActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Because the finish reference is passed, a cancel click leaves isFinishing true,
            // which the layout test checks.
            TapToAddLayout(screen = ExampleScreen, onCancel = ::finish)
        }
    }

    private object ExampleScreen : TapToAddNavigator.Screen {
        override val cancelButton = TapToAddNavigator.CancelButton.Visible

        @Composable
        override fun ScreenContent(columnScope: ColumnScope) {
            Text(text = EXAMPLE_TEXT)
        }
    }
}

/**
 * Declared at top level and internal so the layout test can find this screen by its exact text.
 */
internal const val EXAMPLE_TEXT = "Hold your card to the back of your phone"
