/*
 * Four challenge lifecycle states, with no transition rules in this enum.
 */
package com.zalleto.app.domain

enum class ChallengeStatus { DRAFT, ACTIVE, COMPLETED, CANCELLED }
