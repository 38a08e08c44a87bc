/*
 * Records a complaint about one body area, with severity from 1 to 10 and an optional note.
 */
package com.zalleto.shared.training

data class Complaint(
    val area: BodyArea,
    val severity: Int,
    val note: String = "",
) {
    init {
        require(severity in 1..10)
    }

    /**
     * Example: severity 3 gives MILD, 5 gives MODERATE, 7 gives STRONG.
     */
    val band: ComplaintBand
        get() = if (severity <= 3) {
            ComplaintBand.MILD
        } else if (severity <= 6) {
            ComplaintBand.MODERATE
        } else {
            ComplaintBand.STRONG
        }
}
