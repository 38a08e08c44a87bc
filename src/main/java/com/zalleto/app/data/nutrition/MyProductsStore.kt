/*
 * Keeps the user's saved products in memory and in one JSON file, keyed by barcode. The first call
 * to all(), find() or save() loads the file once, under the mutex, into the cache, and later calls
 * use only that cache. save() writes the whole merged map back through storage and then swaps the
 * cache. The companion's write() and read() turn the product list into the versioned JSON text and
 * back.
 */
package com.zalleto.app.data.nutrition

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

/**
 * Products the user saved under their barcode, kept in one JSON file.
 * IDs are namespaced `my:`, portions are `[label, grams]` pairs.
 */
class MyProductsStore(private val storage: DiaryStorage) {
    /**
     * Covers both loading and saving, so two saves can't each merge into a stale map and lose one
     * another's product.
     */
    private val lock = Mutex()
    /**
     * Stays null until the first load, even an empty one; after that the file is never read again.
     */
    private var cached: Map<String, OfflineFood>? = null

    /** barcode to product. */
    suspend fun all(): Map<String, OfflineFood> = lock.withLock { loadLocked() }

    /**
     * Goes through all(), so it waits for the lock and may trigger the first load.
     */
    suspend fun find(barcode: String): OfflineFood? = all()[barcode]

    /** Remember [food] under its barcode, replacing an earlier save. */
    suspend fun save(food: OfflineFood) = lock.withLock {
        // A null barcode throws IllegalArgumentException before anything is read or written.
        val barcode = requireNotNull(food.barcode) { "a product needs its barcode" }
        // Map plus replaces any earlier entry with the same barcode.
        val next = loadLocked() + (barcode to food)
        withContext(Dispatchers.IO) { storage.write(write(next.values)) }
        // Only set once the write returns, so a failed write leaves the cache at the old map.
        cached = next
    }

    /**
     * Callers must already hold the lock, since this reads and sets the cache without locking.
     */
    private suspend fun loadLocked(): Map<String, OfflineFood> {
        cached?.let { return it }
        val loaded = withContext(Dispatchers.IO) {
            val raw = storage.read()
            // A missing or blank file counts as having no products.
            if (raw.isNullOrBlank()) {
                emptyMap()
            } else {
                try {
                    // If two entries share a barcode, the later one in the array wins.
                    read(raw).associateBy { it.barcode!! }
                } catch (e: Exception) {
                    // A damaged file is set aside rather than wiped.
                    storage.quarantine()
                    // This empty map is cached, so the next save writes a file holding only the
                    // new product.
                    emptyMap()
                }
            }
        }
        cached = loaded
        return loaded
    }

    companion object {
        fun forApp(context: Context) = MyProductsStore(
            FileDiaryStorage(File(context.filesDir, "nutrition/my-products.json"))
        )

        /**
         * Writes a null brand as JSON null so read() gives back null and not a string.
         */
        fun write(products: Collection<OfflineFood>): String {
            val root = JSONObject().put("version", 1)
            val array = JSONArray()
            for (product in products) {
                array.put(
                    JSONObject()
                        .put("barcode", product.barcode)
                        .put("name", product.name)
                        .put("brand", product.brand ?: JSONObject.NULL)
                        .put("servingG", product.servingG)
                        .put("portions", JSONArray().also { portions ->
                            product.portions.forEach { portion ->
                                portions.put(JSONArray().put(portion.label).put(portion.grams))
                            }
                        })
                        .put("per100g", JSONObject().also { nutrients ->
                            product.per100g.forEach { (key, value) -> nutrients.put(key, value) }
                        })
                )
            }
            return root.put("products", array).toString()
        }

        fun read(text: String): List<OfflineFood> {
            // Any missing key or wrong type throws JSONException, which loadLocked treats as a
            // damaged file.
            val array = JSONObject(text).getJSONArray("products")
            return (0 until array.length()).map { index ->
                val entry = array.getJSONObject(index)
                val barcode = entry.getString("barcode")
                val portionArray = entry.getJSONArray("portions")
                // The id is derived, not stored: barcode 4001 becomes "my:4001".
                OfflineFood(
                    id = "my:$barcode",
                    name = entry.getString("name"),
                    source = FoodSource.PRODUCT,
                    per100g = entry.getJSONObject("per100g").let { nutrients ->
                        nutrients.keys().asSequence().associateWith { nutrients.getDouble(it) }
                    },
                    portions = (0 until portionArray.length()).map { p ->
                        val portion = portionArray.getJSONArray(p)
                        // Index 0 is the label and index 1 the grams, the same order write() uses.
                        Portion(portion.getString(0), portion.getDouble(1))
                    },
                    servingG = entry.getDouble("servingG"),
                    brand = if (entry.isNull("brand")) null else entry.getString("brand"),
                    barcode = barcode,
                )
            }
        }
    }
}
