/*
 * Stand-in for the Google Play services code scanner, which Robolectric does not have.
 * Two Robolectric shadows: GoogleApiAvailability reports Play services as present (unless
 * ScanStandIn.playServices is false), and GmsBarcodeScanning.getClient hands out a scanner whose
 * scan ends at once with the code and ML Kit format set in ScanStandIn, or as a cancel when no
 * code is set. A test sets ScanStandIn.code/format; the start command sets the system properties
 * start.scan (the code) and start.scan.format (EAN_13, the default, EAN_8, UPC_A, UPC_E, QR_CODE).
 */
package com.zalleto.stubs.scan

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.Feature
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

object ScanStandIn {
    @JvmStatic var playServices = true
    /** The code the next scan reads; null ends the scan as a cancel. */
    @JvmStatic var code: String? = System.getProperty("start.scan")?.ifBlank { null }
    @JvmStatic var format: Int = formatOf(System.getProperty("start.scan.format"))

    fun formatOf(name: String?): Int = when (name) {
        "EAN_8" -> Barcode.FORMAT_EAN_8
        "UPC_A" -> Barcode.FORMAT_UPC_A
        "UPC_E" -> Barcode.FORMAT_UPC_E
        "QR_CODE" -> Barcode.FORMAT_QR_CODE
        else -> Barcode.FORMAT_EAN_13
    }
}

@Implements(GoogleApiAvailability::class)
class ShadowGoogleApiAvailability {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int =
        if (ScanStandIn.playServices) ConnectionResult.SUCCESS else ConnectionResult.SERVICE_MISSING
}

@Implements(GmsBarcodeScanning::class)
class ShadowGmsBarcodeScanning {
    companion object {
        /**
         * The options are ignored, so the scanner returns the format set in ScanStandIn even where
         * the options allow only other formats, which ML Kit's scanner would not report.
         */
        @JvmStatic
        @Implementation
        fun getClient(context: Context, options: GmsBarcodeScannerOptions): GmsBarcodeScanner = StandInScanner
    }
}

private object StandInScanner : GmsBarcodeScanner {
    override fun startScan(): Task<Barcode> {
        val raw = ScanStandIn.code ?: return Tasks.forCanceled()
        return Tasks.forResult(Barcode(ReadCode(raw, ScanStandIn.format)))
    }

    override fun getOptionalFeatures(): Array<Feature> = emptyArray()
}

private class ReadCode(private val raw: String, private val format: Int) : BarcodeSource {
    override fun getFormat() = format
    /**
     * Always a product type, even for QR_CODE, where ML Kit reports the type the content parses
     * as.
     */
    override fun getValueType() = Barcode.TYPE_PRODUCT
    override fun getRawValue() = raw
    override fun getDisplayValue() = raw
    override fun getRawBytes() = raw.toByteArray()
    override fun getBoundingBox(): Rect? = null
    override fun getCornerPoints(): Array<Point>? = null
    override fun getCalendarEvent(): Barcode.CalendarEvent? = null
    override fun getContactInfo(): Barcode.ContactInfo? = null
    override fun getDriverLicense(): Barcode.DriverLicense? = null
    override fun getEmail(): Barcode.Email? = null
    override fun getGeoPoint(): Barcode.GeoPoint? = null
    override fun getPhone(): Barcode.Phone? = null
    override fun getSms(): Barcode.Sms? = null
    override fun getUrl(): Barcode.UrlBookmark? = null
    override fun getWifi(): Barcode.WiFi? = null
}
