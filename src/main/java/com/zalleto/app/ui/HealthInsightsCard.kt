/*
 * Renders the Health Connect card from two inputs supplied by the caller: a connection state and
 * an optional analysis. The state picks a status message and, for NOT_CONNECTED or PARTIAL, a
 * button that hands control back through onConnect. When present and the state allows it, the
 * analysis becomes a readiness heading, one row per available metric and a bullet list of
 * findings. All visible text goes through h with the caller's lang, while hours and findingText
 * turn raw minutes and HealthFinding values into display strings. The card keeps no state of its
 * own; busy and the two callbacks are its only links back to the caller.
 */
package com.zalleto.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MonitorHeart
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zalleto.app.data.HealthConnectState
import com.zalleto.app.domain.HealthAnalysis
import com.zalleto.app.domain.HealthFinding
import com.zalleto.app.domain.Readiness
import kotlin.math.roundToInt

/** Wählt den Text zur Sprache: "DE", "EN", sonst Russisch. */
internal fun h(lang: String, de: String, en: String, ru: String): String = t(lang, de, en, ru)

/**
 * Formats a minute count as hours and zero-padded minutes using integer division and remainder, so
 * 425 becomes 7:05 and 60 becomes 1:00; callers add the unit suffix themselves.
 */
private fun hours(minutes: Int): String = "%d:%02d".format(
    minutes / 60, minutes % 60)

/**
 * Maps each finding to a fixed sentence in the chosen language. The when is used as an expression
 * without an else branch, so a HealthFinding value without a branch here does not compile.
 */
private fun findingText(finding: HealthFinding, lang: String): String = when (finding) {
    // The hour, step and minute limits in these texts are written into the wording only; nothing
    // in this function reads them from a value, so they have to be kept in line with the analysis
    // by hand.
    HealthFinding.VERY_SHORT_SLEEP ->
        h(lang,
            "Sehr kurze Nacht (unter 5 Stunden).",
            "Very short night (under 5 hours).",
            "Очень короткий сон (меньше 5 часов).")
    HealthFinding.SHORT_SLEEP ->
        h(lang,
            "Kurze Nacht (unter 6 Stunden).",
            "Short night (under 6 hours).",
            "Короткий сон (меньше 6 часов).")
    HealthFinding.GOOD_SLEEP ->
        h(lang,
            "Ausreichend geschlafen (mindestens 7 Stunden).",
            "Enough sleep (at least 7 hours).",
            "Сон достаточный (не менее 7 часов).")
    HealthFinding.HRV_WELL_BELOW_USUAL ->
        h(lang,
            "Herzfrequenzvariabilität deutlich unter Ihrem üblichen Wert.",
            "Heart rate variability well below your usual value.",
            "Вариабельность сердечного ритма заметно ниже вашей обычной.")
    HealthFinding.HRV_BELOW_USUAL ->
        h(lang,
            "Herzfrequenzvariabilität etwas unter Ihrem üblichen Wert.",
            "Heart rate variability a little below your usual value.",
            "Вариабельность сердечного ритма немного ниже обычной.")
    HealthFinding.RESTING_HR_WELL_ABOVE_USUAL ->
        h(lang,
            "Ruhepuls deutlich höher als bei Ihnen üblich.",
            "Resting heart rate clearly higher than usual for you.",
            "Пульс покоя заметно выше обычного для вас.")
    HealthFinding.RESTING_HR_ABOVE_USUAL ->
        h(lang,
            "Ruhepuls etwas höher als bei Ihnen üblich.",
            "Resting heart rate a little higher than usual for you.",
            "Пульс покоя немного выше обычного.")
    HealthFinding.LOW_STEPS ->
        h(lang,
            "Wenig Schritte in den letzten 7 Tagen (unter 5000 pro Tag).",
            "Few steps over the last 7 days (under 5000 a day).",
            "Мало шагов за последние 7 дней (меньше 5000 в день).")
    HealthFinding.STEPS_ON_TARGET ->
        h(lang,
            "Schrittziel erreicht (mindestens 7000 pro Tag).",
            "Step target reached (at least 7000 a day).",
            "Цель по шагам достигнута (не менее 7000 в день).")
    HealthFinding.ACTIVE_MINUTES_BELOW_GOAL ->
        h(lang,
            "Aufgezeichnete Bewegung unter 150 Minuten pro Woche.",
            "Recorded activity below 150 minutes a week.",
            "Записанная активность меньше 150 минут в неделю.")
    HealthFinding.ACTIVE_MINUTES_ON_GOAL ->
        h(lang,
            "Wochenziel von 150 Minuten Bewegung erreicht.",
            "Weekly goal of 150 minutes of activity reached.",
            "Недельная цель в 150 минут активности достигнута.")
}

