/*
 * Turns a runtime sample into a diagnosis; each check that trips adds an issue code and may
 * tighten the config, and the checks run in order, so later checks adjust earlier results.
 */
package com.zalleto.app.domain

object SelfMonitoringEngine {
    fun diagnose(sample: AppRuntimeSample, current: SafeRuntimeConfig = SafeRuntimeConfig()): RuntimeDiagnosis {
        var config = current
        val issues = mutableListOf<String>()
        // With no requests, the error rate is zero rather than a division by zero.
        val errorRate = if (sample.totalRequests == 0) 0.0 else sample.failedRequests.toDouble() / sample.totalRequests
        if (errorRate > 0.20) {
            issues += "HIGH_API_ERROR_RATE"
            // The cache lifetime is clamped into 30 to 60 minutes, and the batch size halves but
            // stays at least 10, e.g. 50 becomes 25.
            config = config.copy(nutritionCacheTtlSeconds = config.nutritionCacheTtlSeconds.coerceAtLeast(30 * 60).coerceAtMost(60 * 60), syncBatchSize = (config.syncBatchSize / 2).coerceAtLeast(10))
        }
        if (sample.apiLatencyMs > 1_800) {
            issues += "HIGH_API_LATENCY"
            config = config.copy(searchDebounceMs = (config.searchDebounceMs + 300).coerceAtMost(2_500), imageMaxEdgePx = (config.imageMaxEdgePx - 128).coerceAtLeast(768))
        }
        if (sample.memoryPressure) {
            issues += "MEMORY_PRESSURE"
            // When high latency also tripped, the default edge of 1280 becomes 1152 and then 896.
            config = config.copy(imageMaxEdgePx = (config.imageMaxEdgePx - 256).coerceAtLeast(768), syncBatchSize = config.syncBatchSize.coerceAtMost(20))
        }
        if (sample.batterySaver) {
            issues += "BATTERY_SAVER"
            config = config.copy(backgroundSyncEnabled = false)
        }
        // A high backlog adds an issue but changes no config.
        if (sample.syncBacklog > 500) issues += "SYNC_BACKLOG_HIGH"
        return RuntimeDiagnosis(status = if (issues.isEmpty()) "OK" else "ATTENTION", issues = issues, suggestedConfig = config)
    }
}
