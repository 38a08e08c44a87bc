/*
 * Routes the app's current page name to the Compose screen that should be drawn, and turns screen
 * callbacks into changes to shared state and stored preferences. Every page reads and writes the
 * same state holders, passed in by the caller, so moving from one page to another just means
 * setting `page.value`. Strength and tai sessions each have their own selection, duration,
 * remaining and running state; the helpers below reset or advance that state, always selecting
 * first and then reloading the timer. Training data is kept in `profilePrefs`, while language and
 * voice choices are kept in `settingsPrefs`. The assessment callback updates the training level
 * and the assessment history, then saves them.
 */
package com.zalleto.app

import android.content.Context
import android.content.SharedPreferences
import android.speech.tts.TextToSpeech
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import com.zalleto.app.domain.Community
import com.zalleto.app.ui.AccountGroupsPage
import com.zalleto.app.ui.AdaptationPage
import com.zalleto.app.ui.NutritionPage
import com.zalleto.shared.coach.CoachCue
import com.zalleto.shared.training.LevelReason
import com.zalleto.shared.training.PlannedMove
import com.zalleto.shared.training.TestSnapshot
import com.zalleto.shared.training.TrainingAdaptation
import java.time.LocalDate

/**
 * Owns no state of its own: every field is a state holder, a preference store or a callback made
 * by the caller. Any write here therefore recomposes every reader of that holder, both here and in
 * the caller.
 */
