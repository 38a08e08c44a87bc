/*
 * Renders the save button's label, which asks to save and adapt the plan while edits are unsaved
 * and confirms saving otherwise.
 */
package com.zalleto.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class AdaptationButtonLabel(
    private val unsaved: Boolean,
    private val lang: String,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            if (unsaved) {
                // Each text is passed to t with lang as German, English and Russian strings, in
                // that order.
                t(
                    lang,
                    "Speichern und Plan anpassen",
                    "Save and adapt the plan",
                    "Сохранить и скорректировать план",
                )
            } else {
                t(
                    lang,
                    "Gespeichert",
                    "Saved",
                    "Сохранено",
                )
            },
        )
    }
}
