package com.zalleto.app.domain

/** A food label guessed by a recognition model; by default it requires user confirmation. */
data class FoodRecognitionCandidate(
    val label: String,
    val confidence: Float,
    val estimatedPortionGrams: Int? = null,
    val modelId: String,
    val requiresUserConfirmation: Boolean = true
) {
    init {
        require(confidence in 0f..1f)
        // Null means no estimate; otherwise 1 to 3000 grams inclusive, so zero is rejected.
        require(estimatedPortionGrams == null || estimatedPortionGrams in 1..3_000)
    }
}
