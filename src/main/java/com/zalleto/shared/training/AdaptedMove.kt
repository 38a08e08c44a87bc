/*
 * A move after adaptation, with its kind of change and optional causing body area.
 */
package com.zalleto.shared.training

data class AdaptedMove(
    val type: String,
    val seconds: Int,
    val change: MoveChange = MoveChange.NONE,
    val replaces: String? = null,
    val because: BodyArea? = null,
)
