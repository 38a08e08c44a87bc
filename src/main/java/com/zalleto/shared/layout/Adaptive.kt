/*
 * Maps a width in dp to a three-step width class and uses it to choose the navigation chrome and
 * the pane layout. currentWidthClass reads the configuration's screen width and passes it to
 * widthClassFor. AdaptiveNavigationScaffold then shows a bottom NavigationBar when the class is
 * compact and a side NavigationRail otherwise, turning each destination into one item. Both of its
 * branches wrap the content in CenteredContent. TwoPane decides separately, from its own incoming
 * constraints rather than the screen width, whether to place two columns side by side or stack
 * them.
 */
package com.zalleto.shared.layout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Text
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Adaptive layout primitives: width classes, a navigation scaffold and a two-pane split.

const val EXPANDED_WIDTH_DP = 840
const val MEDIUM_WIDTH_DP = 600
/**
 * Compared against the constraints TwoPane receives, not the screen width, so a TwoPane inside a
 * narrower container stacks even on a wide screen.
 */
const val TWO_PANE_WIDTH_DP = 720

/** Pure threshold map (compact < 600, medium < 840, expanded >= 840). */
fun widthClassFor(widthDp: Int): WidthClass = when {
    // The second test relies on the first having failed: 599 gives COMPACT, 600 and 839 give
    // MEDIUM, and 840 gives EXPANDED.
    widthDp < MEDIUM_WIDTH_DP -> WidthClass.COMPACT
    widthDp < EXPANDED_WIDTH_DP -> WidthClass.MEDIUM
    else -> WidthClass.EXPANDED
}

/** Live screen width class, from the current configuration's screen width. */
@Composable
fun currentWidthClass(): WidthClass {
    // Reading through the CompositionLocal means a configuration change, such as rotation,
    // recomposes callers with the new class.
    val widthDp = LocalConfiguration.current.screenWidthDp
    return widthClassFor(widthDp)
}

/**
 * One Scaffold that swaps bottom bar and side rail by width class: NavigationBar on compact,
 * NavigationRail on wider screens. The content is centered within [contentMaxWidth].
 */
@Composable
fun AdaptiveNavigationScaffold(
    destinations: List<NavDestination>,
    showNavigation: Boolean,
    containerColor: Color,
    navigationColor: Color,
    contentMaxWidth: Dp,
    content: @Composable (PaddingValues) -> Unit,
) {
    val widthClass = currentWidthClass()
    // MEDIUM and EXPANDED take the same path here; only compact versus wider changes the layout.
    val compact = widthClass == WidthClass.COMPACT

    Scaffold(
        containerColor = containerColor,
        bottomBar = {
            if (compact && showNavigation) {
                // The bar appears only when compact and showNavigation are both true, so in wider
                // layouts the bottomBar slot is empty and pad reserves no bar height.
                NavigationBar(containerColor = navigationColor) { navigationBarItems(destinations) }
            }
        },
    ) { pad ->
        if (compact) {
            // On compact screens the Scaffold padding is passed through so the content can inset
            // itself above the bottom bar.
            CenteredContent(contentMaxWidth) { content(pad) }
        } else {
            Row(
                modifier = Modifier.fillMaxSize().padding(pad),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                if (showNavigation) {
                    // The rail comes first in the Row, so it takes its own width and the weighted
                    // Box gets the remaining space.
                    NavigationRail(containerColor = navigationColor) { navigationRailItems(destinations) }
                }
                // Scaffold padding is already applied to the row, so the content gets none.
                Box(Modifier.weight(1f).fillMaxHeight()) {
                    CenteredContent(contentMaxWidth) { content(PaddingValues()) }
                }
            }
        }
    }
}

@Composable
private fun RowScope.navigationBarItems(destinations: List<NavDestination>) {
    // Selection state and click handling come from each destination, so the caller owns them.
    // Icons get a null content description because the text label is shown.
    destinations.forEach { d ->
        NavigationBarItem(d.selected, d.onClick, { Icon(d.icon, null) }, label = { Text(d.label) })
    }
}

@Composable
private fun ColumnScope.navigationRailItems(destinations: List<NavDestination>) {
    destinations.forEach { d ->
        NavigationRailItem(d.selected, d.onClick, { Icon(d.icon, null) }, label = { Text(d.label) })
    }
}

/** Centers a max-width column, left-aligned internally. */
@Composable
private fun CenteredContent(maxWidth: Dp, content: @Composable () -> Unit) {
    // The inner box is at most maxWidth wide and is centered by the outer box. For example, with a
    // 600dp cap in a 1000dp area, full-width content leaves 200dp on each side.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        Box(
            Modifier.widthIn(max = maxWidth).fillMaxHeight(),
            contentAlignment = Alignment.TopStart,
        ) { content() }
    }
}

/**
 * Puts the two panes side by side from 720dp up and stacks them below that; when stacked,
 * `stacked`, if given, replaces both panes.
 */
@Composable
fun TwoPane(
    modifier: Modifier = Modifier,
    spacing: Dp = 12.dp,
    stacked: (@Composable ColumnScope.() -> Unit)? = null,
    first: @Composable ColumnScope.() -> Unit,
    second: @Composable ColumnScope.() -> Unit,
) {
    BoxWithConstraints(modifier.fillMaxWidth()) {
        // An incoming maximum of exactly 720dp gives side by side, while 719dp stacks.
        if (maxWidth >= TWO_PANE_WIDTH_DP.dp) {
            // The gap between panes is spacing plus 4dp, so the default 12dp gives 16dp between
            // columns and 12dp between items within each column.
            Row(horizontalArrangement = Arrangement.spacedBy(spacing + 4.dp), verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(spacing)) { first() }
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(spacing)) { second() }
            }
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(spacing)) {
                // When stacked is supplied, first and second are not composed at all in the narrow
                // layout.
                if (stacked != null) stacked() else {
                    first()
                    second()
                }
            }
        }
    }
}
