/*
 * Lists seven risk flags, from CHEST_PAIN to BALANCE_UNSAFE.
 */
package com.zalleto.app.domain

enum class RiskFlag { CHEST_PAIN, FAINTING, UNEXPLAINED_BREATHLESSNESS, ACUTE_INJURY, UNCONTROLLED_CONDITION, RECENT_SURGERY, BALANCE_UNSAFE }
