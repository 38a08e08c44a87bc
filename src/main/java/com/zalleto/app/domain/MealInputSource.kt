/*
 * Lists the four input kinds a MealEntry records as its source.
 */
package com.zalleto.app.domain

enum class MealInputSource {
    PHOTO,
    DESCRIPTION,
    BARCODE,
    MANUAL,
}
