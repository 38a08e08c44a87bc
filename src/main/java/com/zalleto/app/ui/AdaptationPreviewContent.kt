/*
 * Shows today's adapted training plan as one row per move in the preview, with a name, an optional
 * reason line and a duration. It also shows a notice when the preview holds fewer moves than the
 * plan. The class is built with the planned moves, the adapted preview, the colours and a name
 * lookup, and calling it draws everything. Nothing is stored between calls, so each recomposition
 * redraws from the values passed to the constructor.
 */
package com.zalleto.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zalleto.shared.training.AdaptedMove
import com.zalleto.shared.training.MoveChange
import com.zalleto.shared.training.PlannedMove

/**
 * todayMoves is only used for its size and emptiness; every row is drawn from preview, and
 * moveName turns a move's type key into the text shown.
 */
internal class AdaptationPreviewContent(
    private val todayMoves: List<PlannedMove>,
    private val lang: String,
    private val preview: List<AdaptedMove>,
    private val scheme: ColorScheme,
    private val moveName: (String) -> String,
) {
    @Composable
    operator fun invoke(sectionScope: ColumnScope) {
        // This does not return early, so if the plan is empty but the preview is not, the preview
        // rows are still drawn below this message.
        if (todayMoves.isEmpty()) {
            Text(t(lang, "Für heute ist keine Einheit geplant.", "No session is planned for today.", "На сегодня занятий не запланировано."))
        }
        // Moves without a free replacement are missing from the preview
        val dropped = todayMoves.size - preview.size
        // Rows follow the preview's own order, not the order of todayMoves.
        preview.forEach { move ->
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The weighted column takes the width left over, which keeps the time pinned to
                // the right edge of each row.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    // Bold marks any move the adaptation touched, and unchanged moves stay in
                    // normal weight.
                    Text(moveName(move.type), fontWeight = if (move.change == MoveChange.NONE) FontWeight.Normal else FontWeight.Bold)
                    // When no body area is given, the label still ends with the separator followed
                    // by nothing.
                    val area = move.because?.let { bodyAreaName(it, lang) } ?: ""
                    // The colour sets the kind of change apart: replacements and shortened moves
                    // use the primary colour, and caution uses the muted onSurfaceVariant.
                    when (move.change) {
                        // The Russian wording puts the replaced move's name in guillemets, and the
                        // German and English wordings leave it bare.
                        MoveChange.REPLACED -> Text(t(lang,
                            "statt ${moveName(move.replaces ?: "")} · $area",
                            "instead of ${moveName(move.replaces ?: "")} · $area",
                            "вместо «${moveName(move.replaces ?: "")}» · $area"),
                            style = MaterialTheme.typography.bodySmall, color = scheme.primary)
                        MoveChange.SHORTENED -> Text(t(lang,
                            "verkürzt · $area", "shortened · $area", "сокращено · $area"),
                            style = MaterialTheme.typography.bodySmall, color = scheme.primary)
                        // A caution keeps the move in the plan but asks for a smaller range, so it
                        // is coloured like the time rather than like a change.
                        MoveChange.CAUTION -> Text(t(lang,
                            "kleiner Bewegungsumfang, bei Schmerz stoppen · $area",
                            "small range, stop if it hurts · $area",
                            "небольшая амплитуда, при боли остановиться · $area"),
                            style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
                        // Unchanged moves get no second line.
                        MoveChange.NONE -> Unit
                    }
                }
                // Minutes and zero-padded seconds, e.g. 95 seconds shows as "1:35" and 600 as
                // "10:00".
                Text("%d:%02d".format(move.seconds / 60, move.seconds % 60),
                    color = scheme.onSurfaceVariant)
            }
        }
        // The count is only shown when positive, so a preview as long as or longer than the plan
        // shows no notice. With no moves planned, the count is zero or negative, so only the
        // empty-day message appears.
        if (dropped > 0) {
            // The count goes straight into the text, so the German and English wordings use "(en)"
            // and "(s)" to cover both one and many.
            Text(t(lang,
                "$dropped Übung(en) entfallen heute, weil kein passender Ersatz frei ist.",
                "$dropped exercise(s) are left out today because no suitable replacement is free.",
                "Сегодня исключено упражнений: $dropped — нет подходящей замены."),
                style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
        }
    }
}
