package com.zalleto.app.data.nutrition

/** How an entry got into the diary. */
enum class EntryOrigin { SEARCH, BARCODE, RECENT, COPIED }
