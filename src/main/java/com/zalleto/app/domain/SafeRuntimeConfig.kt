/*
 * Sets the default runtime tuning: cache lifetime, search debounce, image limits, sync batch size
 * and background sync.
 */
package com.zalleto.app.domain

data class SafeRuntimeConfig(
    val nutritionCacheTtlSeconds: Int = 15 * 60,
    val searchDebounceMs: Int = 900,
    val imageMaxEdgePx: Int = 1_280,
    val imageJpegQuality: Int = 82,
    val syncBatchSize: Int = 50,
    val backgroundSyncEnabled: Boolean = true,
)
