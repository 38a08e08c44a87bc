package com.zalleto.app.data.nutrition

import com.zalleto.app.domain.FoodCandidate
import com.zalleto.app.domain.NutrientVector

/**
 * One entry in the bundled offline nutrition database.
 *
 * Per-100 g values are stored sparsely: a nutrient missing from [per100g]
 * is left out of [availableNutrients], so "not reported" can be told apart
 * from "reported as 0".
 */
data class OfflineFood(
    val id: String,
    val name: String,
    val source: FoodSource,
    val per100g: Map<String, Double>,
    val portions: List<Portion> = emptyList(),
    /** Default serving size in grams. */
    val servingG: Double = 100.0,
    val aliases: List<String> = emptyList(),
    val group: String? = null,
    val brand: String? = null,
    val barcode: String? = null,
    /** Index into the Food-101 class list. */
    val food101Index: Int? = null,
) {
    /** Returns the values for a given amount in grams, derived from per 100 g. */
    fun valuesFor(grams: Double): Map<String, Double> =
        per100g.mapValues { (_, value) -> value * grams / 100.0 }

    /** Returns a [NutrientVector] for the given amount in grams. */
    fun nutrientsFor(grams: Double): NutrientVector = toNutrientVector(valuesFor(grams))

    /** The set of tracked nutrients this entry actually reports, as field names. */
    val availableNutrients: Set<String>
        get() = buildSet {
            // Only keys listed in NUTRIENT_FIELDS count, and any other per100g key is ignored. A
            // nutrient stored as 0.0 is still included, because presence, not value, decides.
            NUTRIENT_FIELDS.forEach { (key, label) -> if (per100g.containsKey(key)) add(label) }
        }

    /** Converts this entry to a [FoodCandidate]. */
    fun toCandidate(): FoodCandidate {
        // There is no else branch, so a new FoodSource fails to compile until this and the two
        // whens below handle it.
        val methodLabel = when (source) {
            FoodSource.MEASURED -> "USDA FNDDS (NutriLens)"
            FoodSource.ESTIMATE -> "NutriLens estimate"
            FoodSource.PRODUCT -> "Open Food Facts"
        }
        // sourceUrl is set only for PRODUCT entries that have a barcode, and is null otherwise.
        return FoodCandidate(
            providerId = PROVIDER_ID,
            providerName = methodLabel,
            name = name,
            brand = brand,
            nutrientsPer100g = toNutrientVector(per100g),
            sourceUrl = if (source == FoodSource.PRODUCT && barcode != null) {
                "https://world.openfoodfacts.org/product/$barcode"
            } else null,
            attribution = when (source) {
                FoodSource.MEASURED -> "USDA FoodData Central (public domain), mapped by NutriLens (MIT)"
                FoodSource.ESTIMATE -> "NutriLens recipe estimate (MIT)"
                FoodSource.PRODUCT -> "© Open Food Facts contributors, ODbL 1.0"
            },
            qualityLabel = when (source) {
                FoodSource.MEASURED -> "measured"
                FoodSource.ESTIMATE -> "estimate"
                FoodSource.PRODUCT -> "label"
            },
            availableNutrients = availableNutrients,
        )
    }

    companion object {
        const val PROVIDER_ID = "nutrilens-offline"

        /** Internal nutrient key -> nutrient field name, for all tracked nutrients. */
        val NUTRIENT_FIELDS: Map<String, String> = linkedMapOf(
            "kcal" to "energyKcal",
            "protein" to "proteinG",
            "carbs" to "carbohydrateG",
            "fat" to "fatG",
            "fiber" to "fiberG",
            "sugars" to "sugarG",
            "sodium" to "sodiumMg",
            "potassium" to "potassiumMg",
            "calcium" to "calciumMg",
            "magnesium" to "magnesiumMg",
            "iron" to "ironMg",
            "zinc" to "zincMg",
            "vitA" to "vitaminAMcg",
            "vitC" to "vitaminCMg",
            "vitD" to "vitaminDMcg",
            "vitE" to "vitaminEMg",
            "vitK" to "vitaminKMcg",
            "vitB12" to "vitaminB12Mcg",
            "folate" to "folateMcg",
        )

        /** Builds a full [NutrientVector], treating any unreported nutrient as 0. */
        fun toNutrientVector(values: Map<String, Double>): NutrientVector {
            // An unreported nutrient becomes 0.0 here, so the vector alone cannot tell "missing"
            // from "zero". Pair it with availableNutrients for that. Via nutrientsFor(150.0), 200
            // kcal per 100 g gives kcal = 300.0, and an absent "fiber" gives 0.0.
            fun v(key: String) = values[key] ?: 0.0
            // The constructor names are the NUTRIENT_FIELDS labels. A new nutrient must be added in
            // both places by hand.
            return NutrientVector(
                energyKcal = v("kcal"),
                proteinG = v("protein"),
                carbohydrateG = v("carbs"),
                fatG = v("fat"),
                fiberG = v("fiber"),
                sugarG = v("sugars"),
                sodiumMg = v("sodium"),
                potassiumMg = v("potassium"),
                calciumMg = v("calcium"),
                magnesiumMg = v("magnesium"),
                ironMg = v("iron"),
                zincMg = v("zinc"),
                vitaminAMcg = v("vitA"),
                vitaminCMg = v("vitC"),
                vitaminDMcg = v("vitD"),
                vitaminEMg = v("vitE"),
                vitaminKMcg = v("vitK"),
                vitaminB12Mcg = v("vitB12"),
                folateMcg = v("folate"),
            )
        }
    }
}
