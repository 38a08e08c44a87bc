/*
 * Pairs a member's numeric user id and display name with role and sharing level.
 */
package com.zalleto.app.data

data class ApiMember(val userId: Int, val displayName: String, val role: String, val sharingLevel: String)