internal class ZalleToAppPageContent(
    private val age: MutableIntState,
    private val profilePrefs: SharedPreferences,
    private val selectedProgram: MutableState<String>,
    private val page: MutableState<String>,
    private val completedPlanParts: List<Pair<Boolean, Boolean>>,
    private val taiRunning: MutableState<Boolean>,
    private val taiTimerHasStarted: MutableState<Boolean>,
    private val running: MutableState<Boolean>,
    private val strengthTimerHasStarted: MutableState<Boolean>,
    private val activePlanDay: MutableIntState,
    private val todayPlanDay: MutableIntState,
    private val activeProgram: MutableState<String>,
    private val done: MutableState<Boolean>,
    private val selected: MutableIntState,
    private val duration: MutableIntState,
    private val remaining: MutableIntState,
    private val sessionCounted: MutableState<Boolean>,
    private val completedItemsInSession: MutableIntState,
    private val activeTaiPlanDay: MutableIntState,
    private val taiSelected: MutableIntState,
    private val taiDone: MutableState<Boolean>,
    private val taiDuration: MutableIntState,
    private val taiRemaining: MutableIntState,
    private val completedTaiFormsInSession: MutableIntState,
    private val selectedPlanDay: MutableIntState,
    private val assessmentRun: MutableIntState,
    private val completedPlanDays: List<Boolean>,
    private val healthPermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
    private val permissions: Set<String>,
    private val healthCard: @Composable () -> Unit,
    private val lang: MutableState<String>,
    private val speech: TextToSpeech?,
    private val trainerVoiceProfile: MutableState<String>,
    private val context: Context,
    private val settingsPrefs: SharedPreferences,
    private val selectedSystemVoiceName: MutableState<String>,
    private val trainerGender: MutableState<String>,
    private val activeMoves: List<Move>,
    private val completedExercises: MutableIntState,
    private val completedWorkouts: MutableIntState,
    private val planCompletionVersion: MutableIntState,
    private val activeTaiMoves: List<TaiMove>,
    private val assessmentHistory: MutableState<List<TestSnapshot>>,
    private val lastLevelReason: MutableState<LevelReason?>,
    private val healthConnectStatus: MutableState<String>,
    private val speechReady: MutableState<Boolean>,
    private val installedTtsVoiceNames: MutableState<List<String>>,
    private val speechVoiceStatus: MutableState<String>,
    private val communities: MutableState<List<Community>>,
    private val coachTurn: MutableIntState,
) {
    // Renders the page for the current `page.value`; pad is forwarded to each page so its content
    // sits inside the surrounding scaffold's padding.
    @Composable
    operator fun invoke(pad: PaddingValues) {
        // Any page name that matches no branch, including an unknown one, falls through to the tai
        // page. The adaptation branch counts sessions from today minus 27 through today, so a
        // 28-day window with today included; for epoch day 20000 that starts at 19973. Editing a
        // time on the workout or tai page sets both duration and remaining to the new seconds and
        // stops that timer.
        when (page.value) {
            "home" -> HomePage(lang.value, age.intValue, { age.intValue = it; profilePrefs.edit().putInt("age", it).apply() }, completedWorkouts.intValue, completedExercises.intValue, todayPlanDay.intValue, completedPlanParts, {
                // From home, a strength session always starts on today's plan day. From plan
                // detail it starts on the chosen day, and from the tai page on the active tai day.
                beginStrengthSession(taiRunning, taiTimerHasStarted, running, strengthTimerHasStarted, todayPlanDay, activePlanDay, selectedProgram, activeProgram, done, selected, duration, remaining, sessionCounted, completedItemsInSession, page, todayPlanDay.intValue)
            }, {
                // Mirrors the strength launcher, passing the strength running flags so that the
                // other session's timer state can be handled at the same time.
                beginTaiChiSession(running, strengthTimerHasStarted, taiRunning, taiTimerHasStarted, selectedProgram, activeProgram, todayPlanDay, activeTaiPlanDay, taiSelected, taiDone, taiDuration, taiRemaining, sessionCounted, completedTaiFormsInSession, page, todayPlanDay.intValue)
            }, { day -> selectedPlanDay.intValue = day; page.value = "plan-detail" }, { page.value = "plan" }, {
                // Bumping the run counter changes the key around the assessment page, so its
                // remembered state is discarded and the test starts empty.
                assessmentRun.intValue += 1
                page.value = "assessment"
            }, { page.value = "health" }, { page.value = "profile" }, { page.value = "adaptation" }, adaptationState.level, adaptationState.complaints.size, TrainingAdaptation.daysUntilRetest(assessmentHistory.value.firstOrNull()?.epochDay, LocalDate.now().toEpochDay()), pad)
            "plan" -> PlanPage(lang.value, pad, todayPlanDay.intValue, completedPlanParts, selectedProgram.value, { saveProgram(profilePrefs, selectedProgram, it) }) { day -> selectedPlanDay.intValue = day; page.value = "plan-detail" }
            "plan-detail" -> PlanDetailPage(lang.value, selectedProgram.value, selectedPlanDay.intValue, planMovesForDay(selectedPlanDay.intValue, selectedProgram.value), planTaiMovesForDay(selectedPlanDay.intValue), completedPlanDays.getOrNull(selectedPlanDay.intValue) ?: false, completedPlanParts.getOrNull(selectedPlanDay.intValue)?.first ?: false, completedPlanParts.getOrNull(selectedPlanDay.intValue)?.second ?: false, pad, { page.value = "plan" }, {
                beginStrengthSession(taiRunning, taiTimerHasStarted, running, strengthTimerHasStarted, todayPlanDay, activePlanDay, selectedProgram, activeProgram, done, selected, duration, remaining, sessionCounted, completedItemsInSession, page, selectedPlanDay.intValue)
            }, {
                beginTaiChiSession(running, strengthTimerHasStarted, taiRunning, taiTimerHasStarted, selectedProgram, activeProgram, todayPlanDay, activeTaiPlanDay, taiSelected, taiDone, taiDuration, taiRemaining, sessionCounted, completedTaiFormsInSession, page, selectedPlanDay.intValue)
            })
            "health" -> HealthPage(lang.value, healthConnectStatus.value, { healthPermissionLauncher.launch(permissions) }, pad, healthCard, { message -> announce(context, speech, speechReady, lang, trainerVoiceProfile, installedTtsVoiceNames, speechVoiceStatus, message) }, { page.value = "weight" }, { page.value = "breathing" }, { page.value = "fasting" }, { page.value = "nutrition" })
            "workout" -> WorkoutPage(
                lang.value, activeMoves, selected.intValue,
                onSelect = { next -> selectNextStrengthMove(activeMoves, profilePrefs, completedItemsInSession, selected, completedExercises, duration, remaining, done, running, strengthTimerHasStarted, next) },
                timerRunning = running.value, showPause = strengthTimerHasStarted.value, onToggleTimer = { toggleTimer(done, running, remaining, duration, strengthTimerHasStarted) }, remainingSeconds = remaining.intValue, durationSeconds = duration.intValue,
                onTimeEdited = { seconds -> duration.intValue = seconds; remaining.intValue = seconds; running.value = false; strengthTimerHasStarted.value = false },
                done = done.value, alreadyCompletedInPlan = completedPlanDays.getOrNull(activePlanDay.intValue) ?: false, onRestart = { restartStrength(activeMoves, selected, duration, remaining, done, running, strengthTimerHasStarted, page) }, onComplete = {
                    finishStrengthSession(activeMoves, running, profilePrefs, completedItemsInSession, selected, completedExercises, done, lang, context, speech, speechReady, trainerVoiceProfile, installedTtsVoiceNames, speechVoiceStatus, page, activePlanDay, activeProgram, sessionCounted, completedWorkouts, planCompletionVersion, coachTurn)
                }, onAnnounce = { message -> announce(context, speech, speechReady, lang, trainerVoiceProfile, installedTtsVoiceNames, speechVoiceStatus, message) }, onOpenTai = { beginTaiChiSession(running, strengthTimerHasStarted, taiRunning, taiTimerHasStarted, selectedProgram, activeProgram, todayPlanDay, activeTaiPlanDay, taiSelected, taiDone, taiDuration, taiRemaining, sessionCounted, completedTaiFormsInSession, page, activePlanDay.intValue) }, onOpenPlan = { selectedPlanDay.intValue = activePlanDay.intValue; page.value = "plan-detail" },
                trainerGender = trainerGender.value, speechStatus = speechVoiceStatus.value, onTrainerGender = { value -> saveTrainerGender(settingsPrefs, trainerGender, trainerVoiceProfile, lang, selectedSystemVoiceName, value) }, onTestVoice = { announce(context, speech, speechReady, lang, trainerVoiceProfile, installedTtsVoiceNames, speechVoiceStatus, coachLine(coachTurn, trainerVoiceProfile, lang, CoachCue.PREVIEW)) }, pad = pad)
            "nutrition" -> NutritionPage(lang.value, pad) { page.value = "health" }
            "breathing" -> WellnessDetailPage(lang.value, tx(lang.value, "breathingTitle"), pad, onBack = { page.value = "health" }) {
                BreathingPage(lang.value, speech, trainerVoiceProfile, context, speechReady, installedTtsVoiceNames, speechVoiceStatus)
            }
            "adaptation" -> AdaptationPage(
                lang = lang.value, pad = pad,
                level = adaptationState.level,
                lastReason = lastLevelReason.value,
                history = assessmentHistory.value,
                todayEpochDay = LocalDate.now().toEpochDay(),
                sessionsLast28Days = sessionsSince(profilePrefs, LocalDate.now().toEpochDay() - 28 + 1),
                complaints = adaptationState.complaints,
                todayMoves = basePlanMovesForDay(todayPlanDay.intValue, selectedProgram.value).map { PlannedMove(it.type, it.seconds) },
                dayFactor = adaptationState.dayFactor,
                walkFactor = adaptationState.walkFactor,
                healthCard = healthCard,
                moveName = { type -> moveName(lang.value, type) },
                onSaveComplaints = { list ->
                    adaptationState = adaptationState.copy(complaints = list)
                    profilePrefs.edit().putString("training_complaints", TrainingAdaptation.encodeComplaints(list)).apply()
                },
                onStartTest = { assessmentRun.intValue += 1; page.value = "assessment" },
                onBack = { page.value = "home" },
            )
            // Each new assessment run starts the page with fresh state
            "assessment" -> key(assessmentRun.intValue) {
                // The first callback receives the finished result. The trailing lambda handles a
                // skipped test: it marks the assessment both completed and skipped, and changes no
                // training level.
                BaselineAssessmentPage(lang.value, age.intValue, { age.intValue = it; profilePrefs.edit().putInt("age", it).apply() }, pad, { profile, tests, safetyStop ->
                    val today = LocalDate.now().toEpochDay()
                    // Baseline values stored before the assessment history existed
                    val migratedBaseline = if (assessmentHistory.value.isEmpty() && profilePrefs.getInt("baseline_chair_stand_30s", -1) >= 0) TestSnapshot(today - 28, profilePrefs.getInt("baseline_chair_stand_30s", -1), profilePrefs.getInt("baseline_wall_pushups", -1).takeIf { it >= 0 }, profilePrefs.getFloat("baseline_tandem_seconds", -1f).takeIf { it >= 0f }?.toDouble()) else null
                    // New snapshots are added to the front of the history below, so firstOrNull is
                    // the most recent earlier test. The legacy values are used only when the
                    // history is still empty.
                    val baseline = assessmentHistory.value.firstOrNull() ?: migratedBaseline
                    // Pain score and safety stop are kept in the snapshot, so decideLevel sees
                    // them through latest as well as through the separate complaints list.
                    val latest = TestSnapshot(today, tests.chairStand30s, tests.wallPushUps, tests.tandemStandSeconds, tests.painDuringTest0to10, safetyStop)
                    // Counts the sessions since the comparison snapshot's day, or since today when
                    // there is none. With a baseline dated 10 days ago, sessions from those 10
                    // days count.
                    val workouts = sessionsSince(profilePrefs, baseline?.epochDay ?: today)
                    // The final argument is 2 when the self-reported profile level is "Build" or
                    // "Progress", and 1 otherwise.
                    val decision = TrainingAdaptation.decideLevel(adaptationState.level, baseline, latest, workouts, adaptationState.complaints, if (profile.level == "Build" || profile.level == "Progress") 2 else 1)
                    adaptationState = adaptationState.copy(level = decision.level)
                    // Prepends the new snapshot, keeping the history newest first. This ordering
                    // is what the firstOrNull lookups here and on the home page depend on.
                    assessmentHistory.value = listOf(latest) + assessmentHistory.value
                    lastLevelReason.value = decision.reason
                    // Level, reason name and the encoded history are written together, so that a
                    // restart restores the same adaptation state now shown in memory.
                    profilePrefs.edit()
                        .putInt("training_level", decision.level)
                        .putString("training_level_reason", decision.reason.name)
                        .putString("assessment_history", TrainingAdaptation.encodeHistory(assessmentHistory.value))
                        .apply()
                    // A program is chosen automatically only on a first assessment that did not
                    // end in a safety stop: "Build" gives foundation, "Progress" gives balance,
                    // anything else gives low_impact. Otherwise the current program is kept.
                    if (!safetyStop && baseline == null) selectedProgram.value = when (profile.level) { "Build" -> "foundation"; "Progress" -> "balance"; else -> "low_impact" }
                    // Overwrites the legacy baseline keys with this test's values, storing -1 for
                    // a missing result. These are the same keys and sentinels that the migration
                    // above reads, so a later empty history would rebuild from this test.
                    profilePrefs.edit()
                        .putBoolean("baseline_assessment_completed", true)
                        .putBoolean("baseline_assessment_safety_stop", safetyStop)
                        .putString("baseline_assessment_level", profile.level)
                        .putString("baseline_assessment_confidence", profile.confidence)
                        .putString("selected_training_program", selectedProgram.value)
                        .putInt("baseline_chair_stand_30s", tests.chairStand30s ?: -1)
                        .putInt("baseline_wall_pushups", tests.wallPushUps ?: -1)
                        .putFloat("baseline_tandem_seconds", (tests.tandemStandSeconds ?: -1.0).toFloat())
                        .apply()
                    // A repeat test lands on the adaptation page to show the level decision, while
                    // a first test returns home.
                    page.value = if (baseline != null) "adaptation" else "home"
                }) { profilePrefs.edit().putBoolean("baseline_assessment_completed", true).putBoolean("baseline_assessment_skipped", true).apply(); page.value = "home" }
            }
            "account" -> AccountGroupsPage(lang.value, pad, "") { page.value = "profile" }
            "community" -> CommunityPage(lang.value, communities.value, { created -> addCommunity(profilePrefs, communities, created) }, { removed -> removeCommunity(profilePrefs, communities, removed) }, { page.value = "account" }, pad)
            "weight" -> WellnessDetailPage(lang.value, tx(lang.value, "weightProfileTitle"), pad, onBack = { page.value = "health" }) {
                // Weight, fasting and breathing share the WellnessDetailPage frame, and each of
                // them navigates back to the health page.
                WeightPage(lang.value)
            }
            "fasting" -> WellnessDetailPage(lang.value, tx(lang.value, "fastingTitle"), pad, onBack = { page.value = "health" }) {
                FastingPage(lang.value)
            }
            "profile" -> ProfilePage(
                lang.value,
                { language ->
                    lang.value = language
                    // The language lives in settingsPrefs, separately from the training data in
                    // profilePrefs.
                    settingsPrefs.edit().putString("language", language).apply()
                },
                age.intValue,
                { age.intValue = it; profilePrefs.edit().putInt("age", it).apply() },
                context,
                pad,
                trainerVoiceProfile.value,
                speechVoiceStatus.value,
                installedTtsVoiceNames.value,
                selectedSystemVoiceName.value,
                { name ->
                    selectedSystemVoiceName.value = name
                    // The voice choice is stored per language and per coach profile, for example
                    // tts_voice_<language>_M_WARM. Switching language or profile therefore does
                    // not reuse another combination's voice.
                    settingsPrefs.edit().putString("tts_voice_${lang.value}_${trainerVoiceProfile.value}", name).apply()
                },
                { id ->
                    trainerVoiceProfile.value = id
                    // The id must be one of coachVoiceProfiles; first throws
                    // NoSuchElementException when nothing matches.
                    val profile = coachVoiceProfiles.first { it.id == id }
                    trainerGender.value = profile.gender
                    // Loads the voice saved for the new profile in the current language, or an
                    // empty string when none was saved, so the picker shows that profile's own
                    // choice.
                    selectedSystemVoiceName.value = settingsPrefs.getString("tts_voice_${lang.value}_$id", "").orEmpty()
                    settingsPrefs.edit()
                        .putString("trainer_voice_profile", id)
                        .putString("trainer_gender", profile.gender)
                        .apply()
                },
                { announce(context, speech, speechReady, lang, trainerVoiceProfile, installedTtsVoiceNames, speechVoiceStatus, coachLine(coachTurn, trainerVoiceProfile, lang, CoachCue.PREVIEW)) },
                { page.value = "weight" },
                { page.value = "breathing" },
                { page.value = "fasting" },
                { page.value = "account" },
            )
            else -> TaiPage(
                lang.value, activeTaiMoves, pad, taiSelected.intValue,
                onSelect = { next -> selectTaiMove(activeTaiMoves, taiSelected, taiDuration, taiRemaining, taiRunning, taiTimerHasStarted, next) }, done = taiDone.value, alreadyCompletedInPlan = completedPlanDays.getOrNull(activeTaiPlanDay.intValue) ?: false, onOpenPlan = { selectedPlanDay.intValue = activeTaiPlanDay.intValue; page.value = "plan-detail" }, onOpenStrength = { beginStrengthSession(taiRunning, taiTimerHasStarted, running, strengthTimerHasStarted, todayPlanDay, activePlanDay, selectedProgram, activeProgram, done, selected, duration, remaining, sessionCounted, completedItemsInSession, page, activeTaiPlanDay.intValue) },
                onCompleteSequence = {
                    finishTaiChiSequence(activeTaiMoves, profilePrefs, taiRunning, taiDone, activeTaiPlanDay, activeProgram, sessionCounted, completedWorkouts, planCompletionVersion, coachTurn, trainerVoiceProfile, lang, context, speech, speechReady, installedTtsVoiceNames, speechVoiceStatus)
                }, timerRunning = taiRunning.value, showPause = taiTimerHasStarted.value, onToggleTimer = { toggleTimer(taiDone, taiRunning, taiRemaining, taiDuration, taiTimerHasStarted) }, remainingSeconds = taiRemaining.intValue, durationSeconds = taiDuration.intValue,
                onTimeEdited = { seconds -> taiDuration.intValue = seconds; taiRemaining.intValue = seconds; taiRunning.value = false; taiTimerHasStarted.value = false },
                onAnnounce = { message -> announce(context, speech, speechReady, lang, trainerVoiceProfile, installedTtsVoiceNames, speechVoiceStatus, message) },
                trainerGender = trainerGender.value, speechStatus = speechVoiceStatus.value, onTrainerGender = { value -> saveTrainerGender(settingsPrefs, trainerGender, trainerVoiceProfile, lang, selectedSystemVoiceName, value) }, onTestVoice = { announce(context, speech, speechReady, lang, trainerVoiceProfile, installedTtsVoiceNames, speechVoiceStatus, coachLine(coachTurn, trainerVoiceProfile, lang, CoachCue.PREVIEW)) })
        }
    }

    // Persists the program under the same key that the assessment flow writes, so both paths
    // restore the same value after a restart.
    private fun saveProgram(
        prefs: SharedPreferences,
        selectedProgram: MutableState<String>,
        next: String,
    ) {
        selectedProgram.value = next
        prefs.edit().putString("selected_training_program", next).apply()
    }

    // Appends without checking for an existing id, so adding the same community twice stores two
    // entries.
    private fun addCommunity(
        prefs: SharedPreferences,
        communities: MutableState<List<Community>>,
        created: Community,
    ) {
        // A new list is assigned instead of mutating the old one, which makes the state holder
        // notice the change and recompose.
        communities.value = communities.value + created
        saveLocalCommunities(prefs, communities.value)
    }

    // Removes every community whose id matches, not only the first, and then saves the shortened
    // list.
    private fun removeCommunity(
        prefs: SharedPreferences,
        communities: MutableState<List<Community>>,
        removed: Community,
    ) {
        communities.value = communities.value.filterNot { it.id == removed.id }
        saveLocalCommunities(prefs, communities.value)
    }

    // Moves the strength session to the move at index next, which must be a valid index into
    // moves.
    private fun selectNextStrengthMove(
        moves: List<Move>,
        prefs: SharedPreferences,
        completedItemsInSession: MutableIntState,
        selected: MutableIntState,
        completedExercises: MutableIntState,
        duration: MutableIntState,
        remaining: MutableIntState,
        done: MutableState<Boolean>,
        running: MutableState<Boolean>,
        strengthTimerHasStarted: MutableState<Boolean>,
        next: Int,
    ) {
        // Must run before the selection changes, since it is passed the selected holder while it
        // still points at the move being left.
        completeSelectedStrengthMoveIfNeeded(prefs, completedItemsInSession, selected, completedExercises)
        selected.intValue = next
        // Loads the new move's own length into the timer; remaining starts full, so a 30-second
        // move shows 30 of 30.
        duration.intValue = moves[next].seconds
        remaining.intValue = duration.intValue
        // Clearing done lets the timer toggle work again, because toggleTimer ignores presses
        // while done is true.
        done.value = false
        running.value = false
        strengthTimerHasStarted.value = false
    }

    // Rewinds the strength session to its first move and sends the user home; moves must not be
    // empty, since index 0 is read.
    private fun restartStrength(
        moves: List<Move>,
        selected: MutableIntState,
        duration: MutableIntState,
        remaining: MutableIntState,
        done: MutableState<Boolean>,
        running: MutableState<Boolean>,
        strengthTimerHasStarted: MutableState<Boolean>,
        page: MutableState<String>,
    ) {
        selected.intValue = 0
        duration.intValue = moves[0].seconds
        remaining.intValue = duration.intValue
        done.value = false
        running.value = false
        strengthTimerHasStarted.value = false
        // The rewound state stays in memory, so reopening the workout page starts again at move 0
        // with a full, stopped timer.
        page.value = "home"
    }

    // Unlike the strength selector, this credits no completion for the move being left and does
    // not clear taiDone.
    private fun selectTaiMove(
        moves: List<TaiMove>,
        taiSelected: MutableIntState,
        taiDuration: MutableIntState,
        taiRemaining: MutableIntState,
        taiRunning: MutableState<Boolean>,
        taiTimerHasStarted: MutableState<Boolean>,
        next: Int,
    ) {
        // Stops the timer and clears the started flag, so the page shows a fresh start control for
        // the new tai move.
        taiSelected.intValue = next
        taiDuration.intValue = moves[next].seconds
        taiRemaining.intValue = taiDuration.intValue
        taiRunning.value = false
        taiTimerHasStarted.value = false
    }

    // Pauses a running timer; otherwise starts it, refilling an expired countdown first
    private fun toggleTimer(
        done: MutableState<Boolean>,
        running: MutableState<Boolean>,
        remaining: MutableIntState,
        duration: MutableIntState,
        timerHasStarted: MutableState<Boolean>,
    ) {
        // Once the session is done, presses do nothing.
        if (!done.value) {
            // Pausing sets only running to false. timerHasStarted stays true, so the pages keep
            // showing a paused state instead of a fresh one.
            running.value = if (running.value) {
                false
            } else {
                // An expired countdown is refilled before it restarts: with remaining 0 and
                // duration 45, remaining becomes 45 and the timer starts running.
                if (remaining.intValue <= 0) remaining.intValue = duration.intValue
                timerHasStarted.value = true
                true
            }
        }
    }

    // Sets the trainer gender and switches to the matching default coach profile, then persists
    // both values together.
    private fun saveTrainerGender(
        prefs: SharedPreferences,
        trainerGender: MutableState<String>,
        trainerVoiceProfile: MutableState<String>,
        lang: MutableState<String>,
        selectedSystemVoiceName: MutableState<String>,
        value: String,
    ) {
        trainerGender.value = value
        // Only the exact value "MALE" selects M_WARM; every other value, including an empty one,
        // selects F_WARM.
        trainerVoiceProfile.value = if (value == "MALE") "M_WARM" else "F_WARM"
        // Has to follow the profile update above, because the key is built from the new profile,
        // so the stored voice for the new profile and current language is loaded.
        selectedSystemVoiceName.value = prefs.getString("tts_voice_${lang.value}_${trainerVoiceProfile.value}", "").orEmpty()
        prefs.edit()
            .putString("trainer_gender", value)
            .putString("trainer_voice_profile", trainerVoiceProfile.value)
            .apply()
    }

}
