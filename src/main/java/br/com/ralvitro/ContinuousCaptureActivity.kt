package br.com.ralvitro

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import java.nio.charset.StandardCharsets

/**
 * Reads QR codes from the camera until one is found, then finishes with its bytes under
 * "RawBytes", as QrCodeReaderModule.onActivityResult reads them.
 */
class ContinuousCaptureActivity : Activity(), BarcodeCallback {
    private lateinit var barcodeView: DecoratedBarcodeView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_continuous_capture)
        barcodeView = findViewById(R.id.barcode_scanner)
        // ISO-8859-1, as in the PDF path: each byte of the code is one char of its text.
        barcodeView.decoderFactory = DefaultDecoderFactory(listOf(BarcodeFormat.QR_CODE), null, "ISO-8859-1", 0)
        barcodeView.decodeContinuous(this)
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), 0)
        }
    }

    override fun onResume() {
        super.onResume()
        barcodeView.resume()
    }

    override fun onPause() {
        super.onPause()
        barcodeView.pause()
    }

    override fun barcodeResult(result: BarcodeResult) {
        setResult(RESULT_OK, Intent().putExtra("RawBytes", result.text.toByteArray(StandardCharsets.ISO_8859_1)))
        finish()
    }
}
