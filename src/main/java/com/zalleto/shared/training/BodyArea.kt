/*
 * Body areas a Complaint names and an AdaptedMove may cite as its cause.
 */
package com.zalleto.shared.training

enum class BodyArea {
    KNEE,
    HIP,
    LOWER_BACK,
    SHOULDER,
    WRIST,
    NECK,
    ANKLE,
    BALANCE,
}
