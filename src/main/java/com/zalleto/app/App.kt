/*
 * Builds the root screen: it loads the saved profile and settings once, keeps every piece of
 * session state as remembered Compose state, and hands those holders to ZalleToAppPageContent,
 * which draws the page picked in the navigation scaffold. Lists that the pages read are refilled
 * in a SideEffect after each composition, so content holding the same list objects sees each
 * change. One TextToSpeech engine and one Health Connect reader are made for the whole screen.
 * refreshHealth reads health data into the app-wide adaptationState factors, and the two
 * countdowns run in effects keyed on their running flags, speaking coach cues through announce.
 */
package com.zalleto.app

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.health.connect.client.PermissionController
import com.zalleto.app.data.HealthConnectReader
import com.zalleto.app.data.HealthConnectState
import com.zalleto.app.domain.HealthAnalysis
import com.zalleto.app.domain.HealthAnalyzer
import com.zalleto.app.ui.HealthInsightsCard
import com.zalleto.app.ui.t
import com.zalleto.shared.coach.CoachCue
import com.zalleto.shared.layout.AdaptiveNavigationScaffold
import com.zalleto.shared.layout.NavDestination
import com.zalleto.shared.training.LevelReason
import com.zalleto.shared.training.TrainingAdaptation
import java.time.LocalDate
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The app-wide training adaptation: level and complaints from the profile, factors from health. */
internal var adaptationState by mutableStateOf(AdaptationState())

/** The app's language, "DE", "EN" or anything else for Russian; plan texts follow it. */
internal val appLanguage = mutableStateOf("DE")

/**
 * Counts [remaining] down once a second while [running], stops at zero, and hands on HALFWAY and
 * TEN_SECONDS as the countdown passes them.
 */
internal suspend fun countdown(running: MutableState<Boolean>, remaining: MutableIntState, duration: Int, onCue: (CoachCue) -> Unit) {
    // Both conditions are checked before each second, so a stopped timer or a zero remaining value
    // ends the loop without waiting.
    while (running.value && remaining.intValue > 0) {
        delay(1000)
        // The flag is read again after the wait, so a pause during that second takes no further
        // second off; this early return leaves running as it is, which is already false.
        if (!running.value) return
        remaining.intValue -= 1
        // Integer division picks the cue point: duration 60 gives HALFWAY at 30, and duration 15
        // gives it at 7. With duration 20 both cues fall on 10 and fire in the same tick, HALFWAY
        // first.
        if (remaining.intValue == duration / 2) onCue(CoachCue.HALFWAY)
        if (remaining.intValue == 10) onCue(CoachCue.TEN_SECONDS)
    }
    // Reached once remaining hits zero, or at once if it was zero on entry; clearing the flag
    // relaunches the effect keyed on it, which then does nothing.
    running.value = false
}

