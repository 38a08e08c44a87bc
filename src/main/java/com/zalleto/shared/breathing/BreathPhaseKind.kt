package com.zalleto.shared.breathing

/** The role of a phase within a breathing rhythm. */
enum class BreathPhaseKind { INHALE, HOLD, EXHALE, REST }
