/*
 * Origin of a food entry; search ranks MEASURED first on ties.
 */
package com.zalleto.app.data.nutrition

enum class FoodSource { MEASURED, ESTIMATE, PRODUCT }
