package com.zalleto.app.ui

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.mlkit.common.MlKitException
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import com.zalleto.app.data.nutrition.CodeFormat

/**
 * Der Strichcode-Scan über die von Google bereitgestellte Scan-Oberfläche.
 */
object BarcodeScan {

    /**
     * Ob die Scan-Oberfläche überhaupt gehen kann. Geht nicht auf einem Gerät ohne Google-Dienste.
     */
    fun available(context: Context): Boolean =
        GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

    /**
     * Startet den Scan. [onCode] kommt mit dem gelesenen Code und seinem Format, [onCancel], wenn
     * der Nutzer den Scan abbricht, [onProblem], wenn der Scan nicht zustande kam.
     */
    fun start(
        context: Context,
        onCode: (code: String, format: CodeFormat) -> Unit,
        onCancel: () -> Unit,
        onProblem: (ScanProblem) -> Unit,
    ) {
        // Checked first so a device without Google Play services gets NO_PLAY_SERVICES instead of
        // a failure from the scanner client.
        if (!available(context)) {
            onProblem(ScanProblem.NO_PLAY_SERVICES)
            return
        }
        // Only these four retail formats are requested, so the format mapping below normally hits
        // a named case.
        val options = GmsBarcodeScannerOptions.Builder()
            .setBarcodeFormats(
                Barcode.FORMAT_EAN_13,
                Barcode.FORMAT_EAN_8,
                Barcode.FORMAT_UPC_A,
                Barcode.FORMAT_UPC_E,
            )
            .enableAutoZoom()
            .build()
        GmsBarcodeScanning.getClient(context, options)
            .startScan()
            .addOnSuccessListener { barcode ->
                val raw = barcode.rawValue
                // A success with an empty or blank raw value is reported as OTHER, so onCode only
                // ever receives non-blank text.
                if (raw.isNullOrBlank()) {
                    onProblem(ScanProblem.OTHER)
                } else {
                    onCode(raw, barcode.format.toCodeFormat())
                }
            }
            .addOnCanceledListener { onCancel() }
            .addOnFailureListener { error ->
                // Fehlercode 14: Die Scan-Oberfläche ist noch nicht bereit.
                onProblem(
                    if ((error as? MlKitException)?.errorCode == MlKitException.UNAVAILABLE
                    ) ScanProblem.PREPARING else ScanProblem.OTHER
                )
            }
    }

    /**
     * Any format outside the four requested ones maps to UNKNOWN instead of failing.
     */
    private fun Int.toCodeFormat(): CodeFormat = when (this) {
        Barcode.FORMAT_EAN_13 -> CodeFormat.EAN_13
        Barcode.FORMAT_EAN_8 -> CodeFormat.EAN_8
        Barcode.FORMAT_UPC_A -> CodeFormat.UPC_A
        Barcode.FORMAT_UPC_E -> CodeFormat.UPC_E
        else -> CodeFormat.UNKNOWN
    }
}
