/*
 * Tests SelfMonitoringEngine.diagnose, which turns an AppRuntimeSample into a status, an ordered
 * issue list and a suggested SafeRuntimeConfig, starting from defaults or from a config passed in.
 */
package com.zalleto.app.domain

import org.junit.Assert.assertEquals
import org.junit.Test

class SelfMonitoringEngineTest {
    private fun sample(latency: Long = 0, failed: Int = 0, total: Int = 0, backlog: Int = 0, memory: Boolean = false, battery: Boolean = false) =
        AppRuntimeSample(latency, failed, total, backlog, memory, battery)

    @Test
    fun healthySampleIsOkAndKeepsTheConfig() {
        // The limits are exclusive: 1800 ms latency, 2 of 10 failed requests and a backlog of 500
        // are all still healthy.
        assertEquals(RuntimeDiagnosis("OK", emptyList(), SafeRuntimeConfig()), SelfMonitoringEngine.diagnose(sample(latency = 1_800, failed = 2, total = 10, backlog = 500)))
    }

    @Test
    fun everyIssueIsListedAndItsAdjustmentsStack() {
        // One step past each limit: 1801 ms, 3 of 10 failed, a backlog of 501, plus the memory and
        // battery flags.
        val d = SelfMonitoringEngine.diagnose(sample(latency = 1_801, failed = 3, total = 10, backlog = 501, memory = true, battery = true))
        assertEquals("ATTENTION", d.status)
        assertEquals(listOf("HIGH_API_ERROR_RATE", "HIGH_API_LATENCY", "MEMORY_PRESSURE", "BATTERY_SAVER", "SYNC_BACKLOG_HIGH"), d.issues)
        // Every adjustment is applied together on top of the defaults, including switching
        // background sync off.
        assertEquals(SafeRuntimeConfig(nutritionCacheTtlSeconds = 1_800, searchDebounceMs = 1_200, imageMaxEdgePx = 896, syncBatchSize = 20, backgroundSyncEnabled = false), d.suggestedConfig)
    }

    @Test
    fun adjustmentsStayWithinTheirBounds() {
        val current = SafeRuntimeConfig(nutritionCacheTtlSeconds = 7_200, searchDebounceMs = 2_400, imageMaxEdgePx = 800, syncBatchSize = 12)
        // One failure out of one request and 5000 ms latency push each setting toward a bound.
        val d = SelfMonitoringEngine.diagnose(sample(latency = 5_000, failed = 1, total = 1), current)
        // From this config the TTL comes down to 3600, while debounce, image edge and batch size
        // stop at 2500, 768 and 10.
        assertEquals(current.copy(nutritionCacheTtlSeconds = 3_600, searchDebounceMs = 2_500, imageMaxEdgePx = 768, syncBatchSize = 10), d.suggestedConfig)
    }
}
