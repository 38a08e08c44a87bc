/*
 * Holds an invite link's code, expiry and maximum use count as read-only values.
 */
package com.zalleto.app.data

data class ApiInviteLink(val code: String, val expiresAt: String, val maxUses: Int)
