/*
 * Builds the training-adaptation screen with three-language text chosen by a language code.
 * AdaptationPage keeps the user's per-area complaint severities and notes in saveable state,
 * seeded from the saved complaint list. On every recomposition it rebuilds a complaint list from
 * that state and compares it with the saved one to decide whether changes are unsaved. The rebuilt
 * list also feeds TrainingAdaptation.adapt, so the preview shows today's moves under settings that
 * are not yet saved. SectionCard frames each section as a titled card, and TwoPane receives the
 * sections split into two groups.
 */
package com.zalleto.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.FactCheck
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Healing
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.zalleto.shared.layout.TwoPane
import com.zalleto.shared.training.BodyArea
import com.zalleto.shared.training.Complaint
import com.zalleto.shared.training.ComplaintBand
import com.zalleto.shared.training.LevelReason
import com.zalleto.shared.training.PlannedMove
import com.zalleto.shared.training.TestSnapshot
import com.zalleto.shared.training.TrainingAdaptation

import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Returns de for "DE", en for "EN" and the Russian text for every other code, so an empty, unknown
 * or lowercase code such as "de" falls through to Russian.
 */
internal fun t(lang: String, de: String, en: String, ru: String): String =
    when (lang) { "DE" -> de; "EN" -> en; else -> ru }

/**
 * The when has no else branch, so as an expression it must cover every BodyArea entry, and a new
 * entry will not compile until it gets a label here.
 */
fun bodyAreaName(area: BodyArea, lang: String): String = when (area) {
    BodyArea.KNEE -> t(lang, "Knie", "Knee", "Колено")
    BodyArea.HIP -> t(lang, "Hüfte", "Hip", "Тазобедренный сустав")
    BodyArea.LOWER_BACK -> t(lang, "Unterer Rücken", "Lower back", "Поясница")
    BodyArea.SHOULDER -> t(lang, "Schulter", "Shoulder", "Плечо")
    BodyArea.WRIST -> t(lang, "Handgelenk", "Wrist", "Запястье")
    BodyArea.NECK -> t(lang, "Nacken", "Neck", "Шея")
    BodyArea.ANKLE -> t(lang, "Sprunggelenk / Fuß", "Ankle / foot", "Голеностоп / стопа")
    BodyArea.BALANCE -> t(lang, "Unsicherheit / Schwindel", "Unsteadiness / dizziness", "Неустойчивость / головокружение")
}

/**
 * Each band label names the level and then states in short what that level means for exercises, as
 * the text shows it to the user.
 */
internal fun bandName(band: ComplaintBand, lang: String): String = when (band) {
    ComplaintBand.MILD -> t(lang, "leicht · Übung bleibt, mit Vorsicht", "mild · exercise stays, with care", "слабо · упражнение остаётся, с осторожностью")
    ComplaintBand.MODERATE -> t(lang, "mittel · belastende Übungen werden ersetzt", "moderate · loading exercises are replaced", "умеренно · нагружающие упражнения заменяются")
    ComplaintBand.STRONG -> t(lang, "stark · ersetzt, keine Steigerung", "strong · replaced, no progression", "сильно · замена, без повышения нагрузки")
}

/**
 * Turns the reason for the last level change into a full sentence. The NEEDS_REGULAR_TRAINING text
 * names the threshold of at least 8 sessions in 4 weeks.
 */
internal fun reasonText(reason: LevelReason, lang: String): String = when (reason) {
    LevelReason.FIRST_TEST -> t(lang, "Startstufe aus dem ersten Bewegungstest.", "Starting level from the first movement check.", "Стартовый уровень по первому тесту.")
    LevelReason.IMPROVED -> t(lang, "Der Test zeigt Fortschritt und Sie haben regelmäßig trainiert: Die Übungszeit steigt.", "The check shows progress and you trained regularly: exercise time goes up.", "Тест показал прогресс при регулярных занятиях: время упражнений увеличено.")
    LevelReason.STEADY -> t(lang, "Die Werte sind stabil. Die Stufe bleibt.", "The results are steady. The level stays.", "Результаты стабильны. Уровень сохраняется.")
    LevelReason.DECLINED -> t(lang, "Die Werte sind gesunken. Die Übungszeit wird etwas reduziert.", "The results dropped. Exercise time is reduced a little.", "Результаты снизились. Время упражнений немного уменьшено.")
    LevelReason.PAIN_OR_STOP -> t(lang, "Schmerz oder Abbruch im Test: Die Übungszeit wird reduziert.", "Pain or a stopped check: exercise time is reduced.", "Боль или прерванный тест: время упражнений уменьшено.")
    LevelReason.NEEDS_REGULAR_TRAINING -> t(lang, "Die Werte sind besser, aber für eine Steigerung fehlen noch Einheiten (mindestens 8 in 4 Wochen).", "The results improved, but more sessions are needed before the load goes up (at least 8 in 4 weeks).", "Результаты лучше, но для повышения нагрузки нужно больше занятий (не менее 8 за 4 недели).")
    LevelReason.HELD_BY_COMPLAINT -> t(lang, "Die Werte sind besser. Wegen starker Beschwerden wird noch nicht gesteigert.", "The results improved. Because of a strong complaint the load is not raised yet.", "Результаты лучше. Из-за сильных жалоб нагрузка пока не повышается.")
}

/**
 * Formats a day count from 1970-01-01 as day.month.year. For example, epoch day 0 gives
 * "01.01.1970" and 19000 gives "09.01.2022".
 */
