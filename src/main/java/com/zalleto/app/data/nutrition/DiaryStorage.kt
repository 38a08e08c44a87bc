package com.zalleto.app.data.nutrition

/** Persists the diary file. */
interface DiaryStorage {
  /**
   * The result is nullable, so callers must handle null.
   */
  fun read(): String?
  fun write(text: String)
  /** Sets the stored file aside. */
  fun quarantine()
}
