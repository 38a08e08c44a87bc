package com.zalleto.app.data.nutrition

import android.content.Context
import com.zalleto.app.domain.FoodCandidate
import com.zalleto.app.domain.NutritionDataProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The offline [NutritionDataProvider]: the bundled food catalog, the bundled
 * barcode table and the user's own products. Foods and barcodes load from the
 * app assets on first use.
 */
class OfflineNutritionProvider(context: Context) : NutritionDataProvider {

    override val providerId = OfflineFood.PROVIDER_ID

    /**
     * The application context is kept so no Activity is held.
     */
    private val assets = context.applicationContext.assets

    /** The user's own products. */
    internal val myProducts = MyProductsStore.forApp(context.applicationContext)
    /**
     * One lock guards both caches, so each asset set is parsed at most once even under concurrent
     * first calls, and loading one blocks the other. The Mutex is not reentrant, so neither loader
     * may call the other.
     */
    private val lock = Mutex()

    private var catalog: FoodCatalog? = null
    private var barcodes: BarcodeTable? = null

    /** The full food database, names included. */
    suspend fun catalog(): FoodCatalog = lock.withLock {
        // The result is cached only after parsing succeeds; if it throws, nothing is stored and
        // the next call retries.
        catalog ?: withContext(Dispatchers.IO) {
            val bundle = readAsset("nutrition-db.json")
            val portions = readAsset("nutrition-library.json")
            val vocabulary = readAsset("vocabulary.json")
            val names = readAsset("names.json")
            FoodCatalog.parse(bundle, portions, vocabulary, FoodCatalog.parseNames(names))
        }.also { catalog = it }
    }

    suspend fun barcodeTable(): BarcodeTable = lock.withLock {
        barcodes ?: withContext(Dispatchers.IO) {
            assets.open("nutrition/barcodes.nlbc").use { BarcodeTable.fromStream(it) }
        }.also { barcodes = it }
    }

    private fun readAsset(name: String): String = assets.open("nutrition/$name")
        .bufferedReader().use { it.readText() }

    /** Searches the food catalog. */
    suspend fun searchFoods(query: String, lang: String, limit: Int = 20): List<OfflineFood> =
        withContext(Dispatchers.Default) { catalog().search(query, lang, limit) }

    /** A scanned code: the user's own product first, then the offline table. */
    suspend fun lookupProduct(code: String, format: CodeFormat = CodeFormat.UNKNOWN): OfflineFood? =
        withContext(Dispatchers.Default) {
            // A code that yields no key returns null without touching either store.
            val key = ProductCodes.key(code, format) ?: return@withContext null
            // A user's product overrides a bundled barcode entry with the same key.
            myProducts.find(key) ?: barcodeTable().lookup(key)
        }

    /** Saves a product to the user's own products. */
    suspend fun saveMyProduct(food: OfflineFood) {
        myProducts.save(food)
    }

    /**
     * This interface path always searches English names.
     */
    override suspend fun search(query: String, limit: Int): List<FoodCandidate> =
        searchFoods(query, "EN", limit).map { it.toCandidate() }

    override suspend fun lookupBarcode(barcode: String): FoodCandidate? =
        lookupProduct(barcode)?.toCandidate()
}