/**
 * Health-Connect-Karte: Verbindungsstatus, Tagesentscheidung,
 * Einzelwerte und Befunde.
 */
@Composable
fun HealthInsightsCard(
    lang: String,
    state: HealthConnectState?, analysis: HealthAnalysis?,
    busy: Boolean,
    onConnect: () -> Unit, onRefresh: () -> Unit,
) {
    // Read once so the card, the status texts and the readiness heading all take their colours
    // from the same theme scheme.
    val scheme = MaterialTheme.colorScheme
    // Card container on the surface colour with 18 dp corners; everything else is laid out inside
    // it.
    Card(
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = scheme.surface),
    ) {
        // One column with 8 dp between all children, so optional rows that are left out leave no
        // gap behind.
        Column(
            Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The icon passes null as its content description, so accessibility services skip
                // it and the title text that follows is what they announce.
                Icon(Icons.Default.MonitorHeart, null, tint = scheme.primary)
                Text(
                    "Health Connect",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
            }
            // The progress bar only signals work in progress; the same busy flag also disables the
            // refresh button further down.
            if (busy) LinearProgressIndicator(Modifier.fillMaxWidth())

            // The state is mapped to a status line. Null is treated as a check that has not
            // finished yet, not as a failure.
            when (state) {
                null -> Text(
                    h(lang, "Verbindung wird geprüft …",
                        "Checking the connection …",
                        "Проверка подключения…"),
                    color = scheme.onSurfaceVariant,
                )
                // UNAVAILABLE and NEEDS_UPDATE show only a message and no button, and the analysis
                // block below is also left out for both.
                HealthConnectState.UNAVAILABLE -> Text(
                    h(lang,
                        "Health Connect ist auf diesem Gerät nicht verfügbar.",
                        "Health Connect is not available on this device.",
                        "Health Connect недоступен на этом устройстве."),
                    color = scheme.onSurfaceVariant,
                )
                HealthConnectState.NEEDS_UPDATE -> Text(
                    h(lang,
                        "Health Connect muss zuerst installiert oder aktualisiert werden (Play Store).",
                        "Health Connect has to be installed or updated first (Play Store).",
                        "Сначала установите или обновите Health Connect (Play Маркет)."),
                    color = scheme.onSurfaceVariant,
                )
                // Both states share the permission button, because in each case more access can
                // still be granted. Only the text above the button differs.
                HealthConnectState.NOT_CONNECTED, HealthConnectState.PARTIAL -> {
                    Text(
                        if (state == HealthConnectState.PARTIAL) h(lang,
                            "Nur ein Teil der Daten ist freigegeben. Ausgewertet wird, was erlaubt ist.",
                            "Only part of the data is shared. What is allowed gets analysed.",
                            "Разрешена только часть данных. Анализируется то, что доступно.")
                        else h(lang,
                            "Noch nicht verbunden. Mit Ihrer Erlaubnis liest die App Schritte, Schlaf, Puls, Herzfrequenzvariabilität und Trainingszeiten – nur lesend, nur auf diesem Gerät.",
                            "Not connected yet. With your permission the app reads steps, sleep, heart rate, heart rate variability and exercise time – read-only, on this device only.",
                            "Ещё не подключено. С вашего разрешения приложение читает шаги, сон, пульс, вариабельность ритма и время тренировок — только чтение, только на этом устройстве."),
                        color = scheme.onSurfaceVariant,
                    )
                    // The button only calls onConnect; asking for permissions and any later change
                    // of state are up to the caller.
                    Button(onClick = onConnect, modifier = Modifier.fillMaxWidth()) {
                        Text(h(lang, "Berechtigungen erteilen",
                            "Grant permissions", "Выдать разрешения"))
                    }
                }
                // A full connection needs no status line; the analysis block below carries the
                // content.
                HealthConnectState.CONNECTED -> {}
            }

            // Analysis content and the refresh button appear only for NOT_CONNECTED, PARTIAL or
            // CONNECTED. A null analysis therefore also hides the refresh button, even when the
            // state is connected.
            if (analysis != null
                && state != null
                && state != HealthConnectState.UNAVAILABLE
                && state != HealthConnectState.NEEDS_UPDATE) {
                // When no day carries data, only the empty-data notice is shown, in place of the
                // heading, metric rows, findings and disclaimer. The refresh button after this
                // branch is still shown.
                if (analysis.daysWithData == 0) {
                    Text(
                        h(lang,
                            "Health Connect enthält für die letzten 4 Wochen noch keine Daten. Eine Uhr, ein Band oder das Handy muss dort Daten ablegen.",
                            "Health Connect holds no data for the last 4 weeks yet. A watch, a band or the phone has to store data there.",
                            "В Health Connect пока нет данных за последние 4 недели. Их должны записывать часы, браслет или телефон."),
                        color = scheme.onSurfaceVariant,
                    )
                } else {
                    // Die Tagesentscheidung; der Untertext nennt, was sich
                    // für die heutige Einheit konkret ändert.
                    val (title, sub) = when (analysis.readiness) {
                        // Each branch builds a title and subtitle pair with to, which the
                        // destructuring above unpacks. The percentages appear here as text only;
                        // this card does not apply them to any session.
                        Readiness.LOW -> h(lang,
                            "Heute schonen", "Take it easy today",
                            "Сегодня побережите себя") to
                            h(lang,
                                "Übungszeit heute auf 70 %.",
                                "Exercise time today at 70 %.",
                                "Время упражнений сегодня — 70 %.")
                        // REDUCED maps to the milder 85 % wording, while LOW maps to 70 %.
                        Readiness.REDUCED -> h(lang,
                            "Heute etwas weniger", "A little less today",
                            "Сегодня немного меньше") to
                            h(lang,
                                "Übungszeit heute auf 85 %.",
                                "Exercise time today at 85 %.",
                                "Время упражнений сегодня — 85 %.")
                        // GOOD and NORMAL share the same subtitle and differ only in the title.
                        Readiness.GOOD -> h(lang,
                            "Gut erholt", "Well recovered",
                            "Хорошее восстановление") to
                            h(lang,
                                "Training wie geplant.",
                                "Session as planned.", "Тренировка по плану.")
                        // NORMAL changes nothing for the session, like GOOD.
                        Readiness.NORMAL -> h(lang,
                            "Normal erholt", "Normally recovered",
                            "Обычное восстановление") to
                            h(lang,
                                "Training wie geplant.",
                                "Session as planned.", "Тренировка по плану.")
                        // UNKNOWN keeps the session as planned, and its subtitle names which kinds
                        // of data are missing.
                        Readiness.UNKNOWN -> h(lang,
                            "Erholung nicht beurteilbar",
                            "Recovery cannot be judged",
                            "Восстановление оценить нельзя") to
                            h(lang,
                                "Für heute fehlen Schlaf-, Puls- oder HRV-Daten. Training wie geplant.",
                                "Sleep, heart rate or HRV data are missing for today. Session as planned.",
                                "На сегодня нет данных о сне, пульсе или ВСР. Тренировка по плану.")
                    }
                    // Only LOW turns the heading to the error colour; every other readiness,
                    // including UNKNOWN, uses the primary colour.
                    Text(
                        title,
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                        color = if (analysis.readiness == Readiness.LOW) scheme.error
                            else scheme.primary,
                    )
                    // The subtitle is bold so the concrete change for today stands out from the
                    // metric rows.
                    Text(sub, fontWeight = FontWeight.Bold)
                    // The note appears only when walkFactor is strictly above 1.0, so a factor of
                    // exactly 1.0 hides it. The text speaks of a quarter, but the factor itself is
                    // not shown.
                    if (analysis.walkFactor > 1.0) {
                        Text(
                            h(lang,
                                "Wenig Schritte in dieser Woche: Geh-Einheiten werden um ein Viertel verlängert.",
                                "Few steps this week: walking parts are extended by a quarter.",
                                "На этой неделе мало шагов: ходьба удлиняется на четверть."),
                            fontWeight = FontWeight.Bold,
                        )
                    }

                    // Zeile aus Name und Wert; ohne Wert entfällt sie.
                    @Composable
                    fun statRow(name: String, value: String?) {
                        // A null value skips the whole row, so metrics without data take up no
                        // space.
                        if (value != null) Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // The name takes all free width through weight, which pushes the value
                            // to the right edge whatever its length.
                            Text(name, Modifier.weight(1f),
                                color = scheme.onSurfaceVariant)
                            // The value keeps its natural width and is semibold, so it stays
                            // readable next to a long name.
                            Text(value, fontWeight = FontWeight.SemiBold)
                        }
                    }
                    // Minutes pass through hours, so 425 minutes show as 7:05 h.
                    statRow(h(lang, "Schlaf letzte Nacht",
                        "Sleep last night", "Сон прошлой ночью"),
                        analysis.lastSleepMinutes?.let { "${hours(it)} h" })
                    // The seven-day average is formatted the same way as last night's sleep; a
                    // null average removes the row.
                    statRow(h(lang, "Schlaf, Schnitt 7 Tage",
                        "Sleep, 7-day average", "Сон, среднее за 7 дней"),
                        analysis.averageSleepMinutes7?.let { "${hours(it)} h" })
                    // Whether this row is shown depends only on hrvLatest. Both values are rounded
                    // to whole milliseconds, so 41.6 and 48.2 show as 42 / 48 ms.
                    statRow(h(lang, "HRV aktuell / üblich",
                        "HRV latest / usual", "ВСР сейчас / обычно"),
                        analysis.hrvLatest?.let {
                            "${it.roundToInt()} / ${analysis.hrvUsual?.roundToInt()} ms"
                        })
                    // The latest resting rate is printed as it is, and only the usual value is
                    // rounded; 58 and 61.4 show as 58 / 61.
                    statRow(h(lang, "Ruhepuls aktuell / üblich",
                        "Resting HR latest / usual", "Пульс покоя сейчас / обычно"),
                        analysis.restingLatest?.let {
                            "$it / ${analysis.restingUsual?.roundToInt()}"
                        })
                    // The average step count is printed without a unit or grouping, for example
                    // 6420.
                    statRow(h(lang, "Schritte pro Tag, 7 Tage",
                        "Steps a day, 7 days", "Шагов в день, 7 дней"),
                        analysis.averageSteps7?.let { "$it" })
                    // Active minutes over seven days get a min suffix, for example 95 min.
                    statRow(h(lang, "Bewegung, 7 Tage",
                        "Activity, 7 days", "Активность, 7 дней"),
                        analysis.activeMinutes7?.let { "$it min" })

                    // Befunde als einfache Aufzählung.
                    analysis.findings.forEach { finding ->
                        Text("• " + findingText(finding, lang), style = MaterialTheme.typography.bodySmall)
                    }
                    // The disclaimer is shown only when data exist, after the findings, in a small
                    // muted style.
                    Text(h(lang,
                        "Verglichen wird mit Ihren eigenen üblichen Werten der letzten 4 Wochen. Die Auswertung kann das Training nur verkürzen; gesteigert wird nur nach dem Bewegungstest. Keine medizinische Bewertung.",
                        "Values are compared with your own usual values of the last 4 weeks. The analysis can only shorten a session; load goes up only after the movement check. Not a medical assessment.",
                        "Сравнение идёт с вашими обычными значениями за последние 4 недели. Анализ может только сократить тренировку; нагрузка повышается только после теста. Это не медицинская оценка."),
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The refresh button is disabled while busy, so it cannot start another refresh
                // while one is already running.
                OutlinedButton(
                    onClick = onRefresh, enabled = !busy,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // The label goes through h like every other text on the card.
                    Text(h(lang, "Daten aktualisieren", "Refresh data",
                        "Обновить данные"))
                }
            }
        }
    }
}
