/*
 * Builds the small composable blocks for the training adaptation screen: the current level and its
 * exercise time, the movement check with its history, and a short motivational text. Each block is
 * a plain function taking the language and colours. Levels, load factors and the session goal come
 * from TrainingAdaptation, and the check block hands the start of a new check back to its caller
 * through onStartTest.
 */
package com.zalleto.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.zalleto.shared.training.LevelReason
import com.zalleto.shared.training.TestSnapshot
import com.zalleto.shared.training.TrainingAdaptation

/** Label of a complaint's note field. */
internal fun AdaptationNoteLabel(lang: String): @Composable () -> Unit = {
    Text(t(lang, "Notiz (optional)", "Note (optional)", "Заметка (необязательно)"))
}

/** When the next movement check is due. */
internal fun retestText(lang: String, daysLeft: Int): String =
    if (daysLeft == 0) t(lang, "Der nächste Test ist jetzt fällig.", "The next check is due now.", "Следующий тест нужно пройти сейчас.")
    else t(lang, "Nächster Test in $daysLeft Tagen.", "Next check in $daysLeft days.", "Следующий тест через $daysLeft дн.")

/**
 * Draws the level heading, the exercise time it implies and, when present, why the level last
 * changed.
 */
@Composable
internal fun levelContent(lang: String, level: Int, scheme: ColorScheme, lastReason: LevelReason?) {
    // The upper bound comes from TrainingAdaptation.MAX_LEVEL, so the heading follows any change
    // to that constant.
    Text(
        t(lang, "Stufe $level von ${TrainingAdaptation.MAX_LEVEL}", "Level $level of ${TrainingAdaptation.MAX_LEVEL}", "Уровень $level из ${TrainingAdaptation.MAX_LEVEL}"),
        style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold,
    )
    // toInt truncates toward zero, so a load factor of 0.855 gives 85.5 and shows as 85, not 86.
    val percent = (TrainingAdaptation.loadFactor(level) * 100).toInt()
    Text(t(lang, "Übungszeit: $percent %", "Exercise time: $percent %", "Время упражнений: $percent %"), color = scheme.onSurfaceVariant)
    // With no recorded reason, only the heading and the exercise time appear.
    if (lastReason != null) Text(reasonText(lastReason, lang), style = MaterialTheme.typography.bodySmall)
}

/**
 * Draws the status of the movement check, one line per past snapshot in the order given by
 * history, and a button that starts a new check.
 */
@Composable
internal fun testContent(
    lastTest: TestSnapshot?,
    lang: String,
    daysLeft: Int,
    sessionsLast28Days: Int,
    scheme: ColorScheme,
    history: List<TestSnapshot>,
    onStartTest: () -> Unit,
) {
    // A null lastTest means no check has been done, which is separate from the retest timing shown
    // below it.
    Text(
        if (lastTest == null) t(lang, "Noch kein Test gemacht.", "No check done yet.", "Тест ещё не проводился.")
        else t(lang, "Letzter Test: ${dateText(lastTest.epochDay)}", "Last check: ${dateText(lastTest.epochDay)}", "Последний тест: ${dateText(lastTest.epochDay)}"),
    )
    // Zero days gives the "due now" sentence, and any other value is shown as a number of days.
    Text(retestText(lang, daysLeft), color = scheme.onSurfaceVariant)
    val goal = TrainingAdaptation.SESSIONS_FOR_PROGRESS
    // The count is shown as it is against the goal, so a value above the goal prints as, say, "14
    // / 12".
    Text(t(lang, "Einheiten in 28 Tagen: $sessionsLast28Days / $goal", "Sessions in 28 days: $sessionsLast28Days / $goal", "Занятий за 28 дней: $sessionsLast28Days / $goal"))
    // A missing measurement prints as a dash. Tandem seconds are rounded to whole seconds by
    // "%.0f", so 12.6 shows as "13 s". Pain and the stopped mark are only added when pain is
    // present or stopped is true.
    history.forEach { snapshot ->
        Text(
            "${dateText(snapshot.epochDay)} · " + t(lang, "Aufstehen", "Chair stands", "Вставания") + " ${snapshot.chairStand30s ?: "–"} · " +
                t(lang, "Wand-Liegestütze", "Wall push-ups", "Отжимания от стены") + " ${snapshot.wallPushUps ?: "–"} · " +
                t(lang, "Tandemstand", "Tandem stand", "Тандемная стойка") + " ${snapshot.tandemSeconds?.let { "%.0f s".format(it) } ?: "–"}" +
                (snapshot.pain0to10?.let { " · " + t(lang, "Schmerz", "Pain", "Боль") + " $it/10" } ?: "") +
                (if (snapshot.stopped) " · " + t(lang, "abgebrochen", "stopped", "прерван") else ""),
            style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant,
        )
    }
    // The button only calls onStartTest; the check itself runs wherever the caller sends it.
    Button(onClick = onStartTest, modifier = Modifier.fillMaxWidth()) {
        Text(t(lang, "Bewegungstest starten", "Start the movement check", "Начать тест"))
    }
}

@Composable
internal fun favoriteContent(lang: String, scheme: ColorScheme) {
    Text(
        t(lang,
            "Regelmäßige, ruhige Bewegung erhält Kraft, Gleichgewicht und Selbstständigkeit. Lieber oft und schmerzfrei als selten und zu viel.",
            "Regular, calm movement keeps strength, balance and independence. Better often and pain-free than rarely and too much.",
            "Регулярное спокойное движение сохраняет силу, равновесие и самостоятельность. Лучше часто и без боли, чем редко и слишком много."),
        color = scheme.onSurfaceVariant,
    )
}
