/*
 * Runs the training pages of MainActivity under Robolectric in English. Four system voices are
 * registered in ShadowTextToSpeech, two US and two German. Speech starts uninitialised;
 * speechReady calls the recorded init listener with SUCCESS, which tests that expect speech must
 * do first. Assertions read the zalleto_profile and zalleto_settings preferences directly, and
 * spoken text is compared with CoachPersonas lines, where F_WARM is the persona before any change.
 */
package com.zalleto.app.training

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.zalleto.app.MainActivity
import com.zalleto.app.setAppLanguage
import com.zalleto.shared.coach.CoachCue
import com.zalleto.shared.coach.CoachPersonas
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

/** The training jobs as a user does them, from MainActivity in English. */
@RunWith(RobolectricTestRunner::class)
class TrainingJobsTest {
    /**
     * The application context gives the same preference files that the activity writes.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val profile = context.getSharedPreferences("zalleto_profile", Context.MODE_PRIVATE)
    private val settings = context.getSharedPreferences("zalleto_settings", Context.MODE_PRIVATE)

    @get:Rule(order = 0)
    val english = object : ExternalResource() {
        override fun before() {
            setAppLanguage("EN")
            // Voices are added before the compose rule starts the activity, so its speech engine
            // can list them.
            listOf("en-us-x-tpd-local" to Locale.US, "en-us-x-tpf-local" to Locale.US, "de-de-x-deb-local" to Locale.GERMANY, "de-de-x-dea-local" to Locale.GERMANY)
                .forEach { (name, locale) -> ShadowTextToSpeech.addVoice(Voice(name, locale, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, emptySet())) }
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Looks up the shadow of the last TextToSpeech created each time it is used.
     */
    private val tts get() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())

    private fun speechReady() {
        // The listener runs on the UI thread, and waitForIdle lets the screen react to the ready
        // engine.
        compose.runOnUiThread { tts.onInitListener.onInit(TextToSpeech.SUCCESS) }
        compose.waitForIdle()
    }

    private fun click(text: String) {
        val node = compose.onAllNodesWithText(text).onFirst()
        runCatching { node.performScrollTo() } // the navigation bar does not scroll
        node.performClick()
        compose.waitForIdle()
    }

    /** A day of the plan; today's carries a mark after its name. */
    private fun clickDay(name: String) {
        compose.onAllNodesWithText(name, substring = true).onFirst().performScrollTo().performClick()
        compose.waitForIdle()
    }

    /**
     * A text counts as present if any node contains it. assertExists does not require the node to
     * be on screen.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).onFirst().assertExists()

    /**
     * Any COMPLETE variant of F_WARM in English is accepted as the last spoken text.
     */
    private fun spokeComplete() =
        assertTrue(tts.lastSpokenText in CoachPersonas.byId("F_WARM").variants(CoachCue.COMPLETE, "EN"))

    @Test
    fun homeShowsTodayAndProgressAndEditsTheAge() {
        // A fresh profile has no workouts, a check that is due now, and neither session marked
        // done.
        listOf("Workouts: 0", "Exercises: 0", "Training level: 1", "Complaints: 0", "The next check is due now.", "○ Strength   ○ Tai chi").forEach { shown(it) }
        // + raises the age to 66 and stores it at once.
        click("+")
        shown("Age: 66")
        assertEquals(66, profile.getInt("age", 0))
        click("Open the day")
        // Open the day shows today's weekday name in English, with its tai chi start button.
        shown(LocalDate.now().dayOfWeek.getDisplayName(TextStyle.FULL, Locale.ENGLISH))
        shown("Start tai chi")
    }

    @Test
    fun planSwitchesProgramAndOpensADay() {
        click("Plan")
        // Choosing a program marks it selected and stores its id, balance. Its Wednesday lists a
        // seated march and cloud hands.
        click("Balance & steadiness")
        compose.onAllNodesWithText("Balance & steadiness").onFirst().assertIsSelected()
        assertEquals("balance", profile.getString("selected_training_program", null))
        clickDay("Wednesday")
        shown("Seated march ·")
        shown("Cloud hands ·")
        // Back returns to the weekly plan.
        compose.onNodeWithContentDescription("Back").performClick()
        shown("Weekly plan")
    }

    @Test
    fun strengthSessionRunsPausesMovesOnAndFinishes() {
        speechReady()
        click("Plan")
        clickDay("Monday")
        click("Start strength")
        // The strength session has six moves, and the warm-up counts down from 2:00.
        shown("1/6 · Warm-up")
        shown("2:00 / 2:00")
        compose.onNodeWithText("Start").performScrollTo()
        compose.mainClock.autoAdvance = false // the clock moves only as the test says
        compose.onNodeWithText("Start").performClick()
        // 3.1 s after Start the timer reads 1:57. While paused, 3 more seconds leave it unchanged.
        compose.mainClock.advanceTimeBy(3_100)
        shown("1:57 / 2:00")
        compose.onNodeWithText("Pause").performClick()
        compose.mainClock.advanceTimeBy(3_000)
        shown("1:57 / 2:00")
        shown("Resume")
        compose.mainClock.autoAdvance = true
        // Finishing after the second move counts one workout and two exercises, speaks a COMPLETE
        // line, and marks strength done in the plan.
        click("Next move")
        shown("2/6 · Sit-to-stand squat")
        click("Finish")
        shown("Workouts: 1")
        shown("Exercises: 2")
        spokeComplete()
        click("Plan")
        shown("✓ Strength   ○ Tai chi")
    }

    @Test
    fun taiChiSessionGoesThroughTheFormsAndFinishes() {
        speechReady()
        click("Plan")
        clickDay("Monday")
        click("Start tai chi")
        shown("1/6 · Wuji stance")
        // The tai chi session steps through six forms. Finishing early still counts a workout and
        // marks the day's tai chi done.
        click("Next form")
        shown("2/6 · Opening")
        click("Finish")
        shown("✓ Finished")
        spokeComplete()
        click("Plan day")
        shown("✓ Tai chi")
        click("Home")
        shown("Workouts: 1")
    }

    @Test
    fun coachSpeaksOnceReadyInAVoiceOfThePersonasGender() {
        // Before init, testing the voice reports that speech is not ready. After init, the preview
        // line of F_WARM is spoken by en-us-x-tpf-local, out of the two US voices.
        click("Profile")
        click("Test voice")
        shown("Speech output is not ready yet.")
        speechReady()
        click("Test voice")
        assertEquals(CoachPersonas.byId("F_WARM").line(CoachCue.PREVIEW, "EN"), tts.lastSpokenText)
        assertEquals("en-us-x-tpf-local", tts.currentVoice.name)
    }

    @Test
    fun profileSwitchesLanguageVoiceProfileAndSystemVoice() {
        speechReady()
        click("Profile")
        // DE switches the texts to German at once and stores the language.
        click("DE")
        shown("Sprache")
        assertEquals("DE", settings.getString("language", null))
        // Picking the persona and then a voice stores that voice under a key built from language
        // and persona id, tts_voice_DE_F_CALM. The German preview of F_CALM is then spoken by that
        // voice.
        click("Dr. Anna")
        click("de-de-x-deb-local")
        assertEquals("de-de-x-deb-local", settings.getString("tts_voice_DE_F_CALM", null))
        click("Stimme testen")
        assertEquals(CoachPersonas.byId("F_CALM").line(CoachCue.PREVIEW, "DE"), tts.lastSpokenText)
        assertEquals("de-de-x-deb-local", tts.currentVoice.name)
    }
}
