/*
 * Schedules, cancels and shows a weekly weight-logging reminder. schedule saves the day and time
 * in the profile preferences and sets a repeating weekly alarm whose broadcast reaches
 * WeightReminderReceiver, which calls showNotification. cancel removes that alarm and clears the
 * enabled flag, and restoreAfterBoot reschedules from the saved values. schedule and cancel build
 * the same PendingIntent, so cancel matches the alarm that schedule set.
 */
package com.zalleto.app.reminders

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import java.util.Calendar

object WeightReminderScheduler {
    private const val REQUEST_CODE = 4315
    private const val CHANNEL_ID = "3afit_weight_reminder"

    fun schedule(context: Context, dayOfWeek: Int, hour: Int, minute: Int) {
        // The settings are saved before the alarm is set so that restoreAfterBoot can rebuild the
        // alarm; dayOfWeek uses the Calendar numbering, where Sunday is 1.
        context.getSharedPreferences("zalleto_profile", Context.MODE_PRIVATE).edit()
            .putBoolean("weight_reminder_enabled", true)
            .putInt("weight_reminder_day", dayOfWeek)
            .putInt("weight_reminder_hour", hour)
            .putInt("weight_reminder_minute", minute)
            .apply()

        // The current time is read before the hour and minute fields are overwritten, so that the
        // check below compares against the real moment.
        val target = Calendar.getInstance()
        val now = target.timeInMillis
        val currentDay = target.get(Calendar.DAY_OF_WEEK)
        // This counts the days forward to the target weekday; with a Monday (2) target on a Friday
        // (6), (2 - 6 + 7) % 7 gives 3.
        var days = (dayOfWeek - currentDay + 7) % 7
        target.set(Calendar.HOUR_OF_DAY, hour)
        target.set(Calendar.MINUTE, minute)
        target.set(Calendar.SECOND, 0)
        target.set(Calendar.MILLISECOND, 0)
        // If the target is today but the time has already passed, the first reminder moves to the
        // same weekday next week.
        if (days == 0 && target.timeInMillis <= now) days = 7
        target.add(Calendar.DAY_OF_YEAR, days)

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pendingIntent = reminderPendingIntent(context)
        // Setting an alarm with a matching PendingIntent replaces the earlier alarm, so calling
        // schedule again does not add a second reminder; the inexact timing lets the system shift
        // delivery.
        alarmManager.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            target.timeInMillis,
            AlarmManager.INTERVAL_DAY * 7,
            pendingIntent
        )
    }

    fun cancel(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(reminderPendingIntent(context))
        context.getSharedPreferences("zalleto_profile", Context.MODE_PRIVATE)
            .edit().putBoolean("weight_reminder_enabled", false).apply()
    }

    fun restoreAfterBoot(context: Context) {
        val prefs = context.getSharedPreferences("zalleto_profile", Context.MODE_PRIVATE)
        // Nothing is rescheduled unless schedule last left the flag enabled; missing values fall
        // back to Monday at 9:00.
        if (!prefs.getBoolean("weight_reminder_enabled", false)) return
        schedule(
            context,
            prefs.getInt("weight_reminder_day", Calendar.MONDAY),
            prefs.getInt("weight_reminder_hour", 9),
            prefs.getInt("weight_reminder_minute", 0)
        )
    }

    private fun reminderPendingIntent(context: Context): PendingIntent =
        PendingIntent.getBroadcast(
            context,
            REQUEST_CODE,
            Intent(context, WeightReminderReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

    internal fun showNotification(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "3AFit weight reminder", NotificationManager.IMPORTANCE_DEFAULT)
        )
        val settings = context.getSharedPreferences("zalleto_settings", Context.MODE_PRIVATE)
        // Any language value other than EN or RU gets the German text.
        val language = settings.getString("language", "DE") ?: "DE"
        val title = when (language) { "EN" -> "Weekly weigh-in"; "RU" -> "Еженедельное взвешивание"; else -> "Wöchentliche Gewichtserfassung" }
        val body = when (language) {
            "EN" -> "Take a moment to log your weight. Tracking is optional."
            "RU" -> "При желании запишите свой вес. Ведение записей необязательно."
            else -> "Trage bei Bedarf dein Gewicht ein. Die Erfassung ist freiwillig."
        }
        // The launch intent can be null, and in that case the notification is posted without a tap
        // action.
        val openIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val pendingOpen = openIntent?.let {
            PendingIntent.getActivity(context, REQUEST_CODE + 1, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_menu_info_details)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .apply { pendingOpen?.let(::setContentIntent) }
            .build()
        // When notifications are disabled, or a SecurityException is thrown because permission is
        // missing, the reminder is dropped silently.
        try {
            if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                NotificationManagerCompat.from(context).notify(REQUEST_CODE, notification)
            }
        } catch (_: SecurityException) {
            // Notification permission was not granted.
        }
    }
}
