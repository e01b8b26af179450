/*
 * Robolectric tests that drive TapToAddLayout through Compose finders and the rule's main clock.
 * The shared screen state is read inside the content that show() sets on a plain
 * ComponentActivity, so assigning a screen after show() recomposes the layout with it, while one
 * assigned before show() is the first shown. The tests cover the cancel path, the three cancel
 * button modes, the fade between screens and the composition locals the layout provides.
 */
package com.stripe.android.common.taptoadd.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.EnterExitState
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.height
import com.stripe.android.common.taptoadd.ui.TapToAddNavigator.CancelButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
internal class TapToAddLayoutTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    /**
     * Starts as the "first" screen that changedScreenFadesIn expects to fade out.
     */
    private val screen = mutableStateOf<TapToAddNavigator.Screen>(TextScreen(CancelButton.Visible, "first"))

    @Test
    fun showsScreenUnderCancelButtonThatCancels() {
        val activity = Robolectric.buildActivity(TapToAddExampleActivity::class.java).setup().get()

        composeRule.onNodeWithText(EXAMPLE_TEXT).assertIsDisplayed()
        // The cancel button is found by its "Close" content description; clicking it runs
        // onCancel, here the activity's finish.
        composeRule.onNodeWithContentDescription("Close").performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun onlyVisibleShowsCancelButtonAndInvisibleKeepsItsSpace() {
        show()
        // Entries run in declaration order, None, Invisible, Visible, and each mode's text top is
        // recorded once that screen is shown.
        val tops = CancelButton.entries.associateWith { button ->
            screen.value = TextScreen(button, button.name)
            composeRule.onAllNodesWithContentDescription("Close")
                .assertCountEquals(if (button == CancelButton.Visible) 1 else 0)
            composeRule.onNodeWithText(button.name).assertIsDisplayed().getUnclippedBoundsInRoot().top
        }
        // Equal tops mean Invisible hides the button but keeps its height, while None lets the
        // text start higher.
        assertEquals(tops[CancelButton.Visible], tops[CancelButton.Invisible])
        assertTrue(tops.getValue(CancelButton.None) < tops.getValue(CancelButton.Visible))
    }

    @Test
    fun changedScreenFadesIn() {
        show()
        // The clock is stepped by hand: at 150 ms both screens are still composed mid-fade, and by
        // 450 ms the old one is gone.
        composeRule.mainClock.autoAdvance = false
        screen.value = TextScreen(CancelButton.Visible, "second")
        composeRule.waitForIdle()
        composeRule.mainClock.advanceTimeBy(150)
        composeRule.onNodeWithText("first").assertExists()
        composeRule.onNodeWithText("second").assertExists()
        composeRule.mainClock.advanceTimeBy(300)
        composeRule.onNodeWithText("first").assertDoesNotExist()
        composeRule.onNodeWithText("second").assertIsDisplayed()
    }

    @Test
    fun screenGetsMeasuredHeightAndTransitionScopes() {
        var height: Dp? = null
        var scope: SharedElementScope? = null
        screen.value = object : TapToAddNavigator.Screen {
            override val cancelButton = CancelButton.None

            @Composable
            override fun ScreenContent(columnScope: ColumnScope) {
                height = LocalTapToAddMaxContentHeight.current
                scope = LocalSharedElementScope.current
            }
        }
        show()

        // The layout hands its screen a maximum content height equal to the root's height here.
        assertEquals(composeRule.onRoot().getUnclippedBoundsInRoot().height, height)
        // A target state of Visible ties the scope to the content transition that brings this
        // screen in.
        assertEquals(EnterExitState.Visible, scope!!.animatedContentScope.transition.targetState)
    }

    private fun show() {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            // The state is read inside the composition, so later assignments recompose the layout
            // with the new screen.
            TapToAddLayout(screen = screen.value, onCancel = {})
        }
    }

    private class TextScreen(override val cancelButton: CancelButton, private val text: String) :
        TapToAddNavigator.Screen {
        @Composable
        override fun ScreenContent(columnScope: ColumnScope) {
            Text(text = text)
        }
    }
}
