/*
 * Kinds of change an AdaptedMove can carry; NONE is its default value.
 */
package com.zalleto.shared.training

enum class MoveChange {
    NONE,
    CAUTION,
    SHORTENED,
    REPLACED,
}
