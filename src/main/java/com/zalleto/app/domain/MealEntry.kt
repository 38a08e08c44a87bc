/*
 * One meal logged for a profile, with nutrients, source and status.
 */
package com.zalleto.app.domain

import java.time.Instant

data class MealEntry(
    val id: String,
    val profileId: String,
    val consumedAt: Instant,
    val title: String,
    val source: MealInputSource,
    val nutrients: NutrientVector,
    val confidence: Double,
    val status: EstimateStatus = EstimateStatus.DRAFT,
    val assumptions: List<String> = emptyList(),
) {
    init {
        // Throws IllegalArgumentException unless confidence is within 0.0..1.0 inclusive; NaN also
        // fails.
        require(confidence in 0.0..1.0)
    }
}
