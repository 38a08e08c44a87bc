/*
 * Runs a timed, guided breathing exercise in Compose for a given BreathPattern, with texts in
 * German, English or Russian. GuidedBreathing keeps saved minutes, running, elapsed and finished
 * state, and a once-a-second coroutine advances elapsed while running. On each recomposition,
 * BreathPatterns.momentAt turns elapsed into the current phase, which drives the animated circle,
 * the countdown, the progress bar and a haptic tick on each phase change. Before a run and after
 * it ends, the screen shows a duration picker and a start button; during a run it shows the guide
 * with pause and stop. localize picks one of three strings by language code, and the phase and
 * summary helpers build on it.
 */
package com.zalleto.shared.breathing

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * Matches the code exactly and case-sensitively: "DE" gives German, "EN" gives English, and any
 * other value, including lowercase "de", falls through to Russian.
 */
private fun localize(
    lang: String,
    de: String,
    en: String,
    ru: String,
): String = if (lang == "DE") de else if (lang == "EN") en else ru

/**
 * Returns one label per BreathPhaseKind; the when is exhaustive, so adding a kind needs a new
 * branch here.
 */
fun breathPhaseName(
    kind: BreathPhaseKind,
    lang: String,
): String =
    when (kind) {
        BreathPhaseKind.INHALE -> localize(lang, "Einatmen", "Breathe in", "Вдох")
        BreathPhaseKind.HOLD -> localize(lang, "Halten", "Hold", "Задержка")
        BreathPhaseKind.EXHALE -> localize(lang, "Ausatmen", "Breathe out", "Выдох")
        BreathPhaseKind.REST -> localize(lang, "Pause", "Rest", "Пауза")
    }

/**
 * Joins every phase as its name and seconds; for example, an inhale of 4 and an exhale of 6 in EN
 * give "Breathe in 4 s · Breathe out 6 s", and a pattern with no phases yields an empty string.
 */
fun breathPatternSummary(
    pattern: BreathPattern,
    lang: String,
): String =
    pattern.phases.joinToString(" · ") {
        "${breathPhaseName(it.kind, lang)} ${it.seconds} s"
    }

/**
 * Guided breathing practice: phases, durations and a calm animated guide.
 */
