/*
 * Checks widthClassFor at both edges of each class: below 600 dp compact, 600 to 839 medium, from
 * 840 expanded.
 */
package com.zalleto.shared.layout

import org.junit.Assert.assertEquals
import org.junit.Test

class AdaptiveTest {
    @Test
    fun widthClassesSwitchAt600And840Dp() {
        assertEquals(
            listOf(WidthClass.COMPACT, WidthClass.COMPACT, WidthClass.MEDIUM, WidthClass.MEDIUM, WidthClass.EXPANDED),
            listOf(0, 599, 600, 839, 840).map(::widthClassFor),
        )
    }
}
