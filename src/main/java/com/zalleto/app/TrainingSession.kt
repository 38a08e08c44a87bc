/*
 * Starts, credits and finishes strength and tai chi sessions by writing into Compose state holders
 * that the caller owns, and records progress in SharedPreferences. A begin function copies the
 * program and day, selects the first move with its duration, stops the other kind's timer, clears
 * the completion flags and switches page. A finish function stops the timer, counts the session
 * through countSession and speaks the completion cue. sessionCounted, cleared only by the begin
 * functions, keeps one session from being counted twice. Finished sessions are kept under
 * session_days as comma-separated epoch days, which sessionsSince filters.
 */
package com.zalleto.app

import android.content.Context
import android.content.SharedPreferences
import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.zalleto.app.domain.WeeklyPlanCalendar
import com.zalleto.shared.coach.CoachCue
import java.time.LocalDate
import java.util.Calendar

/** Monday = 0 index of today. */
internal fun todayPlanIndex(): Int = WeeklyPlanCalendar.mondayBasedIndex(Calendar.getInstance().get(Calendar.DAY_OF_WEEK))

/** Preference key of a plan part done in the current week. */
internal fun planPartKey(program: String, day: Int, part: String): String =
    "plan_done_${program}_${WeeklyPlanCalendar.dateKeyForDayIndex(day)}_$part"

/** Number of finished sessions recorded on or after [fromEpochDay]. */
internal fun sessionsSince(prefs: SharedPreferences, fromEpochDay: Long): Int =
    prefs.getString("session_days", "").orEmpty().split(',').mapNotNull { it.toLongOrNull() }.count { it >= fromEpochDay }

/** Counts a finished session once, records its day and marks the plan part of the week. */
private fun countSession(
    prefs: SharedPreferences,
    sessionCounted: MutableState<Boolean>,
    completedWorkouts: MutableIntState,
    planCompletionVersion: MutableIntState,
    program: String,
    day: Int,
    part: String,
) {
    // Only the first finish after a begin call adds a workout and a day. Repeated finishes go
    // straight to marking the plan part.
    if (!sessionCounted.value) {
        sessionCounted.value = true
        completedWorkouts.intValue += 1
        // The first entry has no leading comma: an empty list becomes "20000", and a later one
        // "20000,20001". Two sessions on one day add that day twice, and sessionsSince counts
        // both.
        val days = prefs.getString("session_days", "").orEmpty()
        val today = LocalDate.now().toEpochDay()
        prefs.edit()
            .putInt("completed_workouts", completedWorkouts.intValue)
            .putString("session_days", if (days.isEmpty()) "$today" else "$days,$today")
            .apply()
    }
    // The plan part is marked on every finish, counted or not. planCompletionVersion changes each
    // time, so anything reading it sees a new value after the write.
    prefs.edit().putBoolean(planPartKey(program, day, part), true).apply()
    planCompletionVersion.intValue += 1
}

/**
 * Prepares a strength session for day. It stops any tai chi timer and copies the selected program
 * into activeProgram, so the session keeps that program. It then loads the first adapted move's
 * seconds.
 */
internal fun beginStrengthSession(
    taiRunning: MutableState<Boolean>,
    taiTimerHasStarted: MutableState<Boolean>,
    running: MutableState<Boolean>,
    strengthTimerHasStarted: MutableState<Boolean>,
    todayPlanDay: MutableIntState,
    activePlanDay: MutableIntState,
    selectedProgram: MutableState<String>,
    activeProgram: MutableState<String>,
    done: MutableState<Boolean>,
    selected: MutableIntState,
    duration: MutableIntState,
    remaining: MutableIntState,
    sessionCounted: MutableState<Boolean>,
    completedItemsInSession: MutableIntState,
    page: MutableState<String>,
    day: Int,
) {
    taiRunning.value = false
    taiTimerHasStarted.value = false
    todayPlanDay.intValue = todayPlanIndex()
    activePlanDay.intValue = day
    activeProgram.value = selectedProgram.value
    selected.intValue = 0
    // Taken from the adapted list, so the first move's duration already reflects adaptation. An
    // empty list gives 0 instead of throwing.
    duration.intValue = planMovesForDay(day, activeProgram.value).firstOrNull()?.seconds ?: 0
    remaining.intValue = duration.intValue
    done.value = false
    running.value = false
    strengthTimerHasStarted.value = false
    sessionCounted.value = false
    completedItemsInSession.intValue = 0
    page.value = "workout"
}

/**
 * Counterpart for tai chi: it stops the strength timer and still copies the program, because
 * countSession keys the tai chi plan part by program as well.
 */
