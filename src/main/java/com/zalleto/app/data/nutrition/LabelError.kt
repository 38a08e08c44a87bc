/*
 * Error codes for nutrition label problems, one constant per case.
 */
package com.zalleto.app.data.nutrition

enum class LabelError {
    NAME_MISSING,
    ENERGY_MISSING,
    VALUE_INVALID,
    GRAMS_TOO_HIGH,
    SERVING_INVALID,
}