@Composable
fun GuidedBreathing(
    lang: String,
    pattern: BreathPattern,
    modifier: Modifier = Modifier,
) {
    // State is saved across recreation and keyed by the pattern id, so a
    // different pattern resets the run instead of carrying the old one over.
    var minutes by rememberSaveable(pattern.id) { mutableIntStateOf(pattern.defaultMinutes) }
    var running by rememberSaveable(pattern.id) { mutableStateOf(false) }
    var elapsed by rememberSaveable(pattern.id) { mutableIntStateOf(0) }
    var finished by rememberSaveable(pattern.id) { mutableStateOf(false) }
    // Whole seconds chosen for the run; minutes changes only while the chooser is visible, so
    // total stays fixed during a run.
    val total = minutes * 60
    val haptics = LocalHapticFeedback.current
    val view = LocalView.current
    val scheme = MaterialTheme.colorScheme

    // Keyed on running: each change disposes the previous effect, which clears the flag, and then
    // sets it again from the new value. Leaving composition always clears it, so the screen stays
    // on only while running.
    DisposableEffect(running) {
        view.keepScreenOn = running
        onDispose { view.keepScreenOn = false }
    }
    // Restarted whenever running or the pattern changes; when started with running false the loop
    // body never runs, so pausing stops the ticking and resuming begins a fresh one-second wait.
    LaunchedEffect(running, pattern.id) {
        while (running) {
            delay(1_000)
            // running is read from state after the wait, so a pause that arrives during the delay
            // does not count that second.
            if (!running) break
            // The phase index from before the tick is kept to detect a phase boundary crossed by
            // this increment.
            val before = BreathPatterns.momentAt(pattern, elapsed).phaseIndex
            elapsed += 1
            // The run ends only once the time is up and a whole cycle has just ended, at the start
            // of phase 0, so the last breath always finishes. This means the run can go past the
            // chosen minutes.
            if (elapsed >= total && elapsed % pattern.cycleSeconds == 0) {
                running = false
                finished = true
            } else if (BreathPatterns.momentAt(pattern, elapsed).phaseIndex != before) {
                haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
            }
        }
    }

    // Recomputed on every recomposition from elapsed alone, so pausing freezes the phase and the
    // countdown where they are.
    val moment = BreathPatterns.momentAt(pattern, elapsed)
    // Circle fill level for the current moment of the run.
    val started = running || elapsed > 0
    // Before a run and after it the target is 0; during a run fillAt gets the moment with 1f while
    // running and 0f while paused.
    val target =
        if (!started || finished) {
            0f
        } else {
            BreathPatterns.fillAt(moment, if (running) 1f else 0f)
        }
    // While running, a 1000 ms linear tween matches the tick, so the circle moves steadily across
    // each second; a 300 ms tween settles the changes from pause, stop or finish.
    val fill by animateFloatAsState(
        target,
        animationSpec = tween(if (running) 1_000 else 300, easing = LinearEasing),
        label = "breath",
    )

    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            breathPatternSummary(pattern, lang),
            style = MaterialTheme.typography.bodyMedium,
            color = scheme.primary,
            fontWeight = FontWeight.SemiBold,
        )

        // The chooser and start button show when nothing has run yet or the last run finished; any
        // started, unfinished run, even a paused one, shows the guide instead.
        if (!started || finished) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                listOf(1, 2, 3, 5, 10).forEach { m ->
                    FilterChip(selected = minutes == m, onClick = { minutes = m }, label = { Text("$m min") })
                }
            }
            if (finished) {
                Text(
                    localize(
                        lang,
                        "Geschafft. Atmen Sie normal weiter.",
                        "Done. Keep breathing normally.",
                        "Готово. Дышите как обычно.",
                    ),
                    color = scheme.primary,
                    fontWeight = FontWeight.Bold,
                )
            }
            // Starting clears elapsed and finished before it sets running, so a repeat run begins
            // at phase 0 and the effect restarts with a zero count.
            Button(
                onClick = {
                    elapsed = 0
                    finished = false
                    running = true
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(
                    if (finished) {
                        localize(lang, "Noch einmal", "Once more", "Ещё раз")
                    } else {
                        localize(
                            lang,
                            "Begleitete Übung starten",
                            "Start guided practice",
                            "Начать с сопровождением",
                        )
                    },
                )
            }
        } else {
            Box(Modifier.size(190.dp), contentAlignment = Alignment.Center) {
                Canvas(Modifier.size(190.dp)) {
                    // The Canvas is 190 dp, so maxR is 95 dp.
                    val maxR = size.minDimension / 2f
                    drawCircle(
                        scheme.primary.copy(alpha = 0.18f),
                        radius = maxR,
                        style = Stroke(width = 3.dp.toPx()),
                    )
                    // The inner disc grows from 38% to 100% of maxR, and from 0.30 to 0.65 alpha,
                    // as fill goes from 0 to 1; at fill 0.5 its radius is 0.69 × 95 ≈ 65.6 dp.
                    drawCircle(scheme.primary.copy(alpha = 0.30f + fill * 0.35f), radius = maxR * (0.38f + fill * 0.62f))
                }
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        breathPhaseName(moment.phase.kind, lang),
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        moment.secondsLeftInPhase.toString(),
                        style = MaterialTheme.typography.displayMedium,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            // Clamped at 0 because the run can outlast total while the last cycle completes; the
            // progress bar below is likewise held at 1.
            val left = (total - elapsed).coerceAtLeast(0)
            LinearProgressIndicator(
                progress = { (elapsed.toFloat() / total).coerceIn(0f, 1f) },
                modifier = Modifier.fillMaxWidth(),
            )
            // The German text is always built, then replaced for EN or any other language; a left
            // of 75 formats as 1:15, and cycle 0 shows as breath 1.
            Text(
                "Atemzug ${moment.cycle + 1} · noch %d:%02d".format(left / 60, left % 60)
                    .let { german ->
                        if (lang == "DE") german else if (lang == "EN") "Breath ${moment.cycle + 1} · %d:%02d left".format(left / 60, left % 60) else "Цикл ${moment.cycle + 1} · осталось %d:%02d".format(left / 60, left % 60)
                    },
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
            )
            // Shown only for patterns whose hasHolds is true.
            if (pattern.hasHolds) {
                Text(
                    localize(
                        lang,
                        "Haltephasen dürfen jederzeit kürzer sein oder entfallen.",
                        "Holds may be shorter or skipped at any time.",
                        "Задержки можно сократить или пропустить в любой момент.",
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = scheme.onSurfaceVariant,
                )
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Pause keeps elapsed, so Continue resumes from the same second.
                OutlinedButton(onClick = { running = !running }, modifier = Modifier.weight(1f)) {
                    Text(
                        if (running) {
                            localize(lang, "Pause", "Pause", "Пауза")
                        } else {
                            localize(lang, "Weiter", "Continue", "Продолжить")
                        },
                    )
                }
                // Stop resets all run state, so started becomes false and the chooser returns
                // without the finished message.
                OutlinedButton(
                    onClick = {
                        running = false
                        elapsed = 0
                        finished = false
                    },
                    modifier = Modifier.weight(1f),
                ) { Text(localize(lang, "Beenden", "Stop", "Закончить")) }
            }
            Spacer(Modifier.width(1.dp))
        }
    }
}
