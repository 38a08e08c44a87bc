package com.zalleto.shared.coach

/** A platform voice offered to the picker — name + whether it needs network. */
data class SystemVoice(
    val name: String,
    /** True for a voice that needs the network to render. */
    val needsNetwork: Boolean = false,
    /** Quality weight; higher is preferred by [CoachVoicePicker.pick]. */
    val quality: Int = 0,
)
