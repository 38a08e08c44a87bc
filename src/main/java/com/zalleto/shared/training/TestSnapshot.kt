package com.zalleto.shared.training

/** Snapshot mínimo de resultados de tests. */
data class TestSnapshot(
    val epochDay: Long,
    val chairStand30s: Int? = null,
    val wallPushUps: Int? = null,
    val tandemSeconds: Double? = null,
    val pain0to10: Int? = null,
    val stopped: Boolean = false,
)
