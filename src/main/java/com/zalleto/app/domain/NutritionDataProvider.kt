/*
 * Searches food candidates by text or barcode; barcode lookups may yield null.
 */
package com.zalleto.app.domain

interface NutritionDataProvider {
    val providerId: String
    suspend fun search(query: String, limit: Int = 10): List<FoodCandidate>
    suspend fun lookupBarcode(barcode: String): FoodCandidate?
}
