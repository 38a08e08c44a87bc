package com.zalleto.app.data.nutrition

/** Barcode symbology. */
enum class CodeFormat { EAN_13, EAN_8, UPC_A, UPC_E, UNKNOWN }