internal fun beginTaiChiSession(
    running: MutableState<Boolean>,
    strengthTimerHasStarted: MutableState<Boolean>,
    taiRunning: MutableState<Boolean>,
    taiTimerHasStarted: MutableState<Boolean>,
    selectedProgram: MutableState<String>,
    activeProgram: MutableState<String>,
    todayPlanDay: MutableIntState,
    activeTaiPlanDay: MutableIntState,
    taiSelected: MutableIntState,
    taiDone: MutableState<Boolean>,
    taiDuration: MutableIntState,
    taiRemaining: MutableIntState,
    sessionCounted: MutableState<Boolean>,
    completedTaiFormsInSession: MutableIntState,
    page: MutableState<String>,
    day: Int,
) {
    running.value = false
    strengthTimerHasStarted.value = false
    todayPlanDay.intValue = todayPlanIndex()
    activeProgram.value = selectedProgram.value
    activeTaiPlanDay.intValue = day
    taiSelected.intValue = 0
    // first() always finds an element: planTaiMovesForDay returns six forms, starting with wuji at
    // 60 seconds.
    taiDuration.intValue = planTaiMovesForDay(day).first().seconds
    taiRemaining.intValue = taiDuration.intValue
    taiDone.value = false
    taiRunning.value = false
    taiTimerHasStarted.value = false
    sessionCounted.value = false
    completedTaiFormsInSession.intValue = 0
    page.value = "tai"
}

/**
 * Credits the selected move once: the count is the number of moves reached in this session, so a
 * move behind it was credited already.
 */
internal fun completeSelectedStrengthMoveIfNeeded(
    prefs: SharedPreferences,
    completedItemsInSession: MutableIntState,
    selected: MutableIntState,
    completedExercises: MutableIntState,
) {
    // Example: with the count at 2, finishing move 1 returns here. Finishing move 2 sets the count
    // to 3 and adds one exercise. Jumping from move 0 to move 4 and finishing credits one exercise
    // and sets the count to 5.
    if (selected.intValue < completedItemsInSession.intValue) return
    completedItemsInSession.intValue = selected.intValue + 1
    completedExercises.intValue += 1
    prefs.edit().putInt("completed_exercises", completedExercises.intValue).apply()
}

internal fun finishStrengthSession(
    activeMoves: List<Move>,
    running: MutableState<Boolean>,
    profilePrefs: SharedPreferences,
    completedItemsInSession: MutableIntState,
    selected: MutableIntState,
    completedExercises: MutableIntState,
    done: MutableState<Boolean>,
    lang: MutableState<String>,
    context: Context,
    speech: TextToSpeech?,
    speechReady: MutableState<Boolean>,
    trainerVoiceProfile: MutableState<String>,
    installedTtsVoiceNames: MutableState<List<String>>,
    speechVoiceStatus: MutableState<String>,
    page: MutableState<String>,
    activePlanDay: MutableIntState,
    activeProgram: MutableState<String>,
    sessionCounted: MutableState<Boolean>,
    completedWorkouts: MutableIntState,
    planCompletionVersion: MutableIntState,
    coachTurn: MutableIntState,
) {
    running.value = false
    // Finishing early credits only the move on screen, not the ones after it.
    completeSelectedStrengthMoveIfNeeded(profilePrefs, completedItemsInSession, selected, completedExercises)
    done.value = true
    countSession(profilePrefs, sessionCounted, completedWorkouts, planCompletionVersion, activeProgram.value, activePlanDay.intValue, "strength")
    announce(context, speech, speechReady, lang, trainerVoiceProfile, installedTtsVoiceNames, speechVoiceStatus, coachLine(coachTurn, trainerVoiceProfile, lang, CoachCue.COMPLETE))
    page.value = "home"
}

/**
 * Ends tai chi like finishStrengthSession, counting under part tai. It credits no single form and
 * leaves page as it is, so the tai page stays shown with taiDone set.
 */
internal fun finishTaiChiSequence(
    activeTaiMoves: List<TaiMove>,
    profilePrefs: SharedPreferences,
    taiRunning: MutableState<Boolean>,
    taiDone: MutableState<Boolean>,
    activeTaiPlanDay: MutableIntState,
    activeProgram: MutableState<String>,
    sessionCounted: MutableState<Boolean>,
    completedWorkouts: MutableIntState,
    planCompletionVersion: MutableIntState,
    coachTurn: MutableIntState,
    trainerVoiceProfile: MutableState<String>,
    lang: MutableState<String>,
    context: Context,
    speech: TextToSpeech?,
    speechReady: MutableState<Boolean>,
    installedTtsVoiceNames: MutableState<List<String>>,
    speechVoiceStatus: MutableState<String>,
) {
    taiRunning.value = false
    taiDone.value = true
    countSession(profilePrefs, sessionCounted, completedWorkouts, planCompletionVersion, activeProgram.value, activeTaiPlanDay.intValue, "tai")
    announce(context, speech, speechReady, lang, trainerVoiceProfile, installedTtsVoiceNames, speechVoiceStatus, coachLine(coachTurn, trainerVoiceProfile, lang, CoachCue.COMPLETE))
}
