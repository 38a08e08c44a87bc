/*
 * Field flags from AccountRules; NAME_TOO_SHORT and PASSWORD_TOO_SHORT also cover over-long input.
 */
package com.zalleto.app.domain

enum class AccountFieldError {
    NAME_TOO_SHORT,
    EMAIL_INVALID,
    PASSWORD_TOO_SHORT,
    PASSWORDS_DIFFER,
}
