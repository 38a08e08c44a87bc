package com.zalleto.app.data.nutrition

/**
 * Summed nutrition plus the per-key completeness the UI needs to show honest macro totals.
 *
 * Build with [NutritionTotals.of]. A sum is "complete" for a key only when every summed entry
 * *defined* that key; otherwise it is a partial sum, so an unknown value never shows as a
 * real zero.
 */
data class NutritionTotals(
    /** Summed value per key, over the entries that defined it. */
    val values: Map<String, Double>,
    /** Number of summed entries. */
    val entryCount: Int,
    private val knownIn: Map<String, Int>,
) {
    fun get(key: String): Double = values[key] ?: 0.0

    /**
     * This requires at least one entry, so EMPTY is never complete and total() shows "–".
     */
    fun isComplete(key: String): Boolean = entryCount > 0 && (knownIn[key] ?: 0) == entryCount

    fun isPartial(key: String): Boolean {
        val known = knownIn[key] ?: 0
        // At least one entry, but not every entry, defined the key.
        return known in 1 until entryCount
    }

    companion object {
        val EMPTY = NutritionTotals(emptyMap(), 0, emptyMap())

        fun of(entries: Collection<DiaryEntry>): NutritionTotals {
            val sums = mutableMapOf<String, Double>()
            val known = mutableMapOf<String, Int>()
            for (entry in entries) {
                for ((key, value) in entry.values) {
                    sums[key] = (sums[key] ?: 0.0) + value
                    // A key present with value 0 still counts as known.
                    known[key] = (known[key] ?: 0) + 1
                }
            }
            // Entries with no values still count here, which turns otherwise complete keys
            // partial.
            return NutritionTotals(sums, entries.size, known)
        }
    }
}
