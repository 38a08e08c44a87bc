/*
 * Builds the complaint editor of the adaptation section. It shows one row per body area with a
 * switch, and each active area also gets a 1–10 severity slider, a band label and a note field.
 * Edits go straight into the shared severities and notes maps, keyed by area name, where 0 or a
 * missing key means the area is off. The edited list and the unsaved flag come from the caller.
 * Only the save button hands that list on through onSaveComplaints.
 */
package com.zalleto.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zalleto.shared.training.BodyArea
import com.zalleto.shared.training.Complaint
import com.zalleto.shared.training.ComplaintBand
import kotlin.math.roundToInt

/**
 * The caller owns severities and notes. Each write assigns a new map, so Compose sees a changed
 * state value and recomposes.
 */
internal class AdaptationSectionContent(
    private val lang: String,
    private val scheme: ColorScheme,
    private val edited: List<Complaint>,
    private val onSaveComplaints: (List<Complaint>) -> Unit,
    private val unsaved: Boolean,
    private val severities: MutableState<Map<String, Int>>,
    private val notes: MutableState<Map<String, String>>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(
            t(
                lang,
                "Wählen Sie, wo es zwickt, und stellen Sie die Stärke ein. Der Plan wird sofort angepasst.",
                "Choose where it hurts and set how strong it is. The plan is adapted straight away.",
                "Отметьте, что беспокоит, и укажите силу. План будет скорректирован сразу.",
            ),
            color = scheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        BodyArea.entries.forEach { area ->
            val severity = severities.value[area.name] ?: 0
            Row(modifier = Modifier, verticalAlignment = Alignment.CenterVertically) {
                // Switching on sets a starting severity of 4. Switching off writes 0 instead of
                // removing the key, and the area's note stays in the notes map.
                Switch(
                    checked = severity > 0,
                    onCheckedChange = { on ->
                        severities.value = severities.value + (area.name to if (on) 4 else 0)
                    },
                )
                Spacer(Modifier.width(10.dp))
                Text(bodyAreaName(area, lang), modifier = Modifier.weight(1f), fontWeight = if (severity > 0) FontWeight.Bold else FontWeight.Normal)
                if (severity > 0) {
                    Text("$severity / 10", color = scheme.primary, fontWeight = FontWeight.Bold)
                }
            }
            if (severity > 0) {
                // With steps = 8 over 1..10 there are ten stops, one per integer. Rounding and
                // clamping still keep the stored value whole and in range, so 6.6 becomes 7.
                Slider(
                    value = severity.toFloat(),
                    onValueChange = { newValue ->
                        severities.value = severities.value + (area.name to newValue.roundToInt().coerceIn(1, 10))
                    },
                    steps = 8,
                    valueRange = 1f..10f,
                )
                // The band label reads from a Complaint built from the live severity, so it
                // follows the slider before saving. Severity 7 or more is shown in the error
                // colour.
                Text(
                    bandName(Complaint(area, severity).band, lang),
                    color = if (severity >= 7) scheme.error else scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Input is cut to its first 200 characters on every change, so a longer paste is
                // truncated rather than refused.
                OutlinedTextField(
                    value = notes.value[area.name] ?: "",
                    onValueChange = { text -> notes.value = notes.value + (area.name to text.take(200)) },
                    modifier = Modifier.fillMaxWidth(),
                    label = AdaptationNoteLabel(lang),
                    maxLines = 3,
                )
            }
        }
        // The doctor warning checks the edited list, not the live maps.
        if (edited.any { it.band == ComplaintBand.STRONG }) {
            Text(
                t(
                    lang,
                    "Starke, neue oder anhaltende Beschwerden bitte ärztlich abklären lassen. Die App ersetzt keine Untersuchung.",
                    "Please have strong, new or lasting complaints checked by a doctor. The app does not replace an examination.",
                    "При сильных, новых или длительных жалобах обратитесь к врачу. Приложение не заменяет осмотр.",
                ),
                color = scheme.error,
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.Bold,
            )
        }
        // The button is enabled only while unsaved is true, and it passes edited on unchanged.
        Button(onClick = { onSaveComplaints(edited) }, modifier = Modifier.fillMaxWidth(), enabled = unsaved, content = { AdaptationButtonLabel(unsaved, lang)(this) })
    }
}
