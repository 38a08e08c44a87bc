package com.zalleto.shared.coach

/**
 * Argument order must match the Triple reading in CoachPersona: DE first, EN second.
 */
private fun cue(de: List<String>, en: List<String>, ru: List<String>) =
    Triple(de, en, ru)
