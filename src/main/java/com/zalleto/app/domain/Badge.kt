/*
 * Seven achievement badges as plain enum constants carrying no extra data.
 */
package com.zalleto.app.domain

enum class Badge { FIRST_SESSION, FIRST_TAI_CHI, SEVEN_DAY_RHYTHM, FOUR_WEEK_CONSISTENCY, RECOVERY_DAY, PERSONAL_BEST, ASSESSMENT_COMPLETE }
