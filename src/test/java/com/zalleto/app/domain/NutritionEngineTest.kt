/*
 * Tests NutritionEngine.summarize, which totals one profile's meals and water for a calendar day,
 * and waterProgress, which turns intake into a ratio of the target.
 */
package com.zalleto.app.domain

import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class NutritionEngineTest {
    @Test
    fun summaryCountsOnlyTheProfilesMealsAndWaterOfThatDay() {
        val day = LocalDate.of(2025, 5, 10)
        // Builds instants from local hours in the system zone, so the day's boundaries here are
        // those of that zone.
        fun at(d: LocalDate, h: Int) = d.atTime(h, 0).atZone(ZoneId.systemDefault()).toInstant()
        fun meal(id: String, who: String, time: java.time.Instant, kcal: Double, status: EstimateStatus) =
            MealEntry(id, who, time, id, MealInputSource.MANUAL, NutrientVector(energyKcal = kcal, proteinG = 10.0), 0.8, status)
        // Next-day midnight and the other profile's meal must both be excluded, whatever their
        // estimate status.
        val meals = listOf(
            meal("oats", "me", at(day, 8), 200.0, EstimateStatus.DRAFT),
            meal("soup", "me", at(day, 13), 350.0, EstimateStatus.USER_CONFIRMED),
            meal("late", "me", at(day.plusDays(1), 0), 900.0, EstimateStatus.DRAFT),
            meal("other", "you", at(day, 9), 500.0, EstimateStatus.DRAFT),
        )
        val water = listOf(WaterEntry("w1", "me", at(day, 7), 300), WaterEntry("w2", "me", at(day, 23), 5000), WaterEntry("w3", "you", at(day, 8), 400))
        val s = NutritionEngine.summarize(day, meals, water, "me")
        // 200 plus 350 kcal, 10 plus 10 g protein, and 300 plus 5000 ml of water. A late entry
        // still counts and a large amount is not capped.
        assertEquals(DailyNutritionSummary(day, NutrientVector(energyKcal = 550.0, proteinG = 20.0), 5300, 2, 1), s)
    }

    @Test
    fun waterProgressIsClampedAndNeedsAPositiveTarget() {
        // 500 of 2000 is 0.25, and 2500 is capped at 1.0. A missing target or a target of 0 gives
        // null.
        assertEquals(0.25, NutritionEngine.waterProgress(500, 2000)!!, 1e-9)
        assertEquals(1.0, NutritionEngine.waterProgress(2500, 2000)!!, 1e-9)
        assertNull(NutritionEngine.waterProgress(500, null))
        assertNull(NutritionEngine.waterProgress(500, 0))
    }
}
