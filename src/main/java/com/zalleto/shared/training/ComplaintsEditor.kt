/*
 * Provides a Compose editor for complaints by body area, plus localized labels for areas and
 * severity bands. Every label goes through pick, which returns German for "DE", English for "EN"
 * and Russian for any other code. ComplaintsEditor draws one block per BodyArea from the list it
 * is given. Each switch, slider or note edit builds a new list with update and passes it to
 * onChange, so the caller must store that list and pass it back before the UI changes. update
 * keeps one entry per area, sorted in BodyArea order, with severity clamped to 1–10.
 */
package com.zalleto.shared.training

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/** Локализованные названия зон тела для UI. */
fun bodyAreaLabel(area: BodyArea, lang: String): String = when (area) {
    // This when is an expression over every BodyArea value, so a new area needs a label here or
    // the function no longer compiles.
    BodyArea.KNEE        -> lang.pick("Knie", "Knee", "Колено")
    BodyArea.HIP         -> lang.pick("Hüfte", "Hip", "Тазобедренный сустав")
    BodyArea.LOWER_BACK  -> lang.pick("Unterer Rücken", "Lower back", "Поясница")
    BodyArea.SHOULDER    -> lang.pick("Schulter", "Shoulder", "Плечо")
    BodyArea.WRIST       -> lang.pick("Handgelenk", "Wrist", "Запястье")
    BodyArea.NECK        -> lang.pick("Nacken", "Neck", "Шея")
    BodyArea.ANKLE       -> lang.pick("Sprunggelenk / Fuß", "Ankle / foot", "Голеностоп / стопа")
    BodyArea.BALANCE     -> lang.pick("Unsicherheit / Schwindel", "Unsteadiness / dizziness", "Неустойчивость / головокружение")
}

/**
 * The band comes from complaint.band and is computed outside this function; only its text is
 * chosen here.
 */
fun complaintBandLabel(band: ComplaintBand, lang: String): String = when (band) {
    ComplaintBand.MILD     -> lang.pick(
        "leicht · Übung bleibt, mit Vorsicht",
        "mild · exercise stays, with care",
        "слабо · упражнение остаётся, с осторожностью",
    )
    ComplaintBand.MODERATE -> lang.pick(
        "mittel · belastende Übungen werden entschärft",
        "moderate · loading exercises are eased",
        "умеренно · нагружающие упражнения облегчаются",
    )
    ComplaintBand.STRONG   -> lang.pick(
        "stark · belastende Übungen werden ersetzt",
        "strong · loading exercises are replaced",
        "сильно · нагружающие упражнения заменяются",
    )
}

// Wählt den Text nach Sprachcode: "DE", "EN", sonst Russisch.
private fun String.pick(de: String, en: String, ru: String): String = when (this) {
    "DE" -> de; "EN" -> en; else -> ru
}

/**
 * Editor: je Körperzone Schalter + Stärke (1–10) + optionale Notiz.
 *
 * [complaints] — der aktuelle Beschwerde-Zustand; [onChange] meldet jede
 * Änderung (Listen-Reihenfolge wie in [BodyArea]).
 */
@Composable
fun ComplaintsEditor(
    lang: String,
    complaints: List<Complaint>,
    onChange: (List<Complaint>) -> Unit,
    modifier: Modifier = Modifier,
) {
    val scheme = MaterialTheme.colorScheme

    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The loop runs over BodyArea.entries, not over the complaints list, so every area gets a
        // switch even when it has no complaint.
        for (area in BodyArea.entries) {
            // If the list holds duplicates for an area, only the first one is shown; the next
            // update removes all of them.
            val complaint = complaints.firstOrNull { it.area == area }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Switch(
                    checked = complaint != null,
                    onCheckedChange = { on ->
                        onChange(complaints.update(area, if (on) 4 else null))
                    },
                )
                Spacer(Modifier.width(10.dp))
                Text(
                    bodyAreaLabel(area, lang), modifier = Modifier.weight(1f),
                    fontWeight = if (complaint != null) FontWeight.Bold else FontWeight.Normal,
                )
                if (complaint != null) {
                    Text("${complaint.severity} / 10",
                        color = scheme.primary, fontWeight = FontWeight.Bold)
                }
            }
            if (complaint != null) {
                // With steps = 8, the range 1 to 10 has ten stops, one per whole number.
                // roundToInt snaps the value while dragging, so 6.6 is stored as 7.
                Slider(
                    value = complaint.severity.toFloat(),
                    onValueChange = { onChange(complaints.update(area, it.roundToInt())) },
                    valueRange = 1f..10f,
                    steps = 8,
                )
                Text(
                    complaintBandLabel(complaint.band, lang),
                    color = if (complaint.band == ComplaintBand.STRONG) scheme.error
                            else scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                OutlinedTextField(
                    value = complaint.note, onValueChange = {
                        onChange(complaints.update(area, complaint.severity, note = it.take(200)))
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(lang.pick(
                        "Notiz (z. B. nach langem Sitzen)",
                        "Note (e.g. after sitting for long)",
                        "Заметка (например, после долгого сидения)",
                    )) },
                    maxLines = 3,
                )
            }
        }
        // The warning is shown when at least one complaint is in the STRONG band.
        if (complaints.any { it.band == ComplaintBand.STRONG }) {
            Text(
                lang.pick(
                    "Starke, neue oder anhaltende Beschwerden bitte ärztlich abklären lassen. Die App ersetzt keine Untersuchung.",
                    "Please have strong, new or lasting complaints checked by a doctor. The app does not replace an examination.",
                    "При сильных, новых или длительных жалобах обратитесь к врачу. Приложение не заменяет осмотр.",
                ),
                color = scheme.error, style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

// Ersetzt oder entfernt (severity == null) den Eintrag für [area]; Reihenfolge wie in [BodyArea].
private fun List<Complaint>.update(
    area: BodyArea, severity: Int?, note: String? = null,
): List<Complaint> {
    // The old entry is read before it is filtered out, so its note can be carried over.
    val existing = firstOrNull { it.area == area }
    val rest = filterNot { it.area == area }
    // A null severity leaves the area out of the list, which removes the complaint.
    val next = if (severity == null) rest
               else rest + Complaint(area, severity.coerceIn(1, 10), note ?: existing?.note.orEmpty())
    // The list is rebuilt in BodyArea order with at most one entry per area, whatever order the
    // edits were made in.
    return BodyArea.entries.mapNotNull { a -> next.firstOrNull { it.area == a } }
}
