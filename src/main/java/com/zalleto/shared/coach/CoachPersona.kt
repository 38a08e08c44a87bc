package com.zalleto.shared.coach

/**
 * A voice-coach personality. Carries a name, a style label and a pool of
 * lines per cue, each in three languages ("DE", "EN", anything else picks
 * the third). [line] cycles through the variants by turn.
 */
data class CoachPersona(
    val id: String,
    /** Gender used to match a platform voice; see [CoachVoicePicker]. */
    val gender: String,
    val rate: Float,
    val pitch: Float,
    val systemVoiceIndex: Int,
    private val names: Triple<String, String, String>,
    private val styles: Triple<String, String, String>,
    private val lines: Map<CoachCue, Triple<List<String>, List<String>, List<String>>>,
) {
    /**
     * Exact, case-sensitive match: "de" or "en" falls through to the third language.
     */
    private fun <T> pick(lang: String, t: Triple<T, T, T>): T =
        if (lang == "DE") t.first else if (lang == "EN") t.second else t.third

    fun name(lang: String) = pick(lang, names)
    fun style(lang: String) = pick(lang, styles)
    fun variants(cue: CoachCue, lang: String): List<String> =
        pick(lang, lines.getValue(cue))

    /** Pick a variant for [turn]; cycles through the variants. */
    fun line(cue: CoachCue, lang: String, turn: Int = 0): String {
        val v = variants(cue, lang)
        // floorMod keeps negative turns in range, e.g. turn -1 over 3 variants gives index 2; an
        // empty variant list throws.
        return v[Math.floorMod(turn, v.size)]
    }
}
