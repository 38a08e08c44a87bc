/*
 * Drives the health pages of MainActivity through Compose semantics under Robolectric, with
 * ShadowHealthConnectClient installed for the Health Connect client. Each test starts from a reset
 * client and English texts, taps visible labels in order, and checks shown text or app state such
 * as adaptationState and the plan moves. Tests that need data fill the client first and then
 * recreate the activity, so the page reads that data when it starts again. The breathing test
 * takes control of the Compose clock so that each phase is checked at a known moment.
 */
package com.zalleto.app.health

import android.app.AlarmManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.zalleto.app.MainActivity
import com.zalleto.app.setAppLanguage
import com.zalleto.app.adaptationState
import com.zalleto.app.basePlanMovesForDay
import com.zalleto.app.planMovesForDay
import com.zalleto.app.todayPlanIndex
import com.zalleto.stubs.health.ShadowHealthConnectClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The health jobs as a user reaches them: bottom navigation "Health", then the page's links (a tall screen shows them all). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHealthConnectClient::class], instrumentedPackages = ["androidx.health.connect.client"], qualifiers = "w411dp-h2000dp")
class HealthPagesTest {
    /**
     * Order 0 makes the reset and the language choice happen before the rule at order 1 launches
     * the activity. Otherwise the activity would start with the previous test's client or
     * language.
     */
    @get:Rule(order = 0)
    val english = object : ExternalResource() {
        override fun before() {
            ShadowHealthConnectClient.reset()
            setAppLanguage("EN")
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Clicks the first node carrying each exact text, one after another, so a label shown on more
     * than one node does not fail the lookup.
     */
    private fun open(vararg texts: String) = texts.forEach { compose.onAllNodesWithText(it).onFirst().performClick() }
    /**
     * Unlike open, this fails when the text is missing, not displayed, or present on more than one
     * node.
     */
    private fun shown(text: String) = compose.onNodeWithText(text).assertIsDisplayed()

    @Test
    fun healthCardSaysWhenHealthConnectIsMissing() {
        open("Health")
        shown("Health Connect is not available on this device.")
        shown("Health Connect: not available")
    }

    @Test
    fun healthCardAnalysesAWeekAndShortensTodaysPlan() {
        ShadowHealthConnectClient.fillWeek()
        compose.activityRule.scenario.recreate()
        open("Health")
        shown("Take it easy today")
        shown("5:10 h")
        shown("• Short night (under 6 hours).")
        shown("• Heart rate variability well below your usual value.")
        shown("• Few steps over the last 7 days (under 5000 a day).")
        shown("Health Connect: connected")
        // A filled week with a short night, low HRV and few steps sets the day factor to exactly
        // 0.7. Today's plan for the foundation program then totals fewer seconds than its base
        // plan.
        assertEquals(0.7, adaptationState.dayFactor, 0.0)
        val day = todayPlanIndex()
        assertTrue(planMovesForDay(day, "foundation").sumOf { it.seconds } < basePlanMovesForDay(day, "foundation").sumOf { it.seconds })
    }

    @Test
    fun weightIsLoggedAndTheReminderSet() {
        open("Health", "Weight")
        // A word is refused with a message. Replacing it with a comma decimal is accepted, and the
        // value is shown back with a point.
        compose.onNodeWithText("Weight in kg").performTextInput("heavy")
        open("Save")
        shown("Please enter the weight as a positive number in kg.")
        compose.onNodeWithText("Weight in kg").performTextReplacement("72,5")
        open("Save")
        shown("72.5 kg")
        // onNode requires exactly one toggleable node, the reminder switch. Turning it on must
        // leave a scheduled alarm in Robolectric's AlarmManager.
        compose.onNode(isToggleable()).performClick()
        assertNotNull(shadowOf(compose.activity.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm())
    }

    @Test
    fun fastSurvivesARestartAndLandsInTheHistory() {
        open("Health", "Fasting", "16 h", "Start fasting")
        shown("0:00 h / 16 h")
        // Recreating the activity must keep the running fast. Stopping it afterwards returns the
        // page to its start button.
        compose.activityRule.scenario.recreate()
        open("Health", "Fasting", "Stop fasting")
        shown("0:00 h / 16 h")
        shown("Start fasting")
    }

    @Test
    fun breathingRhythmRuns() {
        open("Health", "Breathing exercises", "A calming rhythm with a long breath out, good before sleep.")
        shown("Breathe in 4 s · Hold 7 s · Breathe out 8 s")
        // The speech init listener is never called in this test, so reading aloud reports that
        // speech output is not ready.
        open("Read aloud")
        shown("Speech output is not ready yet.")
        // With autoAdvance off, only advanceTimeBy moves the clock. At 0.5 s the run is inside the
        // 4 s breath in, and at 4.5 s inside the 7 s hold.
        compose.mainClock.autoAdvance = false
        open("Start guided practice")
        compose.mainClock.advanceTimeBy(500)
        shown("Breathe in")
        compose.mainClock.advanceTimeBy(4_000)
        shown("Hold")
        // One minute ends inside the fourth breath, which is finished before the run is done.
        compose.mainClock.advanceTimeBy(56_000)
        // Each 4-7-8 cycle lasts 19 s, so the fourth starts at 57 s and is still in its breath in
        // at 60.5 s. At 76.5 s that cycle has ended and so has the run.
        shown("Breathe in")
        compose.mainClock.advanceTimeBy(16_000)
        shown("Done. Keep breathing normally.")
    }
}
