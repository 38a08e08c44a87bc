/*
 * Three severity bands that Complaint.band derives from its 1-to-10 severity.
 */
package com.zalleto.shared.training

enum class ComplaintBand {
    MILD,
    MODERATE,
    STRONG,
}
