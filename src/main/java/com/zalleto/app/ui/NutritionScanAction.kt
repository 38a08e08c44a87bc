package com.zalleto.app.ui

import androidx.compose.runtime.MutableState
import com.zalleto.app.data.nutrition.CodeFormat
import com.zalleto.app.data.nutrition.EntryOrigin
import com.zalleto.app.data.nutrition.Meal
import com.zalleto.app.data.nutrition.OfflineNutritionProvider
import com.zalleto.app.data.nutrition.ProductCodes

/**
 * The barcode scan's follow-up. It resolves a scanned code to the food to log when the product
 * is known, to the product to create when the code is a product barcode but unknown, or says
 * the code isn't a product barcode.
 */
internal class NutritionScanAction(
    private val raw: String,
    private val format: CodeFormat,
    private val provider: OfflineNutritionProvider,
    private val meal: Meal,
    private val lang: String,
    private val editing: MutableState<Editing?>,
    private val scanMessage: MutableState<String?>,
) {
    suspend fun perform() {
        // A null key means the code is not a product barcode, so the provider is never asked about
        // it.
        val key = ProductCodes.key(raw, format)
        val food = if (key != null) provider.lookupProduct(raw, format) else null
        when {
            food != null -> editing.value = Editing.NewEntry(food, meal, EntryOrigin.BARCODE)
            // The product is unknown but the barcode is valid, so the product is created under the
            // derived key rather than the raw scanned text.
            key != null -> editing.value = Editing.CreateProduct(key, meal)
            else -> scanMessage.value = n(
                lang,
                "Dieser Code ist kein Produkt-Barcode.",
                "This code is not a product barcode.",
                "Это не штрихкод товара.",
            )
        }
    }
}
