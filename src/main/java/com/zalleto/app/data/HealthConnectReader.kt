/*
 * Reads recent Health Connect data and turns it into one HealthDay per calendar day. The SDK
 * status is checked first, then the granted read permissions. Each of the five record types is
 * fetched only when its permission is granted, inside its own runCatching so one failing type does
 * not stop the others. Steps, minimum heart rate and exercise time come from daily aggregate
 * queries. Sleep and HRV come from raw records paged through readAll, and all results are merged
 * by LocalDate.
 */
package com.zalleto.app.data

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.HeartRateVariabilityRmssdRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.request.AggregateGroupByPeriodRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import com.zalleto.app.domain.HealthDay
import java.time.Duration
import java.time.LocalDate
import java.time.Period
import java.time.ZoneId
import kotlin.reflect.KClass

/** Read-only bridge to Health Connect for the record types used in analysis. */
class HealthConnectReader(private val context: Context) {

    /**
     * The read permissions the analysis needs; state() reports CONNECTED only when every one of
     * them is granted.
     */
    val analysisPermissions: Set<String> = setOf(
        StepsRecord::class,
        SleepSessionRecord::class,
        HeartRateVariabilityRmssdRecord::class,
        HeartRateRecord::class,
        ExerciseSessionRecord::class
    ).map { HealthPermission.getReadPermission(it) }.toSet()

    private fun sdkStatus() = HealthConnectClient.getSdkStatus(context)

    /**
     * Yields null both when the SDK is not available and when creating the client throws, so
     * callers treat either case as having no data source.
     */
    private fun client(): HealthConnectClient? =
        if (sdkStatus() == HealthConnectClient.SDK_AVAILABLE) {
            runCatching { HealthConnectClient.getOrCreate(context) }.getOrNull()
        } else null

    suspend fun state(): HealthConnectState = when (sdkStatus()) {
        HealthConnectClient.SDK_UNAVAILABLE -> HealthConnectState.UNAVAILABLE
        HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED ->
            HealthConnectState.NEEDS_UPDATE
        else -> {
            // A thrown or null permission lookup is reported as UNAVAILABLE instead of escaping to
            // the caller.
            val granted = runCatching {
                client()?.permissionController?.getGrantedPermissions()
            }.getOrNull() ?: return HealthConnectState.UNAVAILABLE
            when {
                granted.containsAll(analysisPermissions) -> HealthConnectState.CONNECTED
                // At least one permission is granted, but not all of them.
                granted.any { it in analysisPermissions } -> HealthConnectState.PARTIAL
                else -> HealthConnectState.NOT_CONNECTED
            }
        }
    }

