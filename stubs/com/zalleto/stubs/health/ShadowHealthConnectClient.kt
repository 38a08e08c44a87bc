/*
 * Stand-in for the device's Health Connect under Robolectric, which has none: a shadow of
 * HealthConnectClient's companion. Until [ShadowHealthConnectClient.client] is set, getSdkStatus
 * answers SDK_UNAVAILABLE; then SDK_AVAILABLE, and getOrCreate hands out connect-testing's
 * FakeHealthConnectClient (all permissions granted). The fake keeps the records a test inserts;
 * its aggregateGroupByPeriod, which connect-testing leaves to the test, is served here from those
 * records per local day (the slices the app asks for): steps summed, the lowest heart rate,
 * exercise time summed.
 * Use with @Config(shadows = [ShadowHealthConnectClient::class],
 * instrumentedPackages = ["androidx.health.connect.client"]); the start command fills a week of
 * data with -Dstart.health=week ([fillWeek]).
 */
package com.zalleto.stubs.health

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.aggregate.AggregateMetric
import androidx.health.connect.client.aggregate.AggregationResultGroupedByPeriod
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.HeartRateVariabilityRmssdRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.request.AggregateGroupByPeriodRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.testing.AggregationResult
import androidx.health.connect.client.testing.FakeHealthConnectClient
import androidx.health.connect.client.testing.stubs.Stub
import androidx.health.connect.client.time.TimeRangeFilter
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlin.reflect.KClass
import kotlinx.coroutines.runBlocking
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(className = "androidx.health.connect.client.HealthConnectClient\$Companion", isInAndroidSdk = false)
class ShadowHealthConnectClient {
    /**
     * Both arguments are ignored and the status depends only on whether client is set; the library
     * checks the device's SDK level and the named provider package, and can also answer
     * SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED.
     */
    @Implementation
    fun getSdkStatus(context: Context, providerPackageName: String): Int =
        if (client != null) HealthConnectClient.SDK_AVAILABLE else HealthConnectClient.SDK_UNAVAILABLE

    /**
     * The provider package is ignored here, while the library uses it to bind to that provider.
     */
    @Implementation
    fun getOrCreate(context: Context, providerPackageName: String): HealthConnectClient =
        client ?: throw IllegalStateException("Health Connect is not available")

    companion object {
        /** The device's Health Connect; null = not on this device. */
        var client: FakeHealthConnectClient? = null

        /** Takes Health Connect off the device; Robolectric resets no shadow of a test's own, so tests call this. */
        fun reset() { client = null }

        /** Puts Health Connect on the device, empty, and returns it for records to be inserted. */
        fun install(): FakeHealthConnectClient = FakeHealthConnectClient().also { fake ->
            fake.overrides.aggregateGroupByPeriod = object : Stub<AggregateGroupByPeriodRequest, List<AggregationResultGroupedByPeriod>> {
                override fun next(request: AggregateGroupByPeriodRequest) = dailyAggregates(fake, request)
            }
            client = fake
        }

        /**
         * A week ending today: about 4500 steps a day, 8 h sleep, HRV near 46 ms and resting heart
         * rate near 56; last night was short (5:10 h) with HRV 34 ms and resting heart rate 63.
         */
        fun fillWeek() {
            val zone = ZoneId.systemDefault()
            val now = Instant.now()
            // Each day's readings sit at the same share of the day that has passed so far today, so
            // none of them lies in the future (Health Connect refuses those).
            val startOfToday = LocalDate.now(zone).atStartOfDay(zone).toInstant()
            val span = Duration.between(startOfToday, now).toMillis()
            val records = mutableListOf<Record>()
            for (back in 6 downTo 0) {
                val last = back == 0
                fun at(share: Int) = startOfToday.plusMillis(span * share / 10).minus(Duration.ofDays(back.toLong()))
                val offset = zone.rules.getOffset(at(9))
                val wake = at(9)
                records += SleepSessionRecord(wake.minus(Duration.ofMinutes(if (last) 310 else 480)), offset, wake, offset, Metadata.manualEntry())
                records += HeartRateVariabilityRmssdRecord(at(5), offset, if (last) 34.0 else 44.0 + back % 3 * 2, Metadata.manualEntry())
                val resting = if (last) 63L else 55L + back % 3
                records += HeartRateRecord(at(6), offset, at(8), offset,
                    listOf(HeartRateRecord.Sample(at(6), resting), HeartRateRecord.Sample(at(7), resting + 14)), Metadata.manualEntry())
                if (!last) records += StepsRecord(wake.plus(Duration.ofHours(3)), offset, wake.plus(Duration.ofHours(11)), offset, 4000L + back * 150, Metadata.manualEntry())
            }
            runBlocking { (client ?: install()).insertRecords(records) }
        }

        private fun <T : Record> read(fake: FakeHealthConnectClient, type: KClass<T>, from: Instant, to: Instant): List<T> =
            runBlocking { fake.readRecords(ReadRecordsRequest(type, TimeRangeFilter.between(from, to))).records }

        /**
         * One group per day of the request's local range (its getter is internal to the client, so
         * it is read by reflection), with the metrics the fake's records give for that day.
         */
        private fun dailyAggregates(fake: FakeHealthConnectClient, request: AggregateGroupByPeriodRequest): List<AggregationResultGroupedByPeriod> {
            val zone = ZoneId.systemDefault()
            val range = requireNotNull(request.javaClass.getMethod("getTimeRangeFilter\$connect_client_release").invoke(request) as TimeRangeFilter)
            val first = range.localStartTime!!.toLocalDate()
            val end = range.localEndTime!!.toLocalDate()
            // The request's metrics and slicer are not read: every group is one local day and
            // carries only the step total, lowest heart rate and exercise duration the records
            // yield, whereas the library returns the requested metrics per requested period.
            return generateSequence(first) { it.plusDays(1) }.takeWhile { it.isBefore(end) }.map { day ->
                val from = day.atStartOfDay(zone).toInstant()
                val to = day.plusDays(1).atStartOfDay(zone).toInstant()
                val values = mutableMapOf<AggregateMetric<Any>, Any>()
                val steps = read(fake, StepsRecord::class, from, to)
                if (steps.isNotEmpty()) values[metric(StepsRecord.COUNT_TOTAL)] = steps.sumOf { it.count }
                read(fake, HeartRateRecord::class, from, to).flatMap { it.samples }.minOfOrNull { it.beatsPerMinute }
                    ?.let { values[metric(HeartRateRecord.BPM_MIN)] = it }
                val sessions = read(fake, ExerciseSessionRecord::class, from, to)
                if (sessions.isNotEmpty()) values[metric(ExerciseSessionRecord.EXERCISE_DURATION_TOTAL)] =
                    sessions.fold(Duration.ZERO) { sum, s -> sum + Duration.between(s.startTime, s.endTime) }
                AggregationResultGroupedByPeriod(AggregationResult(metrics = values), day.atStartOfDay(), day.plusDays(1).atStartOfDay())
            }.toList()
        }

        @Suppress("UNCHECKED_CAST")
        private fun metric(m: AggregateMetric<*>) = m as AggregateMetric<Any>
    }
}
