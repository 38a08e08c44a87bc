/*
 * Immutable community invite limited by expiry, use count and revocation; construction rejects a
 * maxUses below 1 or uses outside 0..maxUses.
 */
package com.zalleto.app.domain

import java.time.Instant
import java.util.UUID

data class CommunityInvite(
    val id: String = UUID.randomUUID().toString(),
    val communityId: String,
    val createdBy: String,
    val expiresAt: Instant,
    val maxUses: Int = 1,
    val uses: Int = 0,
    val revoked: Boolean = false,
) {
    init {
        require(maxUses > 0)
        require(uses in 0..maxUses)
    }

    /**
     * Expiry is exclusive: when now equals expiresAt, the invite is already invalid.
     */
    fun isValid(now: Instant = Instant.now()): Boolean =
        !revoked && now.isBefore(expiresAt) && uses < maxUses
}
