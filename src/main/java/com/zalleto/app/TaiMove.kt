/*
 * Names a move by key, with its length in seconds and a type string.
 */
package com.zalleto.app

data class TaiMove(val key: String, val seconds: Int, val type: String)
