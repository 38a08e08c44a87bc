/*
 * Builds each day's training list from fixed weekly tables. A program name and a Monday-based day
 * index pick a row of move types, and each type gets a base duration. move turns a type into a
 * displayed Move with a localized name, repetition hint and tip in the current app language.
 * planMovesForDay passes the base list through TrainingAdaptation with the shared adaptationState,
 * then rebuilds Moves from the adapted types and seconds, so names always come from the type
 * again. The tai chi list is built apart from this, from a rotating pool of forms.
 */
package com.zalleto.app

import com.zalleto.app.ui.t
import com.zalleto.shared.training.PlannedMove
import com.zalleto.shared.training.TrainingAdaptation

// The weekly plans: Monday = 0 … Sunday = 6, one strength part and one tai chi part a day.

private val programDays: Map<String, List<List<String>>> = mapOf(
    "foundation" to listOf(
        listOf("warm", "squat", "push", "bridge", "bird", "cool"),
        listOf("warm", "walk", "mobility", "cool"),
        listOf("warm", "squat", "push", "heel_raise", "balance", "cool"),
        listOf("warm", "walk", "mobility", "cool"),
        listOf("warm", "bridge", "bird", "hip_abduction", "push", "cool"),
        listOf("warm", "walk", "balance", "cool"),
        listOf("mobility", "walk"),
    ),
    "balance" to listOf(
        listOf("warm", "balance", "heel_raise", "hip_abduction", "cool"),
        listOf("warm", "walk", "mobility", "cool"),
        listOf("warm", "squat", "balance", "seated_march", "cool"),
        listOf("warm", "walk", "mobility", "cool"),
        listOf("warm", "balance", "bridge", "heel_raise", "cool"),
        listOf("warm", "walk", "balance", "cool"),
        listOf("mobility", "walk"),
    ),
    "low_impact" to listOf(
        listOf("warm", "seated_march", "knee_extension", "heel_raise", "cool"),
        listOf("warm", "walk", "mobility", "cool"),
        listOf("warm", "seated_march", "push", "bridge", "cool"),
        listOf("warm", "walk", "mobility", "cool"),
        listOf("warm", "knee_extension", "hip_abduction", "heel_raise", "cool"),
        listOf("warm", "walk", "mobility", "cool"),
        listOf("mobility", "walk"),
    ),
)

/**
 * Seconds a move type runs before adaptation: warm-up and cool-down 120, walk 600, mobility 90.
 * Every other type, including balance and the strength moves, gets 45.
 */
private fun baseSeconds(type: String): Int = when (type) {
    "warm", "cool" -> 120
    "walk" -> 600
    "mobility" -> 90
    else -> 45
}

/** The day's strength moves before any adaptation; an unknown program reads as foundation. */
internal fun basePlanMovesForDay(day: Int, program: String): List<Move> =
    (programDays[program] ?: programDays.getValue("foundation"))[day.coerceIn(0, 6)].map { type ->
        move(type, baseSeconds(type))
    }

/** The day's strength moves adapted to the app's level, complaints and health factors. */
internal fun planMovesForDay(day: Int, program: String): List<Move> =
    TrainingAdaptation.adapt(
        basePlanMovesForDay(day, program).map { PlannedMove(it.type, it.seconds) },
        adaptationState.level, adaptationState.complaints, adaptationState.dayFactor, adaptationState.walkFactor,
    ).map { move(it.type, it.seconds) }

/**
 * Pool for the two middle tai chi forms. planTaiMovesForDay takes the form at the day's index and
 * the next one, wrapping with mod. Monday (0) gets horse then crane, Thursday (3) gets cloud then
 * horse, and Sunday (6) gets brush then cloud. mod also keeps a negative day in range.
 */
private val taiForms = listOf("tai_horse", "tai_crane", "tai_brush", "tai_cloud")

/** The day's tai chi forms: the fixed opening and closing around two forms that change daily. */
internal fun planTaiMovesForDay(day: Int): List<TaiMove> =
    (listOf("tai_wuji", "tai_opening", "tai_commencement") +
        listOf(taiForms[day.mod(taiForms.size)], taiForms[(day + 1).mod(taiForms.size)]) + "tai_closing")
        .map { TaiMove(it, if (it == "tai_wuji") 60 else 90, it) }

/**
 * Reads the language when it is called, so a list built earlier keeps the texts of the language it
 * was built in.
 */
