/*
 * Checks the health rules beneath the pages. HealthConnectReader turns Health Connect records into
 * one HealthDay per local day, and HealthAnalyzer turns days into a readiness with factors and
 * findings. The file also covers weight parsing, the weekly weigh-in alarm and its restore at
 * boot, fasting durations, and the timing of breathing patterns. Times come from the at helper in
 * the system zone, and every record uses the single offset taken at today's noon. After each test
 * ShadowHealthConnectClient is reset, so an installed client does not carry over into the next
 * test.
 */
package com.zalleto.app.health

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.HeartRateVariabilityRmssdRecord
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.testing.FakePermissionController
import androidx.test.core.app.ApplicationProvider
import com.zalleto.app.FastingEntry
import com.zalleto.app.data.HealthConnectReader
import com.zalleto.app.data.HealthConnectState
import com.zalleto.app.domain.HealthAnalyzer
import com.zalleto.app.domain.HealthDay
import com.zalleto.app.domain.HealthFinding
import com.zalleto.app.domain.Readiness
import com.zalleto.app.fastingTime
import com.zalleto.app.parseWeightKg
import com.zalleto.app.reminders.BootReceiver
import com.zalleto.app.reminders.WeightReminderScheduler
import com.zalleto.shared.breathing.BreathPatterns
import com.zalleto.shared.breathing.BreathPhaseKind
import com.zalleto.stubs.health.ShadowHealthConnectClient
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHealthConnectClient::class], instrumentedPackages = ["androidx.health.connect.client"])
class HealthRulesTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val zone = ZoneId.systemDefault()
    private val today = LocalDate.now(zone)
    /**
     * Gives the instant at the given local hour and minute, daysBack days before today.
     */
    private fun at(daysBack: Long, hour: Int, minute: Int = 0) = today.minusDays(daysBack).atTime(hour, minute).atZone(zone).toInstant()
    /**
     * Today's noon supplies one zone offset, which is reused for the start and end of every
     * record.
     */
    private val offset = zone.rules.getOffset(at(0, 12))

    @After
    fun takeHealthConnectOff() = ShadowHealthConnectClient.reset()

    @Test
    fun readDaysCreditsSleepToItsEndDayAndAveragesHrv() {
        // install yields the client that the reader will later see. Records are inserted through
        // it before the reader is built.
        val fake = ShadowHealthConnectClient.install()
        runBlocking {
            // The sleep from 23:00 three days back to 06:30 two days back lasts 450 minutes. The
            // two HRV samples from yesterday, 40 and 50 ms, should average to 45.
            fake.insertRecords(listOf(
                SleepSessionRecord(at(3, 23), offset, at(2, 6, 30), offset, Metadata.manualEntry()),
                HeartRateVariabilityRmssdRecord(at(1, 6), offset, 40.0, Metadata.manualEntry()),
                HeartRateVariabilityRmssdRecord(at(1, 21), offset, 50.0, Metadata.manualEntry()),
            ))
        }
        val reader = HealthConnectReader(context)
        val days = runBlocking { reader.readDays(7) }
        // Seven days end with today, oldest first, so index 4 is two days back and index 5 is
        // yesterday.
        assertEquals((today.minusDays(6).toEpochDay()..today.toEpochDay()).toList(), days.map { it.epochDay })
        assertEquals(450, days[4].sleepMinutes)
        // The evening on which the sleep began gets no sleep credited.
        assertNull(days[3].sleepMinutes)
        assertEquals(45.0, days[5].hrvMs!!, 1e-9)
        // Days and measures without records stay null rather than zero.
        assertTrue(days.filterIndexed { i, _ -> i != 5 }.all { it.hrvMs == null && it.steps == null && it.restingBpm == null })

        // A type the user did not share is not read, and the state says the grant is partial.
        (fake.permissionController as FakePermissionController).revokePermission(HealthPermission.getReadPermission(SleepSessionRecord::class))
        assertEquals(HealthConnectState.PARTIAL, runBlocking { reader.state() })
        assertNull(runBlocking { reader.readDays(7) }[4].sleepMinutes)
        (fake.permissionController as FakePermissionController).replaceGrantedPermissions(emptySet())
        assertEquals(HealthConnectState.NOT_CONNECTED, runBlocking { reader.state() })
        ShadowHealthConnectClient.reset()
        assertEquals(HealthConnectState.UNAVAILABLE, runBlocking { reader.state() })
        assertEquals(emptyList<HealthDay>(), runBlocking { reader.readDays() })
    }

    @Test
    fun analyzeBranches() {
        // t is the epochDay passed to analyze as today. The base days are the six epoch days just
        // before it.
        val t = 20_000L
        // Six earlier days give the usual HRV 50 ms and resting rate 55, and steps under 5000.
        val base = (1L..6L).map { HealthDay(t - it, steps = 4000, hrvMs = 50.0, restingBpm = 55) }
        // Appends today's day when one is given. The history defaults to base.
        fun run(today: HealthDay?, days: List<HealthDay> = base) = HealthAnalyzer.analyze(days + listOfNotNull(today), t)

        // With no days at all, readiness is UNKNOWN, both factors are 1.0 and no day has data.
        val empty = HealthAnalyzer.analyze(emptyList(), t)
        assertEquals(listOf(Readiness.UNKNOWN, 1.0, 1.0, 0), listOf(empty.readiness, empty.dayFactor, empty.walkFactor, empty.daysWithData))

        // 290 minutes of sleep, HRV 39 against the usual 50 and a resting rate of 64 against 55
        // raise every finding, together with the low steps from base. Readiness is LOW and the day
        // factor 0.7.
        val low = run(HealthDay(t, sleepMinutes = 290, hrvMs = 39.0, restingBpm = 64))
        assertEquals(Readiness.LOW to 0.7, low.readiness to low.dayFactor)
        assertEquals(setOf(HealthFinding.VERY_SHORT_SLEEP, HealthFinding.HRV_WELL_BELOW_USUAL, HealthFinding.RESTING_HR_WELL_ABOVE_USUAL, HealthFinding.LOW_STEPS), low.findings)
        assertEquals("low steps lengthen walks only on a normal or good day", 1.0, low.walkFactor, 0.0)

        // 330 minutes of sleep and a resting rate of 61 are milder. They give SHORT_SLEEP and
        // RESTING_HR_ABOVE_USUAL, readiness REDUCED and day factor 0.85.
        val reduced = run(HealthDay(t, sleepMinutes = 330, restingBpm = 61))
        assertEquals(listOf(Readiness.REDUCED, 0.85), listOf(reduced.readiness, reduced.dayFactor))
        assertTrue(HealthFinding.SHORT_SLEEP in reduced.findings && HealthFinding.RESTING_HR_ABOVE_USUAL in reduced.findings)

        // 450 minutes of sleep and HRV 46 give GOOD. Because steps are low, the walk factor rises
        // to 1.25 on such a day.
        val good = run(HealthDay(t, sleepMinutes = 450, hrvMs = 46.0))
        assertEquals(listOf(Readiness.GOOD, 1.0, 1.25), listOf(good.readiness, good.dayFactor, good.walkFactor))
        assertEquals("yesterday's HRV stands in for today's", 50.0, run(null).hrvLatest!!, 0.0)
        assertNull("four earlier values are no baseline", run(HealthDay(t, hrvMs = 30.0), base.drop(2)).hrvUsual)
        // A day after t is ignored, so the last sleep is the 400 minutes recorded on t and the day
        // counts as NORMAL.
        val future = run(HealthDay(t + 1, sleepMinutes = 200), base + HealthDay(t, sleepMinutes = 400))
        assertEquals(Readiness.NORMAL to 400, future.readiness to future.lastSleepMinutes)
    }

    @Test
    fun weightInputMustBeAPositiveNumber() {
        // A comma is taken as the decimal point and surrounding spaces are trimmed. Empty,
        // non-numeric, zero, negative, NaN, Infinity, and a letter O written in place of a digit
        // all give null.
        assertEquals(72.5, parseWeightKg(" 72,5 ")!!, 0.0)
        assertEquals(80.0, parseWeightKg("80")!!, 0.0)
        listOf("", "abc", "0", "-3", "NaN", "Infinity", "7O").forEach { assertNull(it, parseWeightKg(it)) }
    }

    @Test
    fun reminderTriggersOnTheNextChosenDayAndTime() {
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        val now = ZonedDateTime.now(zone)
        // DayOfWeek runs from Monday 1 to Sunday 7, while Calendar runs from Sunday 1 to Saturday
        // 7. value % 7 + 1 converts between them: Monday 1 becomes 2 and Sunday 7 becomes 1.
        fun calendarDay(d: DayOfWeek) = d.value % 7 + 1
        // Today at 00:00 has passed: a week ahead. Tomorrow at 23:30: tomorrow.
        WeightReminderScheduler.schedule(context, calendarDay(now.dayOfWeek), 0, 0)
        assertEquals(now.toLocalDate().plusWeeks(1).atStartOfDay(zone).toInstant().toEpochMilli(), alarms.peekNextScheduledAlarm()!!.triggerAtMs)
        val tomorrow = now.plusDays(1)
        WeightReminderScheduler.schedule(context, calendarDay(tomorrow.dayOfWeek), 23, 30)
        // Scheduling again replaces the earlier alarm rather than adding a second one.
        assertEquals(1, alarms.scheduledAlarms.size)
        assertEquals(tomorrow.toLocalDate().atTime(23, 30).atZone(zone).toInstant().toEpochMilli(), alarms.peekNextScheduledAlarm()!!.triggerAtMs)
        // The alarm repeats every seven days.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarms.peekNextScheduledAlarm()!!.intervalMs)

        // After cancel, a boot schedules nothing while the reminder is off in preferences. Once
        // weight_reminder_enabled is true, a boot restores the last chosen day and time.
        WeightReminderScheduler.cancel(context)
        BootReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertTrue(alarms.scheduledAlarms.isEmpty())
        context.getSharedPreferences("zalleto_profile", Context.MODE_PRIVATE).edit().putBoolean("weight_reminder_enabled", true).commit()
        BootReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(tomorrow.toLocalDate().atTime(23, 30).atZone(zone).toInstant().toEpochMilli(), alarms.peekNextScheduledAlarm()!!.triggerAtMs)
    }

    @Test
    fun firedReminderPostsTheNotificationInTheAppLanguage() {
        // The notification language is read from settings that were stored before the alarm fires.
        context.getSharedPreferences("zalleto_settings", Context.MODE_PRIVATE).edit().putString("language", "EN").commit()
        // 2 is the Calendar value for Monday.
        WeightReminderScheduler.schedule(context, 2, 9, 0)
        // The intent saved in the alarm's PendingIntent is broadcast by hand. Idling the main
        // looper lets the receiver run and post its notification.
        val fired = shadowOf(shadowOf(context.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!.operation).savedIntent
        context.sendBroadcast(fired)
        shadowOf(Looper.getMainLooper()).idle()
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Weekly weigh-in", shadowOf(posted).contentTitle)
    }

    @Test
    fun fastingDurations() {
        // 16 h 5 min 59 s shows as 16:05, because the seconds are cut off and not rounded.
        assertEquals("16:05", fastingTime(FastingEntry(1_000, 1_000 + (16 * 60 + 5) * 60_000L + 59_000, 16).durationMs))
        assertEquals("a clock set back gives no negative fast", "0:00", fastingTime(FastingEntry(5_000, 2_000, 12).durationMs))
    }

    @Test
    fun breathMomentAt() {
        // The box pattern has four 4 s phases and a 16 s cycle. Second 37 is 5 s into cycle 2,
        // which falls in phase 1, a hold, 1 s in with 3 s left. Second 4 starts phase 1 with its
        // full 4 s left, and a negative time is held at the very start.
        val box = BreathPatterns.box
        with(BreathPatterns.momentAt(box, 37)) { assertEquals(listOf(BreathPhaseKind.HOLD, 1, 3, 2), listOf(phase.kind, secondInPhase, secondsLeftInPhase, cycle)) }
        with(BreathPatterns.momentAt(box, 4)) { assertEquals(listOf(1, 0, 4), listOf(phaseIndex, secondInPhase, secondsLeftInPhase)) }
        with(BreathPatterns.momentAt(box, -5)) { assertEquals(listOf(0, 0, 0), listOf(phaseIndex, secondInPhase, cycle)) }
        // In 4-7-8, second 18 is 4 + 7 + 7, which is the eighth and last second of the breath out.
        with(BreathPatterns.momentAt(BreathPatterns.fourSevenEight, 18)) { assertEquals(listOf(BreathPhaseKind.EXHALE, 7, 1), listOf(phase.kind, secondInPhase, secondsLeftInPhase)) }
    }
}
