/*
 * Bundles one health result: a readiness value, day and walk factors, a set of findings, and
 * latest-versus-usual and seven-day figures.
 */
package com.zalleto.app.domain

/**
 * No field has a default, so callers must pass every value explicitly, using null where a figure
 * is unknown.
 */
data class HealthAnalysis(
    val readiness: Readiness,
    val dayFactor: Double,
    val walkFactor: Double,
    val findings: Set<HealthFinding>,
    val lastSleepMinutes: Int?,
    val hrvLatest: Double?,
    val hrvUsual: Double?,
    val restingLatest: Int?,
    val restingUsual: Double?,
    val averageSteps7: Int?,
    val averageSleepMinutes7: Int?,
    val activeMinutes7: Int?,
    val daysWithData: Int
)
