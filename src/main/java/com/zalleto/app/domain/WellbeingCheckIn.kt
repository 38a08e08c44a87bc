/*
 * Holds one check-in of five wellbeing scores, each of which must lie between 0 and 10.
 */
package com.zalleto.app.domain

data class WellbeingCheckIn(
    val sleepQuality0to10: Int,
    val energy0to10: Int,
    val stress0to10: Int,
    val mood0to10: Int,
    val soreness0to10: Int
) {
    init {
        // Any score outside 0..10 makes construction throw IllegalArgumentException.
        require(listOf(sleepQuality0to10, energy0to10, stress0to10, mood0to10, soreness0to10).all { it in 0..10 })
    }
}
