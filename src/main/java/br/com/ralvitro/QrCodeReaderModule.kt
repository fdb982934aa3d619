/*
 * Lets JavaScript get a QR code either from a camera scanner activity or from a PDF the user
 * picks. Each React method stores its promise in a shared field and starts an activity for result.
 * onActivityResult, registered in init, then settles that promise according to the request code.
 * For a PDF, the picked content is copied to a temp file, its first page is rendered and decoded
 * with ZXing, and the QR text plus the Base64 file come back as a JSON string.
 */
package br.com.ralvitro

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.util.ArrayList
import java.util.Hashtable

private const val GET_PDF_FILE_REQUEST_CODE = 111
private const val SHOW_QR_READER_REQUEST_CODE = 1
private const val QR_CODE_READER_ERROR_TAG = "[QrCodeReaderModule]"

class QrCodeReaderModule(private val reactContext: ReactApplicationContext) :
        ReactContextBaseJavaModule(reactContext), ActivityEventListener {

    /**
     * Holds only the latest request's promise, so a second call before the first finishes replaces
     * it; it is never cleared after being settled.
     */
    private var promise: Promise? = null

    init {
        // Without this registration, onActivityResult would not be called for this module.
        reactContext.addActivityEventListener(this)
    }

    override fun getName(): String {
        return "QrCodeReaderModule"
    }

    @ReactMethod
    fun showQrReader(promise: Promise) {
        this.promise = promise
        val intent = Intent(reactContext, ContinuousCaptureActivity::class.java)

        // If no activity can handle the intent, nothing is started and the promise is left
        // unsettled.
        if (intent.resolveActivity(reactContext.packageManager) != null) {
            reactContext.startActivityForResult(intent, SHOW_QR_READER_REQUEST_CODE, null)
        }
    }

    @ReactMethod
    fun openFilePicker(promise: Promise) {
        this.promise = promise
        // The intent asks for content of type application/pdf, with the system root directory path
        // as its data URI.
        val uri = Uri.parse(Environment.getRootDirectory().path.toString())
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.setDataAndType(uri, "application/pdf")

        if (intent.resolveActivity(reactContext.packageManager) != null) {
            reactContext.startActivityForResult(intent, GET_PDF_FILE_REQUEST_CODE, null)
        }
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Results are routed by request code; a missing Intent rejects the pending request.
        if (promise != null && data != null && requestCode == SHOW_QR_READER_REQUEST_CODE) {
            // The scanner returns raw bytes under RawBytes; ISO-8859-1 maps each byte to exactly
            // one char, so the bytes pass through unchanged.
            promise!!.resolve(String(data.extras!!.getByteArray("RawBytes")!!, StandardCharsets.ISO_8859_1))
        } else if (promise != null && requestCode == GET_PDF_FILE_REQUEST_CODE && data != null) {
            val uri = data.data
            // toBitmap works on a File, so the picked content is first copied to this temp file,
            // which the finally block deletes on every outcome.
            val tempFile = Files.createTempFile(null, null)

            try {
                if (uri != null) {
                    reactContext.contentResolver.openInputStream(uri).use { inputStream ->
                        Files.newOutputStream(tempFile).use {
                            inputStream?.copyTo(it)
                        }
                    }

                    val fileBitmaps = tempFile.toFile().toBitmap(reactContext)

                    // Only the first page is scanned; an empty list means rendering failed or the
                    // PDF had no pages.
                    if (fileBitmaps.isNotEmpty()) {
                        val width = fileBitmaps[0].width
                        val height = fileBitmaps[0].height
                        // For a 3060×3960 page this array holds 12,117,600 ARGB ints.
                        val pixels = IntArray(width * height)
                        fileBitmaps[0].getPixels(pixels, 0, width, 0, 0, width, height)
                        // The first page's bitmap is freed once its pixels are copied, since ZXing
                        // reads from the int array.
                        fileBitmaps[0].recycle()

                        val hints = Hashtable<DecodeHintType, Any>()
                        val source: LuminanceSource = RGBLuminanceSource(width, height, pixels)
                        val bitmap = BinaryBitmap(HybridBinarizer(source))
                        // Together these hints limit ZXing to QR codes, make it try harder at some
                        // cost in speed, and read byte-mode text as ISO-8859-1 so the bytes
                        // survive as chars.
                        hints[DecodeHintType.CHARACTER_SET] = Charset.forName("ISO-8859-1")
                        hints[DecodeHintType.TRY_HARDER] = true

                        val formats = ArrayList<BarcodeFormat>(1)
                        formats.add(BarcodeFormat.QR_CODE)
                        hints[DecodeHintType.POSSIBLE_FORMATS] = formats

                        val reader = MultiFormatReader()
                        reader.setHints(hints)

                        try {
                            // NotFoundException means no QR code was found on the page; the
                            // decoded text is stored under qrCodeBase64 as read.
                            val qrCodeBase64Result = reader.decodeWithState(bitmap).text
                            val fileBase64 = tempFile.toFile().encodeToBase64Binary()
                            val pdfFileResponse = PdfFileResponse(qrCodeBase64Result, fileBase64)
                            // KotlinJsonAdapterFactory maps the data class properties by name,
                            // which gives {"qrCodeBase64":…,"fileBase64":…}.
                            val moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()
                            val jsonAdapter: JsonAdapter<PdfFileResponse> = moshi.adapter()
                            promise!!.resolve(jsonAdapter.toJson(pdfFileResponse))
                        } catch (e: NotFoundException) {
                            promise!!.reject(QR_CODE_READER_ERROR_TAG, e)
                        }
                    } else {
                        promise!!.reject(QR_CODE_READER_ERROR_TAG, "Unable to convert file to bitmap")
                    }
                }
            } catch (e: FileNotFoundException) {
                promise!!.reject(QR_CODE_READER_ERROR_TAG, e)
            } catch (e: IOException) {
                promise!!.reject(QR_CODE_READER_ERROR_TAG, e)
            } catch (e: SecurityException) {
                promise!!.reject(QR_CODE_READER_ERROR_TAG, e)
            } finally {
                tempFile.toFile().delete()
            }
        } else if (promise != null && data == null &&
                (requestCode == SHOW_QR_READER_REQUEST_CODE || requestCode == GET_PDF_FILE_REQUEST_CODE)) {
            // resultCode is never checked, so only whether an Intent came back decides between
            // resolving and this rejection.
            promise!!.reject(QR_CODE_READER_ERROR_TAG, "No result returned")
        }
    }

    /**
     * New intents are ignored; this module reacts only to activity results.
     */
    override fun onNewIntent(intent: Intent) { }
}