internal fun dateText(epochDay: Long): String =
    LocalDate.ofEpochDay(epochDay).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))

@Composable
fun AdaptationPage(
    lang: String,
    pad: PaddingValues,
    level: Int,
    lastReason: LevelReason?,
    history: List<TestSnapshot>,
    todayEpochDay: Long,
    sessionsLast28Days: Int,
    complaints: List<Complaint>,
    todayMoves: List<PlannedMove>,
    dayFactor: Double,
    walkFactor: Double,
    healthCard: @Composable () -> Unit,
    moveName: (String) -> String,
    onSaveComplaints: (List<Complaint>) -> Unit,
    onStartTest: () -> Unit,
    onBack: () -> Unit
) {
    // Keyed on complaints, so a new saved list passed in resets the editor, while user edits
    // survive recomposition and configuration changes. Keys are area names, and an area without a
    // complaint starts at 0. If an area appears twice, firstOrNull takes the first entry.
    val severities = rememberSaveable(complaints) {
        mutableStateOf(BodyArea.entries.associate { area ->
            area.name to (complaints.firstOrNull { it.area == area }?.severity ?: 0)
        })
    }
    // Notes use the same keys, and an empty string stands for an area without a complaint.
    val notes = rememberSaveable(complaints) {
        mutableStateOf(BodyArea.entries.associate { area ->
            area.name to (complaints.firstOrNull { it.area == area }?.note ?: "")
        })
    }
    // Rebuilt on each recomposition in BodyArea order. Areas at severity 0 or below are dropped,
    // and notes are trimmed. For example, KNEE at 2 with note " stairs " becomes Complaint(KNEE,
    // 2, "stairs"), while a note on an area at 0 is discarded.
    val edited = BodyArea.entries.mapNotNull { area ->
        val severity = severities.value[area.name] ?: 0
        if (severity > 0) Complaint(area, severity, notes.value[area.name].orEmpty().trim()) else null
    }
    // List equality compares element by element in order. It reads as unchanged only when
    // complaints holds equal entries in the same BodyArea order.
    val unsaved = edited != complaints
    // The preview uses the edited, unsaved complaints together with the caller's level and day and
    // walk factors, so it changes as soon as a severity is changed.
    val preview = TrainingAdaptation.adapt(todayMoves, level, edited, dayFactor, walkFactor)
    // The head of history is taken as the latest test, so the list is read newest-first. An empty
    // history gives null, which is passed on as a missing test day.
    val lastTest = history.firstOrNull()
    val daysLeft = TrainingAdaptation.daysUntilRetest(lastTest?.epochDay, todayEpochDay)
    val scheme = MaterialTheme.colorScheme
    // The outer padding pad is applied before verticalScroll, so it stays fixed. The inner 16 dp
    // padding comes after the scroll, so it scrolls with the content.
    Column(
        Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.Default.ArrowBack, contentDescription = t(lang, "Zurück", "Back", "Назад"))
            }
            Column(Modifier.weight(1f)) {
                Text(
                    t(lang, "Training anpassen", "Adapt training", "Настройка тренировок"),
                    style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold
                )
                Text(t(lang, "Fortschritt, Test alle 4 Wochen und Beschwerden", "Progress, check every 4 weeks and complaints", "Прогресс, тест каждые 4 недели и жалобы"), color = scheme.onSurfaceVariant)
            }
        }

        // The first group covers level, retest and the health card supplied by the caller. The
        // second covers complaint editing, the live preview and closing advice.
        TwoPane(
            first = {
                SectionCard(Icons.Default.TrendingUp, t(lang, "Trainingsstufe", "Training level", "Уровень тренировок")) {
                    levelContent(lang, level, scheme, lastReason)
                }
                SectionCard(Icons.Default.FactCheck, t(lang, "Bewegungstest alle 4 Wochen", "Movement check every 4 weeks", "Тест каждые 4 недели")) {
                    testContent(lastTest, lang, daysLeft, sessionsLast28Days, scheme, history, onStartTest)
                }
                healthCard()
            },
            second = {
                SectionCard(Icons.Default.Healing, t(lang, "Beschwerden", "Complaints", "Жалобы")) {
                    // Receives the state holders, so edits made there change severities and notes
                    // and trigger the recomputation above. The returned value is invoked with this
                    // card's ColumnScope as its receiver.
                    AdaptationSectionContent(lang, scheme, edited, onSaveComplaints, unsaved, severities, notes)(this)
                }
                SectionCard(Icons.Default.FactCheck, t(lang, "Heutiges Training mit diesen Angaben", "Today's session with these settings", "Сегодняшняя тренировка с этими настройками")) {
                    // Gets the unchanged todayMoves together with the adapted preview and
                    // moveName, so both can be shown from the original and adapted plans.
                    AdaptationPreviewContent(todayMoves, lang, preview, scheme, moveName)(this)
                }
                SectionCard(Icons.Default.Favorite, t(lang, "Für viele aktive Jahre", "For many active years", "Для долгих активных лет")) {
                    favoriteContent(lang, scheme)
                }
            }
        )
    }
}

/**
 * Wraps content in an 18 dp rounded card on the surface color. When icon is null, the header row
 * shows only the title.
 */
@Composable
internal fun SectionCard(icon: ImageVector?, title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The icon gets no content description because the title text next to it already
                // labels the section for accessibility.
                if (icon != null) Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            }
            // Runs in the Column's scope, so callers can place children with ColumnScope modifiers
            // and get the 9 dp spacing below the header.
            content()
        }
    }
}
