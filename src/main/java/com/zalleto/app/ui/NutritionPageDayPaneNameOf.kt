package com.zalleto.app.ui

import androidx.compose.runtime.MutableState
import com.zalleto.app.data.nutrition.DiaryEntry
import com.zalleto.app.data.nutrition.FoodCatalog

/**
 * Reads catalogState on each call, so entry names follow whichever catalog is loaded at that
 * moment.
 */
private class NutritionPageDayPaneNameOf(
    private val catalogState: MutableState<FoodCatalog?>,
    private val lang: String,
) : (DiaryEntry) -> String {
    override fun invoke(entry: DiaryEntry): String {
        return nutritionPageNameOf(catalogState, lang, entry)
    }
}

/** The day pane's entry names in [lang], following the catalog once it has loaded. */
internal fun dayPaneNameOf(catalog: MutableState<FoodCatalog?>, lang: String): (DiaryEntry) -> String =
    NutritionPageDayPaneNameOf(catalog, lang)
