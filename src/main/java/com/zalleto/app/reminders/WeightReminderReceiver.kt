/*
 * Broadcast receiver for the weekly alarm, which posts the weight reminder notification when
 * triggered.
 */
package com.zalleto.app.reminders

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class WeightReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) { WeightReminderScheduler.showNotification(context) }
}
