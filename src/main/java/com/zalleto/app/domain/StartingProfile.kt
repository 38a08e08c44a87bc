/*
 * Plain immutable record; no init block validates it, so any capacity Int or text is accepted.
 */
package com.zalleto.app.domain

data class StartingProfile(
    val level: String,
    val strengthCapacity: Int,
    val balanceCapacity: Int,
    val aerobicCapacity: Int,
    val mobilityCapacity: Int,
    val confidence: String,
    val restrictions: List<String>,
    val rationale: List<String>
)
