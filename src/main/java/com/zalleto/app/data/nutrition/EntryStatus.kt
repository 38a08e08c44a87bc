package com.zalleto.app.data.nutrition

/** A draft waits for the person's review and does not count in the totals. */
enum class EntryStatus { DRAFT, CONFIRMED }
