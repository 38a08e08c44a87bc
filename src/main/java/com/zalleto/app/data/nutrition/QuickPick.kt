package com.zalleto.app.data.nutrition

/**
 * Ein Vorschlag aus den letzten Malen: das Essen mit seinem letzten Eintrag.
 */
data class QuickPick(
    val foodId: String,
    val name: String,
    val brand: String?,
    val lastEntry: DiaryEntry,
    /** Wie oft genau dieses hier vorkommt. */
    val times: Int,
)