@Composable
fun App() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val profilePrefs = remember { context.getSharedPreferences("zalleto_profile", Context.MODE_PRIVATE) }
    val settingsPrefs = remember { context.getSharedPreferences("zalleto_settings", Context.MODE_PRIVATE) }
    // This block runs only on first composition, and it fills the app-wide language and the saved
    // level and complaints before anything below reads them. It returns appLanguage itself, so
    // lang and appLanguage are one state object and a language change anywhere recomposes this
    // screen.
    val lang = remember {
        appLanguage.value = settingsPrefs.getString("language", "DE") ?: "DE"
        adaptationState = AdaptationState(
            level = profilePrefs.getInt("training_level", TrainingAdaptation.START_LEVEL),
            complaints = TrainingAdaptation.decodeComplaints(profilePrefs.getString("training_complaints", null)),
        )
        appLanguage
    }
    val page = remember { mutableStateOf("home") }
    // With no saved age the profile starts at 65.
    val age = remember { mutableIntStateOf(profilePrefs.getInt("age", 65)) }
    val selectedProgram = remember { mutableStateOf(profilePrefs.getString("selected_training_program", "foundation") ?: "foundation") }
    // It starts as a copy of the selected program, but the two are separate states, so a later
    // change to one does not carry over to the other.
    val activeProgram = remember { mutableStateOf(selectedProgram.value) }
    // The active, Tai and selected plan days all start at today's index but are separate states,
    // each moved on its own.
    val todayPlanDay = remember { mutableIntStateOf(todayPlanIndex()) }
    val activePlanDay = remember { mutableIntStateOf(todayPlanDay.intValue) }
    val activeTaiPlanDay = remember { mutableIntStateOf(todayPlanDay.intValue) }
    val selectedPlanDay = remember { mutableIntStateOf(todayPlanDay.intValue) }
    val running = remember { mutableStateOf(false) }
    val strengthTimerHasStarted = remember { mutableStateOf(false) }
    val taiRunning = remember { mutableStateOf(false) }
    val taiTimerHasStarted = remember { mutableStateOf(false) }
    val done = remember { mutableStateOf(false) }
    val selected = remember { mutableIntStateOf(0) }
    val duration = remember { mutableIntStateOf(0) }
    val remaining = remember { mutableIntStateOf(0) }
    val sessionCounted = remember { mutableStateOf(false) }
    val completedItemsInSession = remember { mutableIntStateOf(0) }
    val taiSelected = remember { mutableIntStateOf(0) }
    val taiDone = remember { mutableStateOf(false) }
    val taiDuration = remember { mutableIntStateOf(0) }
    val taiRemaining = remember { mutableIntStateOf(0) }
    val completedTaiFormsInSession = remember { mutableIntStateOf(0) }
    val assessmentRun = remember { mutableIntStateOf(0) }
    val completedExercises = remember { mutableIntStateOf(profilePrefs.getInt("completed_exercises", 0)) }
    val completedWorkouts = remember { mutableIntStateOf(profilePrefs.getInt("completed_workouts", 0)) }
    val planCompletionVersion = remember { mutableIntStateOf(0) }
    val coachTurn = remember { mutableIntStateOf(0) }
    val trainerVoiceProfile = remember { mutableStateOf(settingsPrefs.getString("trainer_voice_profile", "F_WARM") ?: "F_WARM") }
    val trainerGender = remember { mutableStateOf(settingsPrefs.getString("trainer_gender", "FEMALE") ?: "FEMALE") }
    // The key joins language and voice profile, for example "tts_voice_DE_F_WARM"; it gives an
    // empty string when no voice is saved, and it is read only once.
    val selectedSystemVoiceName = remember {
        mutableStateOf(settingsPrefs.getString("tts_voice_${lang.value}_${trainerVoiceProfile.value}", "").orEmpty())
    }
    val assessmentHistory = remember { mutableStateOf(TrainingAdaptation.decodeHistory(profilePrefs.getString("assessment_history", null))) }
    val lastLevelReason = remember {
        // The reason is stored by enum name. An unknown or missing name gives null, whereas
        // valueOf would throw.
        mutableStateOf(profilePrefs.getString("training_level_reason", null)?.let { name -> LevelReason.entries.firstOrNull { it.name == name } })
    }
    val healthConnectStatus = remember { mutableStateOf("") }
    val speechReady = remember { mutableStateOf(false) }
    val installedTtsVoiceNames = remember { mutableStateOf(emptyList<String>()) }
    val speechVoiceStatus = remember { mutableStateOf("") }
    val communities = remember { mutableStateOf(loadLocalCommunities(profilePrefs)) }

    // Lists the page content reads; they are filled below whenever what they derive from changes.
    val completedPlanParts = remember { mutableStateListOf<Pair<Boolean, Boolean>>() }
    val completedPlanDays = remember { mutableStateListOf<Boolean>() }
    val activeMoves = remember { mutableStateListOf<Move>() }
    val activeTaiMoves = remember { mutableStateListOf<TaiMove>() }
    // This yields seven pairs, for days 0 to 6, each holding (strength done, Tai done) from the
    // preferences of the selected program. Reading planCompletionVersion inside the map ties this
    // composition to it, so raising the version makes these preference reads run again, which the
    // preferences alone would never cause.
    val parts = (0..6).map { day ->
        planCompletionVersion.intValue
        profilePrefs.getBoolean(planPartKey(selectedProgram.value, day, "strength"), false) to
            profilePrefs.getBoolean(planPartKey(selectedProgram.value, day, "tai"), false)
    }
    // Both move lists are worked out fresh in each composition from the active day and program.
    val moves = planMovesForDay(activePlanDay.intValue, activeProgram.value)
    val taiMoves = planTaiMovesForDay(activeTaiPlanDay.intValue)
    // The lists change only when their content differs, so a composition with nothing new writes
    // no state and does not start another recomposition. A day counts as done only when both parts
    // are done: (true, false) gives false.
    SideEffect {
        if (parts != completedPlanParts.toList()) {
            completedPlanParts.clear(); completedPlanParts.addAll(parts)
            completedPlanDays.clear(); completedPlanDays.addAll(parts.map { it.first && it.second })
        }
        if (moves != activeMoves.toList()) { activeMoves.clear(); activeMoves.addAll(moves) }
        if (taiMoves != activeTaiMoves.toList()) { activeTaiMoves.clear(); activeTaiMoves.addAll(taiMoves) }
    }

    // The engine starts up asynchronously. speechReady turns true only when the engine reports
    // SUCCESS, and announce refuses to speak until then.
    val speech = remember { TextToSpeech(context) { status -> speechReady.value = status == TextToSpeech.SUCCESS } }
    // The voices of the app's language, listed again when the language changes.
    LaunchedEffect(speechReady.value, lang.value) {
        // Voices are matched by language alone, so any German voice matches "DE" whatever its
        // country. An exception while listing the voices leaves the list empty, and the names are
        // sorted.
        if (speechReady.value) installedTtsVoiceNames.value = runCatching {
            speech.voices.orEmpty().filter { it.locale.language == localeOf(lang.value).language }.map { it.name }.sorted()
        }.getOrDefault(emptyList())
    }
    // The engine is shut down when App leaves composition.
    DisposableEffect(Unit) { onDispose { speech.shutdown() } }

    // Health Connect: state, permission request, and the analysis that sets the day and walk factors.
    val reader = remember { HealthConnectReader(context) }
    val healthState = remember { mutableStateOf<HealthConnectState?>(null) }
    val analysis = remember { mutableStateOf<HealthAnalysis?>(null) }
    val healthBusy = remember { mutableStateOf(false) }
    // Only CONNECTED and PARTIAL lead to a read of the days. In any other state the earlier
    // analysis and factors stay as they were, and only the state and status change.
    val refreshHealth: () -> Unit = {
        scope.launch {
            healthBusy.value = true
            val state = reader.state()
            healthState.value = state
            healthConnectStatus.value = state.name
            if (state == HealthConnectState.CONNECTED || state == HealthConnectState.PARTIAL) {
                // Today's epoch day is the reference the analysis measures the days against.
                val result = HealthAnalyzer.analyze(reader.readDays(), LocalDate.now().toEpochDay())
                analysis.value = result
                // copy keeps level and complaints and replaces only the day and walk factors.
                adaptationState = adaptationState.copy(dayFactor = result.dayFactor, walkFactor = result.walkFactor)
            }
            healthBusy.value = false
        }
    }
    // The health data is refreshed whatever the permission result, so the state shows grants and
    // refusals alike.
    val healthPermissionLauncher = rememberLauncherForActivityResult(PermissionController.createRequestPermissionResultContract()) { refreshHealth() }
    // This runs once, on first composition.
    LaunchedEffect(Unit) { refreshHealth() }
    // The card reads the health state when it is drawn, so the lambda passed on once still shows
    // the current values.
    val healthCard: @Composable () -> Unit = {
        HealthInsightsCard(lang.value, healthState.value, analysis.value, healthBusy.value,
            onConnect = { healthPermissionLauncher.launch(reader.analysisPermissions) }, onRefresh = refreshHealth)
    }

    // The countdowns of both sessions, with the coach's cues on the way.
    val cue: (CoachCue) -> Unit = { c ->
        announce(context, speech, speechReady, lang, trainerVoiceProfile, installedTtsVoiceNames, speechVoiceStatus, coachLine(coachTurn, trainerVoiceProfile, lang, c))
    }
    // Each effect restarts when its flag changes. When the flag turns false the running coroutine
    // is cancelled mid-delay, and when it turns true the count goes on from the current remaining
    // value. The duration is read at launch, which sets the HALFWAY point.
    LaunchedEffect(running.value) { if (running.value) countdown(running, remaining, duration.intValue, cue) }
    LaunchedEffect(taiRunning.value) { if (taiRunning.value) countdown(taiRunning, taiRemaining, taiDuration.intValue, cue) }

    // The content is built once from state holders rather than values, so new values reach it
    // through the holders. Plain arguments such as context, speech and the lambdas are the
    // instances of the first composition.
    val content = remember {
        ZalleToAppPageContent(
            age, profilePrefs, selectedProgram, page, completedPlanParts, taiRunning, taiTimerHasStarted, running, strengthTimerHasStarted,
            activePlanDay, todayPlanDay, activeProgram, done, selected, duration, remaining, sessionCounted, completedItemsInSession,
            activeTaiPlanDay, taiSelected, taiDone, taiDuration, taiRemaining, completedTaiFormsInSession, selectedPlanDay, assessmentRun,
            completedPlanDays, healthPermissionLauncher, reader.analysisPermissions, healthCard, lang, speech, trainerVoiceProfile, context,
            settingsPrefs, selectedSystemVoiceName, trainerGender, activeMoves, completedExercises, completedWorkouts, planCompletionVersion,
            activeTaiMoves, assessmentHistory, lastLevelReason, healthConnectStatus, speechReady, installedTtsVoiceNames, speechVoiceStatus, communities, coachTurn,
        )
    }

    MaterialTheme {
        // The language is read here, so the navigation labels recompose when it changes.
        val l = lang.value
        // Each destination is marked selected when page matches its key, and a click sets that
        // key.
        val destinations = listOf(
            NavDestination(Icons.Default.Home, t(l, "Start", "Home", "Главная"), page.value == "home") { page.value = "home" },
            NavDestination(Icons.Default.DateRange, t(l, "Plan", "Plan", "План"), page.value == "plan") { page.value = "plan" },
            NavDestination(Icons.Default.Favorite, t(l, "Gesundheit", "Health", "Здоровье"), page.value == "health") { page.value = "health" },
            NavDestination(Icons.Default.Person, t(l, "Profil", "Profile", "Профиль"), page.value == "profile") { page.value = "profile" },
            NavDestination(Icons.Default.Groups, t(l, "Gruppen", "Groups", "Группы"), page.value == "community") { page.value = "community" },
        )
        // The scaffold's inner padding is passed to the page content as pad.
        AdaptiveNavigationScaffold(
            destinations = destinations,
            showNavigation = true,
            containerColor = MaterialTheme.colorScheme.background,
            navigationColor = MaterialTheme.colorScheme.surfaceVariant,
            contentMaxWidth = 1100.dp,
        ) { pad -> content(pad) }
    }
}
