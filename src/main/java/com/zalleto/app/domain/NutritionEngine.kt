/*
 * Filters a profile's meals and water to one date and totals them into a daily summary, and gives
 * water progress as a fraction.
 */
package com.zalleto.app.domain

import java.time.LocalDate
import java.time.ZoneId

object NutritionEngine {
    fun summarize(
        date: LocalDate,
        meals: List<MealEntry>,
        water: List<WaterEntry>,
        profileId: String,
    ): DailyNutritionSummary {
        // Each entry's timestamp is turned into a calendar date using the device's default time
        // zone.
        val visibleMeals = meals.filter {
            it.profileId == profileId &&
                it.consumedAt.atZone(ZoneId.systemDefault()).toLocalDate() == date
        }
        val visibleWater = water.filter {
            it.profileId == profileId &&
                it.at.atZone(ZoneId.systemDefault()).toLocalDate() == date
        }

        return DailyNutritionSummary(
            date,
            visibleMeals.fold(NutrientVector()) { acc, meal -> acc + meal.nutrients },
            visibleWater.sumOf { it.millilitres },
            visibleMeals.size,
            visibleMeals.count { it.status == EstimateStatus.DRAFT },
        )
    }

    /**
     * Returns null for a missing or non-positive target; otherwise returns the clamped ratio, e.g.
     * 1500 of 2000 ml gives 0.75.
     */
    fun waterProgress(consumedMl: Int, targetMl: Int?): Double? =
        targetMl?.takeIf { it > 0 }?.let { target ->
            (consumedMl.toDouble() / target).coerceIn(0.0, 1.0)
        }
}
