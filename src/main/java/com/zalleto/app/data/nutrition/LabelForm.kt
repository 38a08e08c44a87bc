package com.zalleto.app.data.nutrition

import kotlin.math.abs

/**
 * Per-100g nutrition-label draft model + validators.
 */
data class LabelForm(
    val barcode: String,
    val name: String = "",
    val brand: String = "",
    val kcal: String = "",
    val protein: String = "",
    val carbs: String = "",
    /** Sugars: a SUBSET of carbs, so it is capped by carbs (not 100 like the macros). */
    val sugars: String = "",
    val fat: String = "",
    /** Saturated fat: a SUBSET of fat, so it is capped by fat (not 100 like the macros). */
    val satFat: String = "",
    val fiber: String = "",
    val salt: String = "",
    val servingG: String = "",
) {
    // ── validation ─────────────────────────────────────────────────────────
    private fun Double?.inRange(min: Double, max: Double) = this != null && this in min..max

    /**
     * Trims and accepts a decimal comma, so " 1,5 " parses as 1.5. Unparseable text gives null.
     */
    private fun number(text: String): Double? = text.trim().replace(',', '.').toDoubleOrNull()

    /** The seven gram fields (protein, carbs, sugars, fat, satFat, fiber, salt); kcal validated separately. */
    private fun gramFields(): List<String> = listOf(protein, carbs, sugars, fat, satFat, fiber, salt)

    fun errors(): Set<LabelError> = buildSet {
        if (name.isBlank()) add(LabelError.NAME_MISSING)
        val kcalValue = number(kcal)
        when {
            kcal.isBlank() -> add(LabelError.ENERGY_MISSING)
            // 900 is 9 kcal/g × 100 g, the energy of pure fat. Non-numeric energy also fails here.
            !kcalValue.inRange(0.0, 900.0) -> add(LabelError.VALUE_INVALID)
        }
        gramFields().filter { it.isNotBlank() }
            .map { number(it) }
            .let { parsed ->
                if (parsed.any { it == null || it < 0 }) add(LabelError.VALUE_INVALID)
            }
        // Sugars and satFat are left out because they are already counted inside carbs and fat.
        // Salt is also left out. Negative or unparseable values are skipped here and reported as
        // VALUE_INVALID above.
        val grams = listOf(protein, carbs, fat, fiber).mapNotNull { number(it) }.filter { it >= 0 }
        // The extra 0.5 g absorbs label rounding. For example, 30.2 + 50.1 + 20.2 = 100.5 still
        // passes.
        if (grams.sum() > 100.5) {
            add(LabelError.GRAMS_TOO_HIGH)
        } else {
            // A blank carbs value caps sugars at 100. Sugars of 12 against carbs of 11.4 fail,
            // because 12 > 11.9.
            val sugarTooHigh = (number(sugars) ?: 0.0) > (number(carbs) ?: 100.0) + 0.5
            val satFatTooHigh = (number(satFat) ?: 0.0) > (number(fat) ?: 100.0) + 0.5
            if (sugarTooHigh || satFatTooHigh) add(LabelError.GRAMS_TOO_HIGH)
        }
        if (servingG.isNotBlank()) {
            val serving = number(servingG)
            if (serving == null || serving <= 0 || serving > 5_000) add(LabelError.SERVING_INVALID)
        }
    }

    /**
     * Soft, advisory cross-field plausibility warning: energy implied by
     * Atwater factors (4·protein + 4·carbs + 9·fat) vs. label kcal.
     *
     * Non-blocking: this never adds a [LabelError].
     */
    fun energyLooksWrong(): Boolean {
        val k = number(kcal) ?: return false
        val p = number(protein) ?: return false
        val c = number(carbs) ?: return false
        val f = number(fat) ?: return false
        val derived = 4 * p + 4 * c + 9 * f
        // Below 20 kcal, rounding on the label outweighs any real mismatch.
        if (derived < 20 && k < 20) return false
        // Tolerance is the larger of 15 kcal or 15%. With p=10, c=20, f=5, derived is 165. Label
        // 200 differs by 35, which exceeds 30, so it warns.
        return abs(k - derived) > maxOf(15.0, maxOf(k, derived) * 0.15)
    }

    // ── → OfflineFood ──────────────────────────────────────────────────────
    /**
     * Build the saved product. Label products key per-100g; salt is stored
     * as sodium mg = salt g / 2.5 × 1000.
     */
    fun toFood(): OfflineFood {
        // Throws IllegalStateException when any LabelError is present.
        check(errors().isEmpty()) { "label has errors: ${errors()}" }
        val per100g = linkedMapOf<String, Double>()
        number(kcal)?.let { per100g["kcal"] = it }
        mapOf(
            "protein" to protein,
            "carbs" to carbs,
            "sugars" to sugars,
            "fat" to fat,
            "satFat" to satFat,
            "fiber" to fiber,
        ).forEach { (key, raw) -> number(raw)?.let { per100g[key] = it } }
        // 1.25 g salt is stored as 500 mg sodium.
        number(salt)?.let { per100g["sodium"] = (it / 2.5) * 1_000 }
        val serving = number(servingG)
        return OfflineFood(
            id = "my:$barcode",
            name = name.trim(),
            source = FoodSource.PRODUCT,
            per100g = per100g,
            portions = buildList {
                if (serving != null) add(
                    Portion(
                        "1 Portion (${formatGrams(serving)} g)",
                        serving,
                    ),
                )
                // The 100 g portion is always present, after the optional serving portion.
                add(Portion("100 g", 100.0))
            },
            servingG = serving ?: 100.0,
            brand = brand.trim().ifBlank { null },
            barcode = barcode,
        )
    }

    /** Whole gram amounts are shown without a decimal part. */
    private fun formatGrams(g: Double): String =
        if (g % 1.0 == 0.0) g.toLong().toString() else g.toString()
}
