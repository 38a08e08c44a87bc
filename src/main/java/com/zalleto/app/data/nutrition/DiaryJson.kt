/*
 * Turns a Diary into JSON text with a version number and reads it back. Enums are stored by name,
 * and dates and times as ISO text. read checks the version first, then rebuilds each entry through
 * the DiaryEntry constructor, so its range checks run on loaded data too. Malformed text, unknown
 * names or bad dates throw instead of returning a partial Diary.
 */
package com.zalleto.app.data.nutrition

import java.time.LocalDate
import java.time.LocalTime
import org.json.JSONArray
import org.json.JSONObject

/** Versioned JSON codec for the saved diary file. */
object DiaryJson {
  /**
   * read accepts versions from 1 up to this value, so a file with a higher number is refused.
   */
  const val VERSION = 1

  fun write(diary: Diary): String =
    JSONObject()
      .put("version", VERSION)
      .put("entries", JSONArray().also { arr -> diary.entries.forEach { arr.put(entryJson(it)) } })
      .toString()

  fun read(text: String): Diary {
    // Throws JSONException if the text is not a JSON object.
    val root = JSONObject(text)
    // A missing version reads as 0 and is rejected.
    val version = root.optInt("version", 0)
    // For example, version 2 while VERSION is 1 throws IllegalArgumentException.
    require(version in 1..VERSION) { "diary version $version is not supported" }
    val arr = root.getJSONArray("entries")
    // Entries keep their array order, and one bad entry fails the whole read.
    return Diary((0 until arr.length()).map { entry(arr.getJSONObject(it)) })
  }

  /**
   * Absent optional fields are written as JSONObject.NULL, so every key is present.
   */
  private fun entryJson(e: DiaryEntry): JSONObject = JSONObject()
    .put("id", e.id)
    .put("date", e.date.toString())
    .put("meal", e.meal.name)
    .put("time", e.time?.toString() ?: JSONObject.NULL)
    .put("foodId", e.foodId)
    .put("name", e.name)
    .put("brand", e.brand ?: JSONObject.NULL)
    .put("source", e.source.name)
    .put("origin", e.origin.name)
    .put("per100g", JSONObject().also { o -> e.per100g.forEach { (k, v) -> o.put(k, v) } })
    .put("portionGrams", e.portionGrams)
    .put("portionLabel", e.portionLabel ?: JSONObject.NULL)
    .put("portionCount", e.portionCount)
    .put("status", e.status.name)
    .put("createdAt", e.createdAt)

  // Null, missing and blank values all read as null.
  private fun stringOrNull(o: JSONObject, key: String): String? =
    if (o.isNull(key)) null else (o.optString(key).ifBlank { null })

  /**
   * Missing required keys make the get calls throw JSONException. Enum names must match exactly or
   * valueOf throws. Each per100g key is read back as a double.
   */
  private fun entry(o: JSONObject): DiaryEntry = DiaryEntry(
    id = o.getString("id"),
    date = LocalDate.parse(o.getString("date")),
    meal = Meal.valueOf(o.getString("meal")),
    time = stringOrNull(o, "time")?.let(LocalTime::parse),
    foodId = o.getString("foodId"),
    name = o.getString("name"),
    brand = stringOrNull(o, "brand"),
    source = FoodSource.valueOf(o.getString("source")),
    origin = EntryOrigin.valueOf(o.getString("origin")),
    per100g = o.getJSONObject("per100g").let { p -> p.keys().asSequence().associateWith(p::getDouble) },
    portionGrams = o.getDouble("portionGrams"),
    portionLabel = stringOrNull(o, "portionLabel"),
    portionCount = o.getDouble("portionCount"),
    status = EntryStatus.valueOf(o.getString("status")),
    createdAt = o.getLong("createdAt"),
  )
}
