/*
 * Describes a breathing exercise in text fields, with an optional timed pattern that is null by
 * default.
 */
package com.zalleto.app

import com.zalleto.shared.breathing.BreathPattern

internal data class BreathSpec(val name: String, val description: String, val steps: String, val safety: String, val pattern: BreathPattern? = null)
