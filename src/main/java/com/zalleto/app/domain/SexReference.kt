/*
 * Lists three reference sex values: FEMALE, MALE and NOT_SPECIFIED.
 */
package com.zalleto.app.domain

enum class SexReference { FEMALE, MALE, NOT_SPECIFIED }
