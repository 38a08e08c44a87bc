/*
 * Lists four progress visibility levels, from PRIVATE to FULL_PROFILE.
 */
package com.zalleto.app.domain

enum class ProgressVisibility { PRIVATE, ACHIEVEMENTS_ONLY, TEAM_ACTIVITY, FULL_PROFILE }
