/*
 * A suspending contract that turns raw image bytes into food recognition candidates.
 */
package com.zalleto.app.domain

interface OnDeviceFoodRecognizer {
    val modelId: String
    suspend fun recognize(imageBytes: ByteArray): List<FoodRecognitionCandidate>
}
