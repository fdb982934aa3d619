// Stand-in for the host's PDF engine: Robolectric's android.graphics.pdf.PdfRenderer opens no file,
// so these shadows, registered for every run in robolectric.properties, hand the work on to Apache
// PDFBox. They hold only what FileUtils.toBitmap calls.
package br.com.ralvitro

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.FileInputStream
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    private lateinit var realRenderer: PdfRenderer
    private lateinit var input: ParcelFileDescriptor
    internal lateinit var document: PDDocument

    /** A file that is not a PDF throws IOException, as Android's renderer does. */
    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        this.input = input
        document = Loader.loadPDF(FileInputStream(input.fileDescriptor).readBytes())
    }

    @Implementation
    fun getPageCount(): Int = document.numberOfPages

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page = PdfRenderer.Page::class.java
        .getDeclaredConstructor(PdfRenderer::class.java, Int::class.javaPrimitiveType)
        .apply { isAccessible = true }
        .newInstance(realRenderer, index)

    @Implementation
    fun close() {
        document.close()
        input.close()
    }
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfPage {
    private lateinit var document: PDDocument
    private var index = 0

    @Implementation
    fun __constructor__(renderer: PdfRenderer, index: Int) {
        document = Shadow.extract<ShadowPdfRenderer>(renderer).document
        this.index = index
    }

    private val box get() = document.getPage(index).cropBox

    /** In points. */
    @Implementation
    fun getWidth(): Int = box.width.toInt()

    @Implementation
    fun getHeight(): Int = box.height.toInt()

    /** Draws the page's content over the bitmap, scaled to the bitmap's size. */
    @Implementation
    fun render(bitmap: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
        val width = bitmap.width
        val height = bitmap.height
        // PDFBox clears the page with the background first: a transparent one leaves the bitmap.
        val content = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        content.createGraphics().apply {
            background = Color(0, 0, 0, 0)
            PDFRenderer(document).renderPageToGraphics(index, this, width / box.width, height / box.height)
            dispose()
        }
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val page = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        page.setRGB(0, 0, width, height, pixels, 0, width)
        page.createGraphics().apply {
            drawImage(content, 0, 0, null)
            dispose()
        }
        bitmap.setPixels(page.getRGB(0, 0, width, height, pixels, 0, width), 0, width, 0, 0, width, height)
    }

    @Implementation
    fun close() {
    }
}
