/*
 * Extension helpers on File: one turns a PDF into one bitmap per page, the other reads a whole
 * file as single-line Base64 text. Both only print the stack trace on failure and return whatever
 * they built so far, so callers must check the result.
 */
package br.com.ralvitro

import android.content.Context
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.Base64
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

fun File.toBitmap(reactContext: Context): ArrayList<Bitmap> {
        val fileBitmapList = ArrayList<Bitmap>()
        try {
        ParcelFileDescriptor.open(this, ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
        val renderer = PdfRenderer(fd)
        try {
        for (i in 0 until renderer.pageCount) {
        val page = renderer.openPage(i)
        try {
        // PDF page sizes are in points (1/72 inch), so the integer densityDpi/72 scales them to
        // pixels: at 420 dpi the factor is 5, and a 612×792 page becomes a 3060×3960 bitmap.
        val bitmap = Bitmap.createBitmap(
        reactContext.resources.displayMetrics.densityDpi / 72 * page.width,
        reactContext.resources.displayMetrics.densityDpi / 72 * page.height,
        Bitmap.Config.ARGB_8888
        )
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
        fileBitmapList.add(bitmap)
        } finally {
        page.close()
        }
        }
        } finally {
        renderer.close()
        }
        }
        } catch (e: Exception) {
        e.printStackTrace()
        }
        return fileBitmapList
        }

fun File.encodeToBase64Binary(): String {
        val bytes = ByteArray(this.length().toInt())  //declare the size of the byte array with file size
        try {
        val stream = BufferedInputStream(
        FileInputStream(
        this
        )
        )
        stream.read(
        bytes,
        0,
        bytes.size
        ) // read file into bytes[]
        stream.close()
        } catch (e: FileNotFoundException) {
        e.printStackTrace()
        } catch (e: IOException) {
        e.printStackTrace()
        }
        // NO_WRAP keeps the whole encoding on one line with no newline breaks.
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
        }
