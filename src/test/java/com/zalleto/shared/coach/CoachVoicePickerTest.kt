/*
 * Checks how CoachVoicePicker.pick chooses a system voice for a persona's gender and index, and
 * how genderOf reads a gender from a voice name.
 */
package com.zalleto.shared.coach

import com.zalleto.shared.coach.CoachVoicePicker.genderOf
import com.zalleto.shared.coach.CoachVoicePicker.pick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CoachVoicePickerTest {
    private fun persona(gender: String, index: Int = 0) =
        CoachPersona("p", gender, 1f, 1f, index, Triple("P", "P", "P"), Triple("s", "s", "s"), emptyMap())

    @Test
    fun femaleCoachGetsTheBestOfflineFemaleVoice() {
        val voices = listOf(
            SystemVoice("de-de-x-nfh-network", needsNetwork = true, quality = 500),
            SystemVoice("de-de-x-deb-local", quality = 400),
            SystemVoice("de-de-language", quality = 400),
            SystemVoice("de-de-x-dea-local", quality = 300),
        )
        // The network voice loses despite the top quality, and both 400 voices lose to the one at
        // 300, so locality and gender rank before quality.
        assertEquals("de-de-x-dea-local", pick(persona("FEMALE"), voices))
    }

    @Test
    fun genderWordsComeBeforeCodesAndCodesNeedAnXToken() {
        assertEquals("FEMALE", genderOf("Anna (Female)"))
        assertEquals("MALE", genderOf("Male voice x tpf"))
        assertEquals("MALE", genderOf("en-us-x-iom-local"))
        assertEquals("FEMALE", genderOf("ru-RU-x-RUC-local"))
        assertNull(genderOf("nfh-local"))
        assertNull(genderOf("en-us-x-abc-local"))
    }

    @Test
    fun pickSortsByNameAtEqualQualityWrapsTheIndexAndFallsBackByTier() {
        val voices = listOf(SystemVoice("b male"), SystemVoice("a male"), SystemVoice("z"))
        // The two male voices sort by name to a, b; index 3 wraps to 3 mod 2 = 1, giving "b male".
        // With no female voice, the ungendered "z" comes first.
        assertEquals("b male", pick(persona("MALE", 3), voices))
        assertEquals("z", pick(persona("FEMALE"), voices))
        // Quality 1 sorts first, so index -1 wraps to the last, "a male"; a network voice is taken
        // only when nothing else is left.
        assertEquals("a male", pick(persona("FEMALE", -1), listOf(SystemVoice("a male"), SystemVoice("b male", quality = 1))))
        assertEquals("net male", pick(persona("MALE"), listOf(SystemVoice("net male", needsNetwork = true))))
        assertNull(pick(persona("MALE"), emptyList()))
    }
}
