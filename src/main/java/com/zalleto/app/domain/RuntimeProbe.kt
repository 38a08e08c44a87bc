/*
 * Reads memory and power-saver state from Android system services, adds the caller's request and
 * sync figures, and hands the sample to SelfMonitoringEngine.
 */
package com.zalleto.app.domain

import android.app.ActivityManager
import android.content.Context
import android.os.PowerManager

object RuntimeProbe {
    /**
     * The request and backlog figures default to zero, which the engine treats as no errors.
     */
    fun diagnose(
        context: Context,
        apiLatencyMs: Long = 0,
        failedRequests: Int = 0,
        totalRequests: Int = 0,
        syncBacklog: Int = 0,
        current: SafeRuntimeConfig = SafeRuntimeConfig(),
    ): RuntimeDiagnosis {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo().also(activityManager::getMemoryInfo)
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // Memory pressure is flagged when the system reports low memory or when available memory
        // is below its threshold.
        return SelfMonitoringEngine.diagnose(
            AppRuntimeSample(
                apiLatencyMs = apiLatencyMs,
                failedRequests = failedRequests,
                totalRequests = totalRequests,
                syncBacklog = syncBacklog,
                memoryPressure = memoryInfo.lowMemory || memoryInfo.availMem < memoryInfo.threshold,
                batterySaver = powerManager.isPowerSaveMode,
            ),
            current,
        )
    }
}
