/*
 * Describes one exercise step: a title, its length in seconds, reps as free text, a tip and a
 * type.
 */
package com.zalleto.app

data class Move(val title: String, val seconds: Int, val reps: String, val tip: String, val type: String)
