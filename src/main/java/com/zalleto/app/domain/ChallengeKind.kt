/*
 * Four kinds of challenge measure as plain constants without properties.
 */
package com.zalleto.app.domain

enum class ChallengeKind { CONSISTENCY, MINUTES_ACTIVE, SESSIONS_COMPLETED, TEAM_COMPLETION }
