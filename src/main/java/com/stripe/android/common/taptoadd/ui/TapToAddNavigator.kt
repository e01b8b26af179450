package com.stripe.android.common.taptoadd.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal class TapToAddNavigator {
    enum class CancelButton {
        None,
        Invisible,
        Visible
    }

    /**
     * What TapToAddLayout shows under its cancel button; handed in by the layout's caller.
     */
    interface Screen {
        val cancelButton: CancelButton

        @Composable
        fun ScreenContent(columnScope: ColumnScope)
    }
}