private fun move(type: String, seconds: Int): Move {
    val lang = appLanguage.value
    // Paced types (warm, cool, walk, mobility, balance) get a pace hint. Every other type is
    // treated as a repetition exercise with 8–12 reps.
    val reps = when (type) {
        "warm", "cool", "walk", "mobility", "balance" -> t(lang, "ruhig im eigenen Tempo", "calmly at your own pace", "спокойно в своём темпе")
        else -> t(lang, "8–12 Wiederholungen", "8–12 repetitions", "8–12 повторений")
    }
    // The raw type goes in last, so callers such as planMovesForDay can get the type back after
    // the name was localized.
    return Move(moveName(lang, type), seconds, reps, moveTip(lang, type), type)
}

/**
 * Localized names for strength moves and tai chi forms alike. An unknown type falls through and is
 * shown as its raw key.
 */
internal fun moveName(lang: String, type: String): String = when (type) {
    "warm" -> t(lang, "Aufwärmen", "Warm-up", "Разминка")
    "squat" -> t(lang, "Kniebeuge zum Stuhl", "Sit-to-stand squat", "Приседание к стулу")
    "push" -> t(lang, "Wand-Liegestütz", "Wall push-up", "Отжимание от стены")
    "bridge" -> t(lang, "Beckenheben", "Glute bridge", "Ягодичный мостик")
    "bird" -> t(lang, "Vierfüßlerstand", "Bird dog", "Птица-собака")
    "cool" -> t(lang, "Abkühlen", "Cool-down", "Заминка")
    "walk" -> t(lang, "Gehen", "Walk", "Ходьба")
    "mobility" -> t(lang, "Beweglichkeit", "Mobility", "Подвижность")
    "balance" -> t(lang, "Gleichgewicht", "Balance", "Равновесие")
    "heel_raise" -> t(lang, "Fersenheben", "Heel raise", "Подъём на носки")
    "knee_extension" -> t(lang, "Kniestrecken im Sitzen", "Seated knee extension", "Разгибание колена сидя")
    "hip_abduction" -> t(lang, "Bein seitlich heben", "Side leg raise", "Отведение ноги в сторону")
    "seated_march" -> t(lang, "Marschieren im Sitzen", "Seated march", "Марш сидя")
    "tai_wuji" -> t(lang, "Wuji-Stand", "Wuji stance", "Стойка у-цзи")
    "tai_opening" -> t(lang, "Öffnen", "Opening", "Открытие")
    "tai_commencement" -> t(lang, "Beginn", "Commencement", "Начало")
    "tai_horse" -> t(lang, "Pferdestand", "Horse stance", "Стойка всадника")
    "tai_crane" -> t(lang, "Kranich", "Crane", "Журавль")
    "tai_brush" -> t(lang, "Knie streifen", "Brush knee", "Отмахивание у колена")
    "tai_cloud" -> t(lang, "Wolkenhände", "Cloud hands", "Руки-облака")
    "tai_closing" -> t(lang, "Abschluss", "Closing", "Завершение")
    else -> type
}

/**
 * Tips are grouped by body region. Types without their own tip, such as warm, walk or the tai chi
 * forms, get the general breathing hint.
 */
private fun moveTip(lang: String, type: String): String = when (type) {
    "squat", "knee_extension", "seated_march" -> t(lang, "Knie über den Füßen, langsam und kontrolliert.", "Knees over the feet, slow and controlled.", "Колени над стопами, медленно и под контролем.")
    "push", "bird" -> t(lang, "Rumpf fest, Schultern weg von den Ohren.", "Core firm, shoulders away from the ears.", "Корпус собран, плечи опущены.")
    "bridge", "hip_abduction" -> t(lang, "Becken ruhig halten, nicht ins Hohlkreuz.", "Keep the pelvis steady, don't arch the back.", "Таз неподвижен, не прогибайтесь в пояснице.")
    "balance", "heel_raise" -> t(lang, "Eine Hand nahe an Stuhl oder Wand.", "Keep a hand near a chair or wall.", "Держите руку рядом со стулом или стеной.")
    else -> t(lang, "Ruhig atmen, ohne Schmerz.", "Breathe calmly, without pain.", "Дышите спокойно, без боли.")
}

/** Texts asked for by key; an unknown key is shown as itself. */
internal fun tx(lang: String, key: String): String = when (key) {
    "breathingTitle" -> t(lang, "Atemübungen", "Breathing exercises", "Дыхательные упражнения")
    "weightProfileTitle" -> t(lang, "Gewicht", "Weight", "Вес")
    "fastingTitle" -> t(lang, "Fasten", "Fasting", "Голодание")
    "speechNotReady" -> t(lang, "Sprachausgabe ist noch nicht bereit.", "Speech output is not ready yet.", "Синтез речи ещё не готов.")
    else -> key
}
