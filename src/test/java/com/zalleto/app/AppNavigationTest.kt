package com.zalleto.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppNavigationTest {
    @get:Rule(order = 0)
    val english = appLanguageRule("EN")

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun opensEachDestination() {
        compose.onNode(hasText("Home") and isSelected()).assertExists()
        for (label in listOf("Plan", "Health", "Profile", "Groups", "Home")) {
            compose.onNode(hasText(label) and isSelectable()).performClick()
            compose.onNode(hasText(label) and isSelected()).assertExists()
        }
    }
}
