/*
 * Shows the full-screen tap-to-add UI for the screen the caller passes in, and cross-fades to a
 * new screen whenever that value changes. Each screen is drawn inside a scrolling, centered
 * column. The column starts with a cancel control that the screen picks, followed by the screen's
 * own content. Inside the animated content, a shared-element scope and the measured available
 * height are provided through composition locals so screen content can read them. The cancel
 * callback goes unchanged to the visible close image.
 */
package com.stripe.android.common.taptoadd.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.stripe.android.paymentsheet.R

/**
 * Set to the maxHeight measured by TapToAddLayout's BoxWithConstraints; code that reads it outside
 * that layout gets the 0.dp default.
 */
internal val LocalTapToAddMaxContentHeight: ProvidableCompositionLocal<Dp> =
    staticCompositionLocalOf { 0.dp }

@Composable
internal fun TapToAddLayout(
    screen: TapToAddNavigator.Screen,
    onCancel: () -> Unit
) {
    val backgroundColor = MaterialTheme.colors.background

    Box(
        modifier = Modifier.fillMaxSize()
            .background(backgroundColor)
    ) {
        SharedTransitionLayout {
            // When the screen value changes, the outgoing and incoming content are both composed
            // while one fades out and the other fades in over the same duration.
            AnimatedContent(
                targetState = screen,
                transitionSpec = {
                    fadeIn(animationSpec = tween(ANIMATION_DURATION)) togetherWith
                        fadeOut(animationSpec = tween(ANIMATION_DURATION))
                }
            ) { currentScreen ->
                val scope = remember(this@SharedTransitionLayout, this@AnimatedContent) {
                    // Keyed on both scopes, so each animated instance of the content keeps one
                    // stable SharedElementScope across recompositions.
                    SharedElementScope(
                        sharedTransitionScope = this@SharedTransitionLayout,
                        animatedContentScope = this@AnimatedContent
                    )
                }

                // maxHeight is measured here, before the column's padding and insets apply, so the
                // provided height still includes the 20.dp padding and the safe-drawing insets.
                BoxWithConstraints {
                    CompositionLocalProvider(
                        LocalSharedElementScope provides scope,
                        LocalTapToAddMaxContentHeight provides maxHeight
                    ) {
                        // imePadding comes before verticalScroll, so the keyboard shrinks the
                        // scroll viewport. The padding and insets come after it, so they scroll
                        // along with the content.
                        Column(
                            modifier = Modifier.fillMaxSize()
                                .imePadding()
                                .verticalScroll(rememberScrollState())
                                .padding(20.dp)
                                .windowInsetsPadding(WindowInsets.safeDrawing),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            CancelButton(
                                button = currentScreen.cancelButton,
                                onClick = onCancel
                            )
                            // Receives the column scope so screen content can use ColumnScope-only
                            // modifiers such as weight or align.
                            currentScreen.ScreenContent(
                                columnScope = this@Column
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun CancelButton(
    button: TapToAddNavigator.CancelButton,
    onClick: () -> Unit
) {
    // One size value is shared, so the Invisible spacer takes exactly the space the visible close
    // image would.
    val modifier = Modifier.size(50.dp)

    when (button) {
        TapToAddNavigator.CancelButton.None -> {}
        // Reserves the same 50.dp plus the 20.dp gap as Visible, so the content below stays in the
        // same place; None reserves no space at all.
        TapToAddNavigator.CancelButton.Invisible -> {
            Spacer(modifier = modifier)
            Spacer(modifier = Modifier.size(20.dp))
        }
        TapToAddNavigator.CancelButton.Visible -> {
            // The full-width Box uses its default top-start alignment, which keeps the image at
            // the leading edge.
            Box(modifier = Modifier.fillMaxWidth()) {
                Image(
                    modifier = modifier.clickable(
                        enabled = true,
                        role = Role.Button,
                        onClick = onClick
                    ),
                    painter = painterResource(
                        id = if (isSystemInDarkTheme()) {
                            // The icon variant follows the system dark-theme setting, not
                            // MaterialTheme colors.
                            R.drawable.stripe_ic_paymentsheet_tta_close_dark
                        } else {
                            R.drawable.stripe_ic_paymentsheet_tta_close_light
                        }
                    ),
                    contentDescription = stringResource(id = com.stripe.android.R.string.stripe_close),
                )
            }
            Spacer(modifier = Modifier.size(20.dp))
        }
    }
}

/**
 * Milliseconds, used for both the fade-in and the fade-out.
 */
private const val ANIMATION_DURATION = 300
