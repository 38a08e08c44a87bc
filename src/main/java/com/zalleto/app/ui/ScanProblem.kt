/*
 * Reasons BarcodeScan.start passes to onProblem when a scan yields no code.
 */
package com.zalleto.app.ui

enum class ScanProblem {
    NO_PLAY_SERVICES,
    /**
     * Sent when ML Kit fails with error code UNAVAILABLE.
     */
    PREPARING,
    OTHER,
}
