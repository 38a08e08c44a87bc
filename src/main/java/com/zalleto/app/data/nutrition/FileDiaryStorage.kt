/*
 * Stores the diary text in one file, creating parent folders on each write, and moves a damaged
 * file aside under its name plus the current milliseconds and ".damaged".
 */
package com.zalleto.app.data.nutrition

import java.io.File

/** A [DiaryStorage] on one file; a damaged file is renamed beside it, never deleted. */
class FileDiaryStorage(private val file: File) : DiaryStorage {
  override fun read(): String? = if (file.exists()) file.readText() else null

  override fun write(text: String) {
    file.parentFile?.mkdirs()
    file.writeText(text)
  }

  override fun quarantine() {
    if (file.exists()) file.renameTo(File(file.parentFile, "${file.name}.${System.currentTimeMillis()}.damaged"))
  }
}
