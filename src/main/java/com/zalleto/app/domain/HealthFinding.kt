/*
 * Names sleep, heart-rate, step and activity findings; each row holds one signal's alternative
 * levels.
 */
package com.zalleto.app.domain

enum class HealthFinding {
    VERY_SHORT_SLEEP, SHORT_SLEEP, GOOD_SLEEP,
    HRV_WELL_BELOW_USUAL, HRV_BELOW_USUAL,
    RESTING_HR_WELL_ABOVE_USUAL, RESTING_HR_ABOVE_USUAL,
    LOW_STEPS, STEPS_ON_TARGET,
    ACTIVE_MINUTES_BELOW_GOAL, ACTIVE_MINUTES_ON_GOAL,
}
