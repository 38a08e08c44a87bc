package com.zalleto.app.data.nutrition

/**
 * A portion option: a label and its weight in grams.
 */
data class Portion(val label: String, val grams: Double)
