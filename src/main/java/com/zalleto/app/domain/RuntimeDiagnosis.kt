/*
 * Holds a runtime check's status text, its issue codes and a suggested config.
 */
package com.zalleto.app.domain

data class RuntimeDiagnosis(val status: String, val issues: List<String>, val suggestedConfig: SafeRuntimeConfig)
