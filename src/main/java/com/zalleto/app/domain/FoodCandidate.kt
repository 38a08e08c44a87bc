package com.zalleto.app.domain

/** Food data from an external provider, with provenance and a quality label. */
data class FoodCandidate(
    val providerId: String,
    val providerName: String,
    val name: String,
    val brand: String?,
    val nutrientsPer100g: NutrientVector,
    val sourceUrl: String?,
    val attribution: String,
    val qualityLabel: String,
    val availableNutrients: Set<String> = emptySet()
)
