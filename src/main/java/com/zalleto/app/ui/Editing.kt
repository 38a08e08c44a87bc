package com.zalleto.app.ui

import com.zalleto.app.data.nutrition.DiaryEntry
import com.zalleto.app.data.nutrition.EntryOrigin
import com.zalleto.app.data.nutrition.Meal
import com.zalleto.app.data.nutrition.OfflineFood

/**
 * Der Arbeitsauftrag des Eintrag-Editors.
 */
sealed interface Editing {
    /** Ein neuer Eintrag für ein Lebensmittel. */
    data class NewEntry(
        val food: OfflineFood,
        val meal: Meal,
        val origin: EntryOrigin,
        /** Ein optionaler Eintrag als Startwert. */
        val start: DiaryEntry? = null,
    ) : Editing

    /** Ein bestehender Eintrag, der (wieder) angepasst wird. */
    data class Existing(val entry: DiaryEntry) : Editing

    /** Die Auswahl für eine Mahlzeit. */
    data class Choose(val meal: Meal) : Editing

    /** Ein neues Produkt zum gescannten Strichcode anlegen. */
    data class CreateProduct(val barcode: String, val meal: Meal) : Editing
}
