/*
 * Records a weight in kilograms taken at a Long timestamp.
 */
package com.zalleto.app

internal data class WeightEntry(val at: Long, val kg: Double)
