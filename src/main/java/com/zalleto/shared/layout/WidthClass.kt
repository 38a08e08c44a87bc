package com.zalleto.shared.layout

/** Top-level layout bucket for the responsive shell contract. */
enum class WidthClass { COMPACT, MEDIUM, EXPANDED }
