package com.zalleto.shared.coach

/**
 * Picks a voice whose NAME matches [CoachPersona.gender]. The gender is read
 * from the voice name: either from a gender word among its tokens, or from
 * the 3-letter code that follows an "x" token.
 *
 *  Voices with neither are treated as a generic fallback only when no voice
 *  of the persona's gender is available — see [pick].
 */
object CoachVoicePicker {
    /** Voice codes (after an "x" token) recognised as female / male. */
    private val femaleCodes = setOf(
        "nfh", "dea", "ruc", "rue", "dfc", "gba", "gbc",
        "fis", "sfg", "iob", "iog", "tpf", "tpc",
    )
    private val maleCodes = setOf(
        "deb", "deg", "rud", "ruf", "gbb", "gbd",
        "rjs", "iom", "iol", "tpd", "msm",
    )

    /**
     * Returns the naming-convention gender for [voiceName] ("MALE", "FEMALE"),
     * or null when the name is non-descriptive and we must treat the voice as
     * an unsorted fallback. Compares lowercase against keywords and X-tokens.
     */
    fun genderOf(voiceName: String): String? {
        val tokens = voiceName.lowercase().split(Regex("[^a-z0-9]+")).filter { it.isNotBlank() }
        // explicit word forms first
        if (tokens.any { it in setOf("female", "woman", "feminine", "fem") }) return "FEMALE"
        if (tokens.any { it in setOf("male", "man", "masculine", "masc") }) return "MALE"
        // fall back on the code following the "x" token
        val code = tokens.getOrNull(tokens.indexOf("x") + 1)?.takeIf { tokens.contains("x") }
        if (code != null && code in femaleCodes) return "FEMALE"
        if (code != null && code in maleCodes) return "MALE"
        return null
    }

    /**
     * Choose a voice for [persona] from [voices].
     *
     * Order: prefer voices that need no network, sorted by highest quality,
     * then by name. From those, take voices of the persona's gender, else
     * voices of unknown gender, else all of them. Returns null only when
     * [voices] is empty.
     */
    fun pick(persona: CoachPersona, voices: List<SystemVoice>): String? {
        if (voices.isEmpty()) return null
        // Network-needing voices are used only when every voice needs the network.
        val usable = voices.filter { !it.needsNetwork }.ifEmpty { voices }
        // Match the persona's gender and take a voice indexed by the
        // persona's systemVoiceIndex.
        val sorted = usable.sortedWith(compareByDescending<SystemVoice> { it.quality }.thenBy { it.name })
        // Exact string comparison, so persona.gender must be "MALE" or "FEMALE" to match any
        // voice.
        val sameGender = sorted.filter { genderOf(it.name) == persona.gender }
        val unknown = sorted.filter { genderOf(it.name) == null }
        // Empty tiers fall through; floorMod wraps the index, e.g. index 5 over 3 voices picks the
        // third.
        val candidates = sameGender.ifEmpty { unknown }.ifEmpty { sorted }
        return candidates[
            Math.floorMod(persona.systemVoiceIndex, candidates.size)
        ].name
    }
}
