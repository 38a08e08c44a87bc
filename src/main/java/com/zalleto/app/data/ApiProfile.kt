/*
 * Holds a profile's details; birthYear is nullable, so readers must handle a missing year.
 */
package com.zalleto.app.data

data class ApiProfile(
    val id: Int,
    val displayName: String,
    val birthYear: Int?,
    val sexReference: String,
    val isMinor: Boolean,
)
