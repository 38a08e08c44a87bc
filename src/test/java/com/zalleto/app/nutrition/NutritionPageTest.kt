/*
 * Works the food diary of MainActivity through Compose semantics under Robolectric, with shadows
 * for Play services availability and barcode scanning. ScanStandIn.code chooses what the next scan
 * returns. Before the activity launches, the language is set to English, the diary and provider
 * fields of NutritionServices are cleared by reflection, and the scan code is emptied, so each
 * test starts with nothing loaded. The text helpers wait up to ten seconds, so results that appear
 * some time after a click are still found.
 */
package com.zalleto.app.nutrition

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.zalleto.app.MainActivity
import com.zalleto.app.setAppLanguage
import com.zalleto.app.data.nutrition.NutritionServices
import com.zalleto.stubs.scan.ScanStandIn
import com.zalleto.stubs.scan.ShadowGmsBarcodeScanning
import com.zalleto.stubs.scan.ShadowGoogleApiAvailability
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The food diary as a user works it: Health → Nutrition, in English. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGoogleApiAvailability::class, ShadowGmsBarcodeScanning::class])
class NutritionPageTest {
    @get:Rule(order = 0)
    val english = object : ExternalResource() {
        override fun before() {
            setAppLanguage("EN")
            forgetServices()
            ScanStandIn.code = null
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /** The process-wide services, as a new process would find them: nothing loaded yet. */
    private fun forgetServices() = listOf("diary", "provider").forEach {
        // The fields are private, so they are made accessible and set to null on the
        // NutritionServices object. This depends on those two field names.
        NutritionServices::class.java.getDeclaredField(it).apply { isAccessible = true }.set(NutritionServices, null)
    }

    /**
     * Waits until at least one node shows exactly this text, and fails after 10 s.
     */
    private fun shown(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun gone(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
    private fun node(text: String): SemanticsNodeInteraction = compose.onAllNodesWithText(text).onFirst()
    /**
     * Waits for the text, then scrolls it into view before clicking, since it may sit below the
     * visible part of the list.
     */
    private fun tap(text: String) { shown(text); node(text).performScrollTo().performClick() }
    private fun type(field: String, value: String) =
        compose.onNode(hasSetTextAction() and hasText(field, substring = true)).performScrollTo().performTextReplacement(value)
    /**
     * Add buttons are found by their content description, which names the meal.
     */
    private fun add(meal: String) = compose.onAllNodesWithContentDescription("Add to $meal").onFirst().performScrollTo().performClick()

    private fun openDiary() {
        // Requiring isSelectable picks the navigation item, not other nodes that say Health.
        compose.onNode(hasText("Health") and isSelectable()).performClick()
        node("Nutrition").performScrollTo().performClick()
        shown("Food diary")
    }

    /**
     * Logs one medium apple of 182 g. Searching for apple, picking the 52 kcal per 100 g result
     * and saving is the path under test.
     */
    private fun logApple(meal: String = "Breakfast") {
        add(meal)
        type("Search food", "apple")
        tap("52 kcal / 100 g")
        tap("Save")
        shown("1 medium (182 g)")
    }

    @Test
    fun searchedFoodIsLoggedAndCountsInTheTotals() {
        openDiary()
        logApple()
        shown("Protein 0.5 g · Carbs 25 g · Fat 0.4 g")
        // Exactly three nodes must show 95 kcal, the rounded value of 52 × 1.82 = 94.64.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("95 kcal").fetchSemanticsNodes().size == 3 }
    }

    @Test
    fun entryIsEditedThenRemoved() {
        openDiary()
        logApple()
        tap("Apple")
        // A count of 2 doubles the portion to 364 g and 189 kcal (94.64 × 2 = 189.28).
        type("Count", "2")
        tap("Save")
        shown("2 × 1 medium (364 g)")
        shown("189 kcal")
        tap("Apple")
        tap("Remove")
        // Removing the entry takes every Apple text off the page.
        gone("Apple")
    }

    @Test
    fun dayBeforeIsCopied() {
        openDiary()
        // An apple logged yesterday is absent today until the day before is copied over.
        compose.onAllNodesWithContentDescription("Previous day").onFirst().performClick()
        shown("Yesterday")
        logApple("Dinner")
        compose.onAllNodesWithContentDescription("Next day").onFirst().performClick()
        shown("Today")
        gone("Apple")
        tap("Copy the day before")
        shown("Apple")
    }

    @Test
    fun scannedKnownCodeLogsItsProductAndOtherCodesSayWhy() {
        openDiary()
        add("Lunch")
        // A code that is not a product barcode gets a reason. A later scan that returns no code
        // clears the message.
        ScanStandIn.code = "HELLO"
        tap("Scan barcode")
        shown("This code is not a product barcode.")
        ScanStandIn.code = null
        tap("Scan barcode")
        gone("This code is not a product barcode.")
        // A bundled code opens its product with its portions. Saving logs the first portion of 40
        // g at 149 kcal, from 372 kcal per 100 g × 0.4 = 148.8.
        ScanStandIn.code = "4001234000015"
        tap("Scan barcode")
        shown("Haferflocken zart")
        shown("100 g")
        tap("Save")
        gone("Save")
        shown("1 Portion (40 g)")
        shown("149 kcal")
    }

    @Test
    fun unknownProductIsCreatedFromItsLabelAndFoundOnTheNextScan() {
        openDiary()
        add("Snacks")
        // A code missing from the table opens a label form. A missing name and energy, and then a
        // negative protein, are refused before the product is saved.
        ScanStandIn.code = "4001234000039"
        tap("Scan barcode")
        shown("New product")
        tap("Save product")
        shown("Name missing.")
        shown("Energy missing.")
        type("Name", "Rye crackers")
        type("Energy", "380")
        type("Protein", "-2")
        tap("Save product")
        shown("Invalid value.")
        type("Protein", "10")
        tap("Save product")
        tap("Save")
        shown("Rye crackers")
        // The scan code stays set, so the next scan finds the product just created and shows its
        // 380 kcal.
        add("Lunch")
        tap("Scan barcode")
        shown("Rye crackers")
        shown("380 kcal")
    }

    @Test
    fun diaryIsThereAfterARestart() {
        openDiary()
        logApple()
        // Clearing the cached services before recreating the activity makes the diary load from
        // storage again, as in a new process.
        forgetServices()
        compose.activityRule.scenario.recreate()
        // The recreated activity may already show the diary, so it is opened only when it is
        // missing.
        if (compose.onAllNodesWithText("Food diary").fetchSemanticsNodes().isEmpty()) openDiary()
        shown("1 medium (182 g)")
    }
}
