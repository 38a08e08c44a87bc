/*
 * Three states an estimate can carry: draft, user-confirmed or database-verified.
 */
package com.zalleto.app.domain

enum class EstimateStatus {
    DRAFT,
    USER_CONFIRMED,
    VERIFIED_DATABASE,
}
