/*
 * Speaks the coach's cues: the persona list becomes the voice profiles offered for choice,
 * coachLine picks the persona's text for a cue, and announce speaks it. announce takes rate and
 * pitch from the persona. It picks a voice from the names App listed for the current language,
 * preferring one saved for that language and persona.
 */
package com.zalleto.app

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.zalleto.shared.coach.CoachCue
import com.zalleto.shared.coach.CoachPersonas
import com.zalleto.shared.coach.CoachVoicePicker
import com.zalleto.shared.coach.SystemVoice
import java.util.Locale

/** The voice profiles the profile page offers, one per coach persona. */
internal val coachVoiceProfiles: List<CoachVoiceProfile> =
    CoachPersonas.all.map { CoachVoiceProfile(it.id, it.gender, it.rate, it.pitch, it.systemVoiceIndex) }

/** The persona's line for [cue]; each line taken moves the turn on, so variants alternate. */
internal fun coachLine(
    coachTurn: MutableIntState,
    trainerVoiceProfile: MutableState<String>,
    lang: MutableState<String>,
    cue: CoachCue,
): String = CoachPersonas.byId(trainerVoiceProfile.value).line(cue, lang.value, coachTurn.intValue++)

/**
 * DE and EN map to German and English, and any other code maps to Russian, matching appLanguage.
 */
internal fun localeOf(lang: String): Locale = when (lang) { "DE" -> Locale.GERMAN; "EN" -> Locale.ENGLISH; else -> Locale("ru") }

/**
 * Speaks [message] with the chosen profile's rate and pitch, in the voice chosen for this language
 * and profile, else the one [CoachVoicePicker] picks from the installed voices.
 */
internal fun announce(
    context: Context,
    speech: TextToSpeech?,
    speechReady: MutableState<Boolean>,
    lang: MutableState<String>,
    trainerVoiceProfile: MutableState<String>,
    installedTtsVoiceNames: MutableState<List<String>>,
    speechVoiceStatus: MutableState<String>,
    message: String,
) {
    // Until the engine is ready, a message in the current language goes into the status and
    // nothing is spoken.
    if (speech == null || !speechReady.value) {
        speechVoiceStatus.value = tx(lang.value, "speechNotReady")
        return
    }
    val persona = CoachPersonas.byId(trainerVoiceProfile.value)
    speech.language = localeOf(lang.value)
    speech.setSpeechRate(persona.rate)
    speech.setPitch(persona.pitch)
    // Only voices that App listed for the current language can be chosen.
    val installed = speech.voices.orEmpty().filter { it.name in installedTtsVoiceNames.value }
    val chosen = context.getSharedPreferences("zalleto_settings", Context.MODE_PRIVATE)
        .getString("tts_voice_${lang.value}_${persona.id}", "").orEmpty()
    // A saved voice name wins. Otherwise the picker chooses, and an empty name means it found
    // none.
    val name = chosen.ifEmpty {
        CoachVoicePicker.pick(persona, installed.map { SystemVoice(it.name, it.isNetworkConnectionRequired, it.quality) }).orEmpty()
    }
    // The voice is set only when the name is among those candidates; otherwise the engine keeps
    // the voice its language setting gave it.
    installed.firstOrNull { it.name == name }?.let { speech.voice = it }
    speechVoiceStatus.value = name
    // QUEUE_FLUSH drops any line still being spoken, so a new cue is not held back.
    speech.speak(message, TextToSpeech.QUEUE_FLUSH, null, "coach")
}
