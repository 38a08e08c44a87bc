/*
 * Exercises the app's training rules under Robolectric against the SharedPreferences file
 * "zalleto_profile" and the top-level adaptationState, which a test may change and reset()
 * restores. Compose state holders are passed straight to the functions under test, so no
 * composition is needed. The tests cover the weekly plan data and its adaptation, crediting a
 * strength move, counting and marking a finished tai chi session, and the countdown's ticking,
 * cues and pause.
 */
package com.zalleto.app.training

import android.content.Context
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.zalleto.app.AdaptationState
import com.zalleto.app.adaptationState
import com.zalleto.app.basePlanMovesForDay
import com.zalleto.app.completeSelectedStrengthMoveIfNeeded
import com.zalleto.app.countdown
import com.zalleto.app.finishTaiChiSequence
import com.zalleto.app.moveName
import com.zalleto.app.planMovesForDay
import com.zalleto.app.planPartKey
import com.zalleto.app.planTaiMovesForDay
import com.zalleto.app.sessionsSince
import com.zalleto.app.domain.WeeklyPlanCalendar
import com.zalleto.app.ui.exerciseFigures
import com.zalleto.shared.coach.CoachCue
import com.zalleto.shared.training.BodyArea
import com.zalleto.shared.training.Complaint
import com.zalleto.shared.training.PlannedMove
import com.zalleto.shared.training.TrainingAdaptation
import java.time.LocalDate
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.runTest
import androidx.compose.runtime.snapshots.Snapshot
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrainingRulesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs = context.getSharedPreferences("zalleto_profile", Context.MODE_PRIVATE)

    @After
    fun reset() {
        // adaptationState is global, so a level or complaint set in one test would otherwise shape
        // the plans of the next.
        adaptationState = AdaptationState()
        // These writes happen outside any composition: hand them on, or the next Compose test in
        // this process waits for them forever.
        Snapshot.sendApplyNotifications()
    }

    @Test
    fun planDataPerProgramAndDay() {
        val week = { program: String -> (0..6).map { day -> basePlanMovesForDay(day, program).map { it.type } } }
        assertEquals(listOf("warm", "squat", "push", "bridge", "bird", "cool"), week("foundation")[0])
        assertEquals(listOf("warm", "seated_march", "knee_extension", "heel_raise", "cool"), week("low_impact")[0])
        assertNotEquals(week("foundation"), week("balance"))
        assertEquals(week("foundation"), week("unknown"))
        // The adapted plan is the base plan through TrainingAdaptation with the app's state.
        adaptationState = AdaptationState(level = 3, complaints = listOf(Complaint(BodyArea.KNEE, 8)), dayFactor = 0.6)
        val base = basePlanMovesForDay(0, "foundation").map { PlannedMove(it.type, it.seconds) }
        val adapted = TrainingAdaptation.adapt(base, 3, adaptationState.complaints, 0.6, 1.0).map { it.type to it.seconds }
        assertEquals(adapted, planMovesForDay(0, "foundation").map { it.type to it.seconds })
        // With a knee complaint of 8, the adaptation drops the squat from the plan altogether.
        assertFalse("squat" in adapted.map { it.first })
        // Tai chi: every form has a figure, the week uses them all, and every figure has a name.
        val forms = (0..6).flatMap { day -> planTaiMovesForDay(day).map { it.key } }.toSet()
        // Comparing the sets both ways means no tai_ figure goes unused in the week and no planned
        // form lacks a figure.
        assertEquals(exerciseFigures.keys.filter { it.startsWith("tai_") }.toSet(), forms)
        // A moveName that fell back to the key itself would fail here, so each figure needs a name
        // in all three languages.
        listOf("DE", "EN", "RU").forEach { lang -> exerciseFigures.keys.forEach { assertNotEquals(it, moveName(lang, it)) } }
    }

    @Test
    fun aMoveIsCreditedOnce() {
        val reached = mutableIntStateOf(0)
        val selected = mutableIntStateOf(0)
        val exercises = mutableIntStateOf(4)
        // Trace: exercises starts at 4; the first call on move 0 makes it 5, the repeat adds
        // nothing, move 1 makes it 6 and going back to move 0 adds nothing, so 6.
        repeat(2) { completeSelectedStrengthMoveIfNeeded(prefs, reached, selected, exercises) }
        selected.intValue = 1
        completeSelectedStrengthMoveIfNeeded(prefs, reached, selected, exercises)
        selected.intValue = 0
        completeSelectedStrengthMoveIfNeeded(prefs, reached, selected, exercises)
        assertEquals(6, exercises.intValue)
        // The stored count equals the state's total of 6, not the 2 calls that credited, so the
        // state value itself is written.
        assertEquals(6, prefs.getInt("completed_exercises", 0))
    }

    @Test
    fun aSessionCountsOnceMarksItsPlanPartThisWeekAndItsDay() {
        val today = LocalDate.now().toEpochDay()
        // One session 30 days ago, so sessionsSince below can tell that old entry from today's.
        prefs.edit().putString("session_days", "${today - 30}").commit()
        val counted = mutableStateOf(false)
        val workouts = mutableIntStateOf(0)
        // The 2 and "balance" passed in are the day index and program that the planPartKey checks
        // below look up; counted keeps a second call from crediting again.
        val finish = {
            finishTaiChiSequence(
                emptyList(), prefs, mutableStateOf(true), mutableStateOf(false), mutableIntStateOf(2), mutableStateOf("balance"), counted, workouts,
                mutableIntStateOf(0), mutableIntStateOf(0), mutableStateOf("F_WARM"), mutableStateOf("EN"), context, null, mutableStateOf(false),
                mutableStateOf(emptyList()), mutableStateOf(""),
            )
        }
        finish()
        finish()
        assertEquals(1, workouts.intValue)
        assertEquals(1, prefs.getInt("completed_workouts", 0))
        // The plan part key embeds the date of day 2 of this week, so marks are kept per week.
        assertTrue(WeeklyPlanCalendar.dateKeyForDayIndex(2) in planPartKey("balance", 2, "tai"))
        assertTrue(prefs.getBoolean(planPartKey("balance", 2, "tai"), false))
        assertFalse(prefs.getBoolean(planPartKey("balance", 2, "strength"), false))
        assertFalse(prefs.getBoolean(planPartKey("foundation", 2, "tai"), false))
        counted.value = false // a new session
        finish()
        // Worked counts: two sessions today and one at today - 30; from today - 27 only today's
        // two count, from today - 30 the old one is included, and from tomorrow none.
        assertEquals(2, sessionsSince(prefs, today - 27))
        assertEquals(3, sessionsSince(prefs, today - 30))
        assertEquals(0, sessionsSince(prefs, today + 1))
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun countdownTicksCuesOncePerRunPausesAndStopsAtZero() = runTest {
        val running = mutableStateOf(true)
        val remaining = mutableIntStateOf(30)
        val cues = mutableListOf<CoachCue>()
        // Virtual time from runTest: 15.5 s at one tick per second leave 15 of 30 and pass the
        // halfway cue once.
        launch { countdown(running, remaining, 30) { cues += it } }
        advanceTimeBy(15_500)
        assertEquals(15, remaining.intValue)
        assertEquals(listOf(CoachCue.HALFWAY), cues)
        running.value = false
        advanceTimeBy(5_000)
        assertEquals(15, remaining.intValue)
        running.value = true
        // A new run starts from the remaining 15, reaches 0, switches running off and adds only
        // the ten-seconds cue, not a second halfway cue.
        launch { countdown(running, remaining, 30) { cues += it } }
        advanceUntilIdle()
        assertEquals(0, remaining.intValue)
        assertFalse(running.value)
        assertEquals(listOf(CoachCue.HALFWAY, CoachCue.TEN_SECONDS), cues)
    }
}
