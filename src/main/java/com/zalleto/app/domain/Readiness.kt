/*
 * Lists readiness levels, from UNKNOWN through LOW up to GOOD.
 */
package com.zalleto.app.domain

enum class Readiness { UNKNOWN, LOW, REDUCED, NORMAL, GOOD }
