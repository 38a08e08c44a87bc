/*
 * Holds an invite's token, expiry, email and role as read-only values.
 */
package com.zalleto.app.data

data class ApiInvite(val token: String, val expiresAt: String, val email: String, val role: String)
