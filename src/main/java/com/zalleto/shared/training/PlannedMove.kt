/*
 * A move in a plan, named by type and lasting a number of seconds.
 */
package com.zalleto.shared.training

data class PlannedMove(
    val type: String,
    val seconds: Int,
)
