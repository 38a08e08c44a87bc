package com.zalleto.app.domain

import kotlin.math.roundToInt

/** Pure deterministic health-signal analysis. Heart-rate variability and resting heart rate are
 *  compared against the user's own median of earlier days (a personal baseline), and sleep is
 *  compared against fixed thresholds. Readiness is only ever computed from those signals; step
 *  count is tracked against fixed daily levels (see [LOW_STEPS] and [STEP_TARGET]) and feeds the
 *  walking-substitution factor instead. */
object HealthAnalyzer {
    const val MIN_BASELINE_VALUES = 5
    const val LOW_STEPS = 5000 // steps/day considered low activity

    /** Daily step-count goal. */
    const val STEP_TARGET = 7000

    /** Weekly active-minutes goal. */
    const val ACTIVE_MINUTES_GOAL = 150

    fun analyze(allDays: List<HealthDay>, todayEpochDay: Long): HealthAnalysis {
        // Days after today are dropped. If two entries share an epochDay, associateBy keeps the
        // last one.
        val byDay = allDays.filter { it.epochDay <= todayEpochDay }.associateBy { it.epochDay }
        // Seven calendar days including today. Missing days are skipped, not zero-filled.
        val week = (todayEpochDay - 6..todayEpochDay).mapNotNull { byDay[it] }
        val findings = mutableSetOf<HealthFinding>()
        var strain = 0
        var signalsCount = 0

        // Last night's sleep, taken from today's entry only.
        val lastSleep = byDay[todayEpochDay]?.sleepMinutes
        // 360–419 minutes adds no strain and no finding.
        if (lastSleep != null) {
            signalsCount++
            if (lastSleep < 300) { strain += 2; findings += HealthFinding.VERY_SHORT_SLEEP } // <5h
            else if (lastSleep < 360) { strain += 1; findings += HealthFinding.SHORT_SLEEP } // <6h
            else if (lastSleep >= 420) { findings += HealthFinding.GOOD_SLEEP } // >=7h
        }

        val hrv = latestAndUsual(todayEpochDay, byDay) { it.hrvMs }
        // The zero-median guard avoids division by zero. Example: 40 ms against a 50 ms median
        // gives 0.80, which is not below 0.80, so only HRV_BELOW_USUAL.
        val hrvRatio = if (hrv != null && hrv.second > 0) hrv.first / hrv.second else null
        if (hrvRatio != null) {
            signalsCount++
            if (hrvRatio < 0.80) { strain += 2; findings += HealthFinding.HRV_WELL_BELOW_USUAL }
            else if (hrvRatio < 0.90) { strain += 1; findings += HealthFinding.HRV_BELOW_USUAL }
        }

        val rhr = latestAndUsual(todayEpochDay, byDay) { it.restingBpm }
        // Int minus Double median. Example: 62 against 55.0 gives 7.0, so ABOVE_USUAL.
        val rhrDelta = if (rhr != null) rhr.first - rhr.second else null
        if (rhrDelta != null) {
            signalsCount++
            if (rhrDelta > 8) { strain += 2; findings += HealthFinding.RESTING_HR_WELL_ABOVE_USUAL }
            else if (rhrDelta > 5) { strain += 1; findings += HealthFinding.RESTING_HR_ABOVE_USUAL }
        }

        // Branch order matters: any strain outranks GOOD_SLEEP. Strain ranges from 0 to 6.
        val readiness = when {
            signalsCount == 0 -> Readiness.UNKNOWN
            strain >= 3 -> Readiness.LOW
            strain >= 1 -> Readiness.REDUCED
            HealthFinding.GOOD_SLEEP in findings -> Readiness.GOOD
            else -> Readiness.NORMAL
        }

        // UNKNOWN maps to 1.0, so missing signals never lower intensity.
        val trainingIntensityFactor = when (readiness) {
            Readiness.LOW -> 0.7
            Readiness.REDUCED -> 0.85
            else -> 1.0
        }

        // 7-day daily average - doesn't include today.
        val prior7Steps = ((todayEpochDay - 7) until todayEpochDay).mapNotNull { byDay[it]?.steps }
        // Needs at least 3 of the 7 prior days. Example: 4000, 6000, 5500 gives 5167.
        val averageSteps = if (prior7Steps.size >= 3) prior7Steps.average().roundToInt() else null
        if (averageSteps != null) {
            if (averageSteps < LOW_STEPS) findings += HealthFinding.LOW_STEPS
            else if (averageSteps >= STEP_TARGET) findings += HealthFinding.STEPS_ON_TARGET
        }

        // Active minutes summed over the 7 days ending today.
        val weeklyActiveMinutes = week.mapNotNull { it.exerciseMinutes }.let { if (it.isEmpty()) null else it.sum() }
        if (weeklyActiveMinutes != null) {
            findings += if (weeklyActiveMinutes >= ACTIVE_MINUTES_GOAL) HealthFinding.ACTIVE_MINUTES_ON_GOAL
            else HealthFinding.ACTIVE_MINUTES_BELOW_GOAL
        }

        // Unlike steps, this window includes today.
        val sleepWeek = week.mapNotNull { it.sleepMinutes }

        // Low steps with normal or good readiness raises the walking substitution factor.
        val walkingSubstitutionFactor = if (
            HealthFinding.LOW_STEPS in findings && (readiness == Readiness.NORMAL || readiness == Readiness.GOOD)) 1.25 else 1.0

        return HealthAnalysis(
            readiness = readiness,
            dayFactor = trainingIntensityFactor,
            walkFactor = walkingSubstitutionFactor,
            findings = findings,
            lastSleepMinutes = lastSleep,
            hrvLatest = hrv?.first,
            hrvUsual = hrv?.second,
            restingLatest = rhr?.first,
            restingUsual = rhr?.second,
            averageSteps7 = averageSteps,
            averageSleepMinutes7 = if (sleepWeek.size >= 3) sleepWeek.average().roundToInt() else null, // only with enough nights of data
            activeMinutes7 = weeklyActiveMinutes,
            daysWithData = byDay.values.count { it.steps != null || it.sleepMinutes != null || it.hrvMs != null || it.restingBpm != null || it.exerciseMinutes != null },
        )
    }

    /** Latest value (today, or yesterday if today has no value) plus the median of all earlier
     *  days' values; null when fewer than [MIN_BASELINE_VALUES] earlier values exist. */
    private fun <T : Number> latestAndUsual(todayEpochDay: Long, byDay: Map<Long, HealthDay>, selector: (HealthDay) -> T?): Pair<T, Double>? {
        // Falls back to yesterday when today lacks a value.
        val latestDay = listOf(todayEpochDay, todayEpochDay - 1).firstOrNull { byDay[it]?.let(selector) != null } ?: return null
        // Uses every earlier day, not a fixed window, and excludes the latest day.
        val baselineValues = byDay.values.filter { it.epochDay < latestDay }.mapNotNull { selector(it)?.toDouble() }.sorted()
        if (baselineValues.size < MIN_BASELINE_VALUES) return null
        // Example: [40, 42, 45, 50] gives (42 + 45) / 2 = 43.5.
        val median = if (baselineValues.size % 2 == 1) baselineValues[baselineValues.size / 2] else (baselineValues[baselineValues.size / 2 - 1] + baselineValues[baselineValues.size / 2]) / 2
        // firstOrNull above guarantees this value is non-null.
        return selector(byDay.getValue(latestDay))!! to median
    }
}
