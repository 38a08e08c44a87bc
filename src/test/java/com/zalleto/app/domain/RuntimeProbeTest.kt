/*
 * Robolectric tests for RuntimeProbe.diagnose, which reads power save mode and memory state from
 * system services and adds request figures passed as arguments. Shadows set that device state, so
 * each result can be compared with a fixed diagnosis.
 */
package com.zalleto.app.domain

import android.app.ActivityManager
import android.content.Context
import android.os.PowerManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RuntimeProbeTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun idleDeviceWithoutRequestsIsOk() {
        // Default shadows with no request figures give OK, no issues and the default config.
        assertEquals(RuntimeDiagnosis("OK", emptyList(), SafeRuntimeConfig()), RuntimeProbe.diagnose(context))
    }

    @Test
    fun lowMemoryPowerSaveAndRequestFiguresBecomeIssues() {
        shadowOf(context.getSystemService(PowerManager::class.java)).setIsPowerSaveMode(true)
        // Available memory is set below the threshold, and the test expects this to count as
        // memory pressure.
        shadowOf(context.getSystemService(ActivityManager::class.java)).setMemoryInfo(
            ActivityManager.MemoryInfo().apply { availMem = 100; threshold = 200 },
        )
        // Half of the requests failed, latency is 2000 ms and the backlog is 600. The issues come
        // in a fixed order that does not depend on which input caused them.
        val d = RuntimeProbe.diagnose(context, apiLatencyMs = 2_000, failedRequests = 1, totalRequests = 2, syncBacklog = 600)
        assertEquals(listOf("HIGH_API_ERROR_RATE", "HIGH_API_LATENCY", "MEMORY_PRESSURE", "BATTERY_SAVER", "SYNC_BACKLOG_HIGH"), d.issues)
    }
}
