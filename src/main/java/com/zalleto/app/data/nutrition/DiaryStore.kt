/*
 * Keeps one in-memory Diary behind a Mutex. The first load reads and parses the stored text on the
 * IO dispatcher. Every change runs the caller's function on the current diary and writes the
 * serialized result; only after that write succeeds does the cache take the new diary.
 */
package com.zalleto.app.data.nutrition

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The saved diary: read once through [DiaryJson], then every change is applied to the loaded
 * diary and written before it replaces it.
 */
class DiaryStore(private val storage: DiaryStorage) {
  private val lock = Mutex()
  private var cached: Diary? = null

  suspend fun load(): Diary = lock.withLock { loadLocked() }

  /** Applies [change] and writes the result; a throwing change or write leaves the diary as it was. */
  suspend fun change(change: (Diary) -> Diary): Diary = lock.withLock {
    val next = change(loadLocked())
    withContext(Dispatchers.IO) { storage.write(DiaryJson.write(next)) }
    cached = next
    next
  }

  private suspend fun loadLocked(): Diary {
    // After the first load the cache is returned, so changes made to the file outside this store
    // are not seen.
    cached?.let { return it }
    val loaded = withContext(Dispatchers.IO) {
      val raw = storage.read()
      if (raw.isNullOrBlank()) {
        Diary()
      } else {
        try {
          DiaryJson.read(raw)
        } catch (e: Exception) {
          // A damaged file is set aside rather than wiped.
          storage.quarantine()
          Diary()
        }
      }
    }
    // A parse failure leaves an empty diary in the cache, so the quarantined file is not read
    // again; the next change writes a new file.
    cached = loaded
    return loaded
  }

  companion object {
    fun forApp(context: Context) = DiaryStore(
      FileDiaryStorage(File(context.filesDir, "nutrition/diary.json"))
    )
  }
}
