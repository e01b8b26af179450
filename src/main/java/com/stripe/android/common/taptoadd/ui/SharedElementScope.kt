package com.stripe.android.common.taptoadd.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The scopes of TapToAddLayout's running transition, for a screen's shared-element modifiers.
 */
internal class SharedElementScope(
    val sharedTransitionScope: SharedTransitionScope,
    val animatedContentScope: AnimatedContentScope
)

/**
 * Null wherever TapToAddLayout has not provided a scope.
 */
internal val LocalSharedElementScope: ProvidableCompositionLocal<SharedElementScope?> =
    staticCompositionLocalOf { null }
