/*
 * Immutable training-adaptation snapshot: a level starting at the shared start level, recorded
 * complaints, and two factors defaulting to 1.0.
 */
package com.zalleto.app

import com.zalleto.shared.training.Complaint
import com.zalleto.shared.training.TrainingAdaptation

internal data class AdaptationState(
    val level: Int = TrainingAdaptation.START_LEVEL,
    val complaints: List<Complaint> = emptyList(),
    val dayFactor: Double = 1.0,
    val walkFactor: Double = 1.0,
)
