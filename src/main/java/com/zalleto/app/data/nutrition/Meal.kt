/*
 * Defines four fixed meal kinds; their ordinals follow this declaration order.
 */
package com.zalleto.app.data.nutrition

enum class Meal { BREAKFAST, LUNCH, DINNER, SNACK }
