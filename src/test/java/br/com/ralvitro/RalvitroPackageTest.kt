package br.com.ralvitro

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.Promise
import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.qrcode.QRCodeWriter
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.privora.acessobio_android.onboarding.IAcessoBioTheme
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.reflect.Proxy
import java.util.Base64

private const val SIZE = 240

@RunWith(RobolectricTestRunner::class)
class RalvitroPackageTest {
    private val app = RuntimeEnvironment.getApplication()
    private val context = BridgeReactContext(app)
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get().also(context::onHostResume)
    private val modules = RalvitroPackage().createNativeModules(context).associateBy { it.name }
    private val qrReader = modules["QrCodeReaderModule"] as QrCodeReaderModule
    private val calls = mutableListOf<Pair<String, List<Any?>>>()

    /** Records each call; React Native's own promise needs its native library to reject. */
    private fun promise(calls: MutableList<Pair<String, List<Any?>>> = this.calls) =
        Proxy.newProxyInstance(Promise::class.java.classLoader, arrayOf(Promise::class.java)) { _, method, args ->
            calls.add(method.name to args.toList())
        } as Promise

    private fun qrPixels(text: String): IntArray {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE)
        return IntArray(SIZE * SIZE) { if (matrix[it % SIZE, it / SIZE]) Color.BLACK else Color.WHITE }
    }

    /** A one-page PDF, with the QR code of the text given drawn on it, if any. */
    private fun pdf(qrText: String?): ByteArray = PDDocument().use { document ->
        val page = PDPage(PDRectangle(SIZE.toFloat(), SIZE.toFloat())).also(document::addPage)
        if (qrText != null) {
            val image = BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB)
            image.setRGB(0, 0, SIZE, SIZE, qrPixels(qrText), 0, SIZE)
            PDPageContentStream(document, page).use { it.drawImage(LosslessFactory.createFromImage(document, image), 0f, 0f) }
        }
        ByteArrayOutputStream().also(document::save).toByteArray()
    }

    /** Picks a file with the bytes given in the system's file picker, which Robolectric lacks. */
    private fun pick(bytes: ByteArray) {
        val picker = ComponentName(app.packageName, "FilePicker")
        shadowOf(app.packageManager).addActivityIfNotPresent(picker)
        shadowOf(app.packageManager).addIntentFilterForActivity(
            picker,
            IntentFilter(Intent.ACTION_GET_CONTENT, "application/pdf").apply { addCategory(Intent.CATEGORY_DEFAULT) },
        )
        qrReader.openFilePicker(promise())
        val request = shadowOf(host).nextStartedActivityForResult
        val file = File.createTempFile("picked", ".pdf").apply { writeBytes(bytes) }
        context.onActivityResult(host, request.requestCode, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun thePackageRegistersBothModulesByNameAndNoViewManagers() {
        assertEquals(setOf("CybersourceModule", "QrCodeReaderModule"), modules.keys)
        assertEquals(emptyList<Any>(), RalvitroPackage().createViewManagers(context))
    }

    @Test
    fun configureProfilesTheSessionAndResolvesThePromiseWithTrue() {
        (modules["CybersourceModule"] as CybersourceModule).configure("org-id", "session-1", promise())
        // The profiling instance is shared: a second module profiles again without a new init.
        (RalvitroPackage().createNativeModules(context)[0] as CybersourceModule)
            .configure("other-org", "session-2", promise())

        assertEquals(listOf("resolve" to listOf(true), "resolve" to listOf(true)), calls)
    }

    @Test
    fun showQrReaderScansACodeAndResolvesWithItsText() {
        qrReader.showQrReader(promise())
        val request = shadowOf(host).nextStartedActivityForResult
        val scanner = Robolectric.buildActivity(ContinuousCaptureActivity::class.java, request.intent).setup().get()
        // Robolectric's camera gives no frames: the screen's decoder reads a QR image, and the
        // screen gets its result as from the camera.
        val decoder = scanner.findViewById<DecoratedBarcodeView>(R.id.barcode_scanner).decoderFactory
            .createDecoder(emptyMap<DecodeHintType, Any>())
        scanner.barcodeResult(BarcodeResult(decoder.decode(RGBLuminanceSource(SIZE, SIZE, qrPixels("pix é"))), null))
        context.onActivityResult(host, request.requestCode, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)

        assertTrue(scanner.isFinishing)
        assertEquals(listOf("resolve" to listOf("pix é")), calls)
    }

    @Test
    fun aSecondRequestReplacesAnUnsettledPromise() {
        val first = mutableListOf<Pair<String, List<Any?>>>()
        qrReader.showQrReader(promise(first))
        qrReader.showQrReader(promise())
        val data = Intent().putExtra("RawBytes", "second".toByteArray())
        context.onActivityResult(host, shadowOf(host).nextStartedActivityForResult.requestCode, Activity.RESULT_OK, data)

        assertEquals(emptyList<Any>(), first)
        assertEquals(listOf("resolve" to listOf("second")), calls)
    }

    @Test
    fun aResultWithNoDataRejectsThePromise() {
        qrReader.showQrReader(promise())
        context.onActivityResult(host, shadowOf(host).nextStartedActivityForResult.requestCode, Activity.RESULT_CANCELED, null)

        assertEquals(listOf("reject" to listOf("[QrCodeReaderModule]", "No result returned")), calls)
    }

    @Test
    fun openFilePickerResolvesWithTheQrTextAndThePdfAsBase64() {
        val pdf = pdf("BOLETO 34191.79001 01043.510047")
        pick(pdf)

        val json = """{"qrCodeBase64":"BOLETO 34191.79001 01043.510047","fileBase64":"${Base64.getEncoder().encodeToString(pdf)}"}"""
        assertEquals(listOf("resolve" to listOf(json)), calls)
    }

    @Test
    fun aPdfWithoutAQrCodeIsRejected() {
        pick(pdf(null))

        assertEquals("reject", calls.single().first)
        assertTrue(calls.single().second[1] is NotFoundException)
    }

    @Test
    fun aFileThatIsNotAPdfIsRejected() {
        pick("plain text".toByteArray())

        assertEquals(listOf("reject" to listOf("[QrCodeReaderModule]", "Unable to convert file to bitmap")), calls)
    }

    @Test
    fun theThemeResolvesToTheAppColoursAndTheConfigFollowsTheEnv() {
        val theme = UnicoTheme()
        val colours = IAcessoBioTheme::class.java.methods.map { context.getColor(it.invoke(theme) as Int) }.toSet()
        val expected = listOf("#FFFFFF", "#1A1A1A", "#1565C0", "#90CAF9", "#D32F2F", "#2E7D32").map(Color::parseColor)

        assertEquals(expected.toSet(), colours)
        assertEquals("YOUR_DEV_HOST_KEY", UnicoConfigDefault("dev").hostKey)
        assertEquals("YOUR_HOST_KEY", UnicoConfigDefault("prod").hostKey)
    }
}
