/*
 * One logged drink; amounts outside 1..5000 millilitres throw at construction.
 */
package com.zalleto.app.domain

import java.time.Instant

data class WaterEntry(val id: String, val profileId: String, val at: Instant, val millilitres: Int) {
    init { require(millilitres in 1..5000) }
}
