/*
 * Three outcomes of FastingEngine.eligibility, from optional scheduling down to not supported.
 */
package com.zalleto.app.domain

enum class FastingEligibility {
    ELIGIBLE_FOR_OPTIONAL_SCHEDULING,
    NEEDS_CLINICIAN_REVIEW,
    NOT_SUPPORTED,
}