    /** Daily aggregates for the last [days] calendar days (oldest first). */
    suspend fun readDays(days: Int = 28): List<HealthDay> {
        val client = client() ?: return emptyList()
        // This call is not wrapped in runCatching, so a failure here reaches the caller, unlike
        // the failures of the per-type reads below.
        val granted = client.permissionController.getGrantedPermissions()
        val zone = ZoneId.systemDefault()
        val today = LocalDate.now(zone)
        // The window covers days dates ending with today. With 28, start is 27 days back and the
        // end is tomorrow's midnight, so today is fully included.
        val start = today.minusDays(days - 1L)
        // Local date-times let the daily aggregate slices line up with local midnights.
        // instantRange converts the same bounds through the zone for the raw record reads.
        val localRange = TimeRangeFilter.between(
            start.atStartOfDay(),
            today.plusDays(1).atStartOfDay()
        )
        val instantRange = TimeRangeFilter.between(
            start.atStartOfDay(zone).toInstant(),
            today.plusDays(1).atStartOfDay(zone).toInstant()
        )

        val stepsByDay = mutableMapOf<LocalDate, Long>()
        val rhrByDay = mutableMapOf<LocalDate, Int>()
        val activeByDay = mutableMapOf<LocalDate, Int>()
        val sleepByDay = mutableMapOf<LocalDate, Int>()
        val hrvSamples = mutableMapOf<LocalDate, MutableList<Double>>()

        // If a query fails, its map stays empty or partly filled, and the affected days get null
        // for that metric.
        if (granted.isAllowed(StepsRecord::class)) runCatching {
            val request = AggregateGroupByPeriodRequest(
                metrics = setOf(StepsRecord.COUNT_TOTAL),
                timeRangeFilter = localRange,
                timeRangeSlicer = Period.ofDays(1)
            )
            for (group in client.aggregateGroupByPeriod(request)) {
                val day = group.startTime.toLocalDate()
                val count = group.result[StepsRecord.COUNT_TOTAL]
                if (count != null) stepsByDay[day] = count
            }
        }
        if (granted.isAllowed(HeartRateRecord::class)) runCatching {
            val request = AggregateGroupByPeriodRequest(
                metrics = setOf(HeartRateRecord.BPM_MIN),
                timeRangeFilter = localRange,
                timeRangeSlicer = Period.ofDays(1)
            )
            for (group in client.aggregateGroupByPeriod(request)) {
                val day = group.startTime.toLocalDate()
                val bpm = group.result[HeartRateRecord.BPM_MIN]
                // The day's lowest BPM is stored as the resting heart rate.
                if (bpm != null) rhrByDay[day] = bpm.toInt()
            }
        }
        if (granted.isAllowed(ExerciseSessionRecord::class)) runCatching {
            val request = AggregateGroupByPeriodRequest(
                metrics = setOf(ExerciseSessionRecord.EXERCISE_DURATION_TOTAL),
                timeRangeFilter = localRange,
                timeRangeSlicer = Period.ofDays(1)
            )
            for (group in client.aggregateGroupByPeriod(request)) {
                val day = group.startTime.toLocalDate()
                val dur = group.result[ExerciseSessionRecord.EXERCISE_DURATION_TOTAL]
                // toMinutes truncates, so 90 seconds of exercise counts as 1 minute.
                if (dur != null) activeByDay[day] = dur.toMinutes().toInt()
            }
        }
        if (granted.isAllowed(SleepSessionRecord::class)) runCatching {
            for (session in readAll(client, SleepSessionRecord::class, instantRange)) {
                // A session belongs to the date it ends on. A session from 23:00 to 07:00 counts
                // toward the morning's date, and several sessions on one date are summed.
                val day = session.endTime.atZone(zone).toLocalDate()
                val minutes = Duration.between(session.startTime, session.endTime).toMinutes().toInt()
                sleepByDay[day] = (sleepByDay[day] ?: 0) + minutes
            }
        }
        if (granted.isAllowed(HeartRateVariabilityRmssdRecord::class)) runCatching {
            for (sample in readAll(client, HeartRateVariabilityRmssdRecord::class, instantRange)) {
                val day = sample.time.atZone(zone).toLocalDate()
                hrvSamples.getOrPut(day) { mutableListOf() }.add(sample.heartRateVariabilityMillis)
            }
        }

        // Exactly days entries are built, oldest first. A date with no data gets null fields, and
        // a sleep total of 0 also becomes null. HRV is the mean of that day's samples: 40 and 50
        // give 45.0.
        return (0 until days).map { offset ->
            val day = start.plusDays(offset.toLong())
            HealthDay(
                epochDay = day.toEpochDay(),
                steps = stepsByDay[day],
                sleepMinutes = sleepByDay[day]?.takeIf { it > 0 },
                hrvMs = hrvSamples[day]?.average(),
                restingBpm = rhrByDay[day],
                exerciseMinutes = activeByDay[day]
            )
        }
    }

    /**
     * True when the read permission for type appears in this granted set.
     */
    private fun Set<String>.isAllowed(type: KClass<out Record>) =
        contains(HealthPermission.getReadPermission(type))

    /** Pages through all records of [type] in [range], stopping once 5000 records are collected. */
    private suspend fun <T : Record> readAll(
        client: HealthConnectClient,
        type: KClass<T>,
        range: TimeRangeFilter
    ): List<T> {
        val out = mutableListOf<T>()
        var token: String? = null
        // At least one page is always read. Reading stops when there is no next token or once 5000
        // records are held. The final page is added whole, so the result can exceed 5000.
        do {
            val page = client.readRecords(ReadRecordsRequest(type, range, pageToken = token))
            out.addAll(page.records)
            token = page.pageToken
        } while (token != null && out.size < 5000)
        return out
    }
}
