package com.zalleto.shared.layout

import androidx.compose.ui.graphics.vector.ImageVector

/** Normalized destination model handled by shell-level navigation UI. */
data class NavDestination(
    val icon: ImageVector,
    val label: String,
    val selected: Boolean,
    val onClick: () -> Unit,
)
