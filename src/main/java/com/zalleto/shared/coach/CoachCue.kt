/*
 * Lists the four points in a session where the coach speaks.
 */
package com.zalleto.shared.coach

enum class CoachCue { PREVIEW, HALFWAY, TEN_SECONDS, COMPLETE }
