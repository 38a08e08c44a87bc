package com.zalleto.app.data.nutrition

import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.GZIPInputStream
import org.json.JSONObject

/**
 * Reader for the bundled barcode table — the on-device packaged-grocery
 * lookups. A flat sorted-column binary table read with O(log n) lookups;
 * never deserialised into objects.
 *
 * Format (all integers little-endian):
 *
 *   Header:
 *     uint32 magic      "NLBC" (0x43424C4E)
 *     uint32 version    = 1
 *     uint32 count
 *     uint32 meta_len
 *     utf-8  meta       JSON: fields, scales
 *     pad to an 8-byte boundary
 *
 *   Columns (aligned to 8 bytes, in order):
 *     f64    codes      count * 8   -> sorted numeric 13-digit EAN,
 *                                      so lookup is a binary search
 *     u16    values     count * n   -> row-major, index k*n+i
 *     u16    serving_dg count
 *     u32    str_offs   count + 1
 *     byte   text       '\x1f'-joined fields, str_offs[i]..[i+1]:
 *                       name, brand, serving label
 *
 *   Numeric fields are quantised (1/scale) into u16 per 100 g; a stored
 *   0xFFFF means "missing". Decode is v / scale, rounded to two decimals.
 */
class BarcodeTable private constructor(private val buffer: ByteBuffer) {

  val count: Int
  val meta: JSONObject
  val fields: List<String>
  private val scales: List<Double>

  private val oCodes: Int
  private val oValues: Int
  private val oServing: Int
  private val oOffsets: Int
  private val oText: Int

  init {
    require(buffer.getInt(0) == MAGIC) { "Not a NutriLens barcode table" }
    val version = buffer.getInt(4)
    require(version == VERSION) { "Barcode table version $version, expected $VERSION" }

    count = buffer.getInt(8)
    val metaLen = buffer.getInt(12)
    val metaBytes = ByteArray(metaLen) { buffer.get(16 + it) }
    meta = JSONObject(String(metaBytes, Charsets.UTF_8))

    val fieldsArr = meta.getJSONArray("fields")
    fields = List(fieldsArr.length()) { fieldsArr.getString(it) }
    val scalesArr = meta.getJSONArray("scales")
    scales = List(scalesArr.length()) { scalesArr.getDouble(it) }

    // Column offsets must follow the writer's order and alignment exactly; changing one shifts
    // every later column.
    oCodes = align8(16 + metaLen)
    oValues = align8(oCodes + count * 8)
    oServing = align8(oValues + count * fields.size * 2)
    oOffsets = align8(oServing + count * 2)
    oText = align8(oOffsets + (count + 1) * 4)
    // Ensures all fixed-width columns lie inside the buffer before any lookup reads them.
    require(buffer.capacity() >= oText) { "Barcode table is truncated" }
  }

  /** EAN-8 / UPC-A / EAN-13 / six-digit UPC-E normalised to the table's 13-digit form. */
  fun lookup(code: String): OfflineFood? {
    val ean13 = gtin13(code) ?: return null
    val idx = indexOf(ean13)
    if (idx < 0) return null

    val per100g = LinkedHashMap<String, Double>()
    fields.forEachIndexed { f, name ->
      val raw = buffer.getShort(oValues + (fields.size * idx + f) * 2).toInt() and 0xFFFF
      // For example, raw 1234 with scale 10 gives 123.4 per 100 g.
      if (raw != MISSING) per100g[name] = Math.round(raw / scales[f] * 100.0) / 100.0
    }

    val start = buffer.getInt(oOffsets + idx * 4)
    val end = buffer.getInt(oOffsets + (idx + 1) * 4)
    val textBytes = ByteArray(end - start) { buffer.get(oText + start + it) }
    val parts = String(textBytes, Charsets.UTF_8).split(SEPARATOR)
    val name = parts.getOrElse(0) { "" }
    val brand = parts.getOrNull(1)?.ifBlank { null }
    val servingRaw = buffer.getShort(oServing + idx * 2).toInt() and 0xFFFF
    // Serving sizes are stored in tenths of a gram, so 355 means 35.5 g.
    val servingG = if (servingRaw == MISSING) null else servingRaw / 10.0

    val portions = buildList {
      // Without a stored label, the grams are used instead, e.g. "30 g".
      servingG?.let { add(Portion(parts.getOrNull(2)?.ifBlank { null } ?: "${formatGrams(it)} g", it)) }
      add(Portion("100 g", 100.0))
    }

    return OfflineFood(
      id = "off:$ean13",
      name = name,
      source = FoodSource.PRODUCT,
      per100g = per100g,
      portions = portions,
      servingG = servingG ?: 100.0,
      barcode = ean13,
      brand = brand,
    )
  }

  fun indexOf(ean13: String): Int {
    // Codes are compared as doubles; 13-digit values are below 2^53, so they are exact.
    val target = ean13.toDoubleOrNull() ?: return -1
    var lo = 0
    var hi = count - 1
    while (lo <= hi) {
      // ushr keeps the midpoint non-negative even if lo + hi overflows.
      val mid = (lo + hi) ushr 1
      val v = buffer.getDouble(oCodes + mid * 8)
      when {
        v == target -> return mid
        v < target -> lo = mid + 1
        else -> hi = mid - 1
      }
    }
    return -1
  }

  companion object {
    const val MAGIC = 0x43424C4E  // "NLBC" as little-endian bytes
    const val VERSION = 1
    private const val MISSING = 0xFFFF
    private const val SEPARATOR = '\u001F'

    /**
     * Rounds up to the next multiple of 8, e.g. 21 becomes 24 and 24 stays 24, so that every
     * column starts on an 8-byte boundary.
     */
    private fun align8(n: Int): Int = (n + 7) and 7.inv()

    /**
     * Normalise a scanned code (EAN-13/EAN-8/UPC-A/-E) to 13 digits. Eight digits are read as
     * EAN-8; an eight-digit UPC-E is expanded by [ProductCodes.key] first.
     */
    fun gtin13(code: String): String? {
      val digits = code.filter { it.isDigit() }
      return when (digits.length) {
        // Six digits can only be a UPC-E, e.g. "123450" becomes "0012000003455".
        6 -> ProductCodes.upcEToUpcA(digits)?.padStart(13, '0')
        // Leading zeros pad shorter codes, e.g. UPC-A "012345678905" becomes "0012345678905".
        8, 12, 13 -> digits.padStart(13, '0')
        else -> null
      }
    }

    fun fromBytes(bytes: ByteArray): BarcodeTable =
      BarcodeTable(ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN))

    fun fromGzip(input: InputStream): BarcodeTable =
      fromBytes(GZIPInputStream(input, 1 shl 16).use { it.readBytes() })

    /**
     * Loads the table from its raw or gzip-compressed form, detected by
     * the gzip magic bytes.
     */
    fun fromStream(input: InputStream): BarcodeTable {
      val buffered = input.buffered(1 shl 16)
      // mark(2) allows reset after peeking the two gzip magic bytes 1F 8B.
      buffered.mark(2)
      val gzipped = buffered.read() == 0x1F && buffered.read() == 0x8B
      buffered.reset()
      return if (gzipped) fromGzip(buffered)
      else fromBytes(buffered.use { it.readBytes() })
    }

    private fun formatGrams(g: Double): String =
      if (g % 1.0 == 0.0) g.toLong().toString() else g.toString()
  }
}
