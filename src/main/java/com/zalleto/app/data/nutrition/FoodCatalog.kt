/*
 * Holds an offline food catalogue built from JSON documents and answers lookups by id, by Food-101
 * index and by free-text name. parse reads measured dishes first, then library estimates whose ids
 * are not already measured, and hands both lists to the constructor. The constructor builds two
 * lookup maps once. search normalises the query and every name of every food, scores them in tiers
 * and sorts the hits. localNames feeds both search matching and displayName.
 */
package com.zalleto.app.data.nutrition

import java.text.Normalizer
import org.json.JSONArray
import org.json.JSONObject

/**
 * In-memory offline food catalogue: measured dishes plus the estimate library,
 * with lookup by id, by Food-101 index and by name search.
 * Parsing is pure (JSON strings in).
 */
class FoodCatalog(
    val foods: List<OfflineFood>,
    private val localNames: Map<String, Map<String, String>> = emptyMap(),
) {
    /**
     * associateBy keeps the last food for a repeated id. parse never produces such repeats because
     * it skips library ids already measured.
     */
    private val foodsById = foods.associateBy { it.id }
    /**
     * Only foods with a Food-101 index are kept here. If two foods share an index, the later one
     * in foods wins.
     */
    private val foodsByFood101 = foods.filter { it.food101Index != null }
        .associateBy { it.food101Index!! }

    fun byId(id: String): OfflineFood? = foodsById[id]

    fun forFood101(index: Int): OfflineFood? = foodsByFood101[index]

    /**
     * Falls back to the food's own name when the language is unknown or has no entry for this id.
     */
    fun displayName(food: OfflineFood, lang: String): String =
        localNames[lang]?.get(food.id) ?: food.name

    /**
     * Scores each food's name, localized names and aliases against the query
     * and returns the best matches. Ties go to measured dishes, then to
     * shorter display names, then to the name.
     */
    fun search(query: String, lang: String = "", limit: Int = 20): List<OfflineFood> {
        val q = normalise(query)
        // A query shorter than two characters after normalisation gives an empty result.
        if (q.length < 2) return emptyList()
        val tokens = q.split(*charArrayOf()).filter { it.isNotBlank() }
        return foods.mapNotNull { food ->
            val names = buildList {
                add(normalise(food.name))
                // Localized names from every language are matched, not only lang; lang affects
                // only the display-length tie-break.
                addAll(localNames.values.mapNotNull { it[food.id] }.map(::normalise))
                addAll(food.aliases.map(::normalise))
            }
            // names always holds at least food.name, so maxOf has a value to return. A food whose
            // best score is 0 is dropped.
            val score = names.maxOf { matchScore(it, q, tokens) }
            if (score == 0) null
            else Triple(food, score, normalise(displayName(food, lang)).length)
        }
            .sortedWith(
                compareByDescending<Triple<OfflineFood, Int, Int>> { it.second }
                    .thenBy { if (it.first.source == FoodSource.MEASURED) 0 else 1 }
                    .thenBy { it.third }
                    .thenBy { it.first.name },
            )
            .take(limit)
            .map { it.first }
    }

    companion object {
        /**
         * search applies this to both the query and the names, so they are compared in the same
         * form: lowercased, NFD-decomposed and trimmed.
         */
        fun normalise(text: String): String {
            val stripped = Normalizer.normalize(text.lowercase(), Normalizer.Form.NFD)
                .replace(Regex(""), "")
                .replace('ё', 'е')
            return stripped.replace(Regex(""), " ").trim()
        }

        /**
         * The tiers are tried in order and the first match wins. A name equal to the query scores
         * 100, and one that begins with it scores 80. The 50 tier needs at least two tokens. For
         * example, two hits that both score 80 put a measured dish before an estimate; within the
         * same source, the shorter display name comes first.
         */
        private fun matchScore(name: String, query: String, tokens: List<String>): Int = when {
            name == query -> 100
            name.startsWith("$query ") || name.startsWith(query) -> 80
            name.split(*charArrayOf()).any { it.startsWith(query) } -> 70
            name.contains(query) -> 60
            tokens.size > 1 && tokens.all { token ->
                name.split(*charArrayOf()).any { it.startsWith(token) }
            } -> 50
            else -> 0
        }

        /** Parses the measured, library and vocabulary JSON documents into a catalogue. */
        fun parse(
            measuredJson: String,
            libraryJson: String,
            vocabularyJson: String,
            localNames: Map<String, Map<String, String>> = emptyMap(),
        ): FoodCatalog {
            val vocabulary = JSONArray(vocabularyJson)
            // Maps each kept vocabulary entry's string to its integer. Measured foods look up
            // their id here to get food101Index; a repeated key keeps the last value.
            val foodId101ByName = (0 until vocabulary.length())
                .asSequence()
                .map { vocabulary.getJSONObject(it) }
                .filter { !it.optBoolean("") && !it.isNull("") }
                .associate { it.getString("") to it.getInt("") }

            // getJSONObject and getString throw JSONException when "foods" or a food's name is
            // missing, so malformed input fails the whole parse.
            val measured = JSONObject(measuredJson).getJSONObject("foods").let { foodsJson ->
                foodsJson.keys().asSequence().map { id ->
                    val food = foodsJson.getJSONObject(id)
                    OfflineFood(
                        id = id,
                        name = food.getString("name"),
                        source = FoodSource.MEASURED,
                        per100g = toPer100g(food.getJSONObject("")),
                        portions = portions(food),
                        servingG = servingG(food, 100.0),
                        aliases = food.optJSONArray("aliases").let { array ->
                            if (array == null) emptyList()
                            else List(array.length()) { array.getString(it) }
                        },
                        food101Index = foodId101ByName[id],
                    )
                }.toList()
            }
            // Library entries with a measured id are skipped, so the measured version of a dish
            // always wins.
            val measuredIds = measured.map { it.id }.toSet()
            val estimates = JSONObject(libraryJson).getJSONObject("foods").let { foodsJson ->
                foodsJson.keys().asSequence()
                    .filter { it !in measuredIds }
                    .map { id ->
                        val food = foodsJson.getJSONObject(id)
                        // Estimates get no aliases or Food-101 index here, and get a group only
                        // when it is non-blank.
                        OfflineFood(
                            id = id,
                            name = food.getString("name"),
                            source = FoodSource.ESTIMATE,
                            per100g = toPer100g(food.getJSONObject("")),
                            portions = portions(food),
                            servingG = servingG(food, 100.0),
                            group = food.optString("group").takeIf { it.isNotBlank() },
                        )
                    }
                    .toList()
            }
            // Measured foods come first in foods; search re-sorts, so this order matters only to
            // callers reading foods directly.
            return FoodCatalog(measured + estimates, localNames)
        }

        /**
         * optDouble gives NaN for missing or non-numeric values, and those keys are dropped. For
         * example, a value of "x" is left out, while 52 becomes 52.0.
         */
        private fun toPer100g(json: JSONObject): Map<String, Double> =
            json.keys().asSequence()
                .mapNotNull { key -> json.optDouble(key).takeIf { !it.isNaN() }?.let { key to it } }
                .toMap()

        /**
         * Each portion must be a two-element array of label and grams; other shapes throw. A
         * missing "portions" key gives no portions.
         */
        private fun portions(json: JSONObject): List<Portion> {
            val array = json.optJSONArray("portions") ?: return emptyList()
            return List(array.length()) { index ->
                array.getJSONArray(index).let { Portion(it.getString(0), it.getDouble(1)) }
            }
        }

        /**
         * Uses prior.servingG only when it is a positive number. Otherwise it returns default; for
         * example, -5 or a missing prior both give 100.0.
         */
        private fun servingG(json: JSONObject, default: Double): Double =
            json.optJSONObject("prior")?.optDouble("servingG")
                ?.takeIf { !it.isNaN() && it > 0.0 } ?: default

        /** Reads the "names" object as lang → (id → name). */
        fun parseNames(json: String): Map<String, Map<String, String>> {
            // Throws when "names" is missing or any language holds a non-string value. The result
            // is the lang-to-(id-to-name) map that the constructor takes.
            val names = JSONObject(json).getJSONObject("names")
            return names.keys().asSequence().associateWith { lang ->
                names.getJSONObject(lang).let { node ->
                    node.keys().asSequence().associateWith { node.getString(it) }
                }
            }
        }
    }
}
