/*
 * Holds one runtime measurement. The constructor rejects negative latency, backlog or failures,
 * and more failures than total requests.
 */
package com.zalleto.app.domain

data class AppRuntimeSample(val apiLatencyMs: Long, val failedRequests: Int, val totalRequests: Int, val syncBacklog: Int, val memoryPressure: Boolean, val batterySaver: Boolean) {
    init { require(apiLatencyMs >= 0 && failedRequests >= 0 && totalRequests >= failedRequests && syncBacklog >= 0) }
}
