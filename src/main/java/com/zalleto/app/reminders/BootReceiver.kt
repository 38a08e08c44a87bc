/*
 * Restores the weekly weight reminder when the boot-completed broadcast arrives; any other or null
 * intent is ignored.
 */
package com.zalleto.app.reminders

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Sets the weekly weight reminder again after the device restarted. */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action == Intent.ACTION_BOOT_COMPLETED) WeightReminderScheduler.restoreAfterBoot(context)
    }
}
