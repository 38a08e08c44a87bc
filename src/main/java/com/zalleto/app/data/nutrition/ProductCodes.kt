package com.zalleto.app.data.nutrition

/**
 * Barcodes werden als EAN-13 verglichen. UPC-E wird dafür zuerst auf UPC-A
 * aufgeklappt, danach geht alles als EAN-13 weiter.
 */
object ProductCodes {

    /**
     * UPC-E aufs normale UPC-A. Acht Ziffern mit 0 oder 1 vorne, oder die sechs Ziffern allein
     * (Nummernsystem 0, die Prüfziffer wird berechnet), sonst null.
     */
    fun upcEToUpcA(upcE: String): String? {
        // Spaces and dashes are dropped first, so "0 123450 5" is accepted as eight digits.
        val digits = upcE.filter(Char::isDigit)
        // Six digits are the body alone: number system 0 goes in front and a placeholder check
        // digit behind, which is replaced at the end.
        val eightDigits = if (digits.length == 6) "0${digits}0" else digits
        if (eightDigits.length != 8 || eightDigits[0] !in "01") return null
        val numberSystem = eightDigits[0]
        val body = eightDigits.substring(1, 7) // die sechs Ziffern zwischen Nummernsystem und Prüfziffer
        val check = eightDigits[7]
        // The last body digit decides where zeros go, e.g. body 123450 gives 12000 and 00345, so
        // 01234505 becomes 012000003455.
        val (manufacturer, product) = when (body[5]) {
            '0', '1', '2' -> "${body[0]}${body[1]}${body[5]}00" to "00${body[2]}${body[3]}${body[4]}"
            '3' -> "${body[0]}${body[1]}${body[2]}00" to "000${body[3]}${body[4]}"
            '4' -> "${body[0]}${body[1]}${body[2]}${body[3]}0" to "0000${body[4]}"
            else -> "${body[0]}${body[1]}${body[2]}${body[3]}${body[4]}" to "0000${body[5]}"
        }
        // Die Prüfziffer des UPC-E wird unverändert übernommen; ohne eine wird die passende berechnet.
        val upcA = "$numberSystem$manufacturer$product"
        return if (digits.length == 6) upcA + (0..9).first { checkDigitOk("$upcA$it") } else "$upcA$check"
    }

    /**
     * Stimmt die Prüfziffer? Alles außer der letzten, von rechts, abwechselnd mal drei,
     * mal eins, ergänzt auf die nächste Zehn.
     */
    fun checkDigitOk(code: String): Boolean {
        val digits = code.filterNot(Char::isWhitespace)
        if (digits.isEmpty() || !digits.all(Char::isDigit)) return false
        // EAN-8, UPC-A, EAN-13, ITF-14. Andere Längen werden gar nicht erst gerechnet.
        if (digits.length !in setOf(8, 12, 13, 14)) return false
        val body = digits.dropLast(1)
        // Weights are counted from the right, starting at 3 next to the check digit, so one loop
        // fits every allowed length.
        val sum = body.reversed().withIndex().sumOf { (i, ch) ->
            (ch - '0') * if (i % 2 == 0) 3 else 1
        }
        // The outer modulo turns a sum divisible by ten into check digit 0, not 10.
        return (10 - sum % 10) % 10 == (digits.last() - '0')
    }

    /**
     * Der Schlüssel für einen Code als GTIN-13. Bei UPC-E wird erst auf UPC-A
     * aufgeklappt; klappt das nicht, gibt es keinen Schlüssel.
     */
    fun key(raw: String, format: CodeFormat = CodeFormat.UNKNOWN): String? {
        val digits = raw.filter(Char::isDigit)
        // Only UPC_E is expanded; other formats go on as plain digits.
        val full = if (format == CodeFormat.UPC_E) upcEToUpcA(digits) ?: return null else digits
        return BarcodeTable.gtin13(full)
    }
}
