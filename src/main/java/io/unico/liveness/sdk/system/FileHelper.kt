/*
 * Manages files in app-private directories obtained through getDir: scratch files under oz_video,
 * saved JPEGs and zip archives under oz_media and media, and a single log file under logs. The
 * packing functions stream bytes into zip entries through an 8 KB buffer and turn any exception
 * into a null result. The clear functions delete whole directories and wrap failures in a Result.
 */
package io.unico.liveness.sdk.system

import android.content.Context
import android.graphics.Bitmap
import io.unico.liveness.sdk.core.CoreInternal
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object FileHelper {
    /**
     * Reuses an existing file of that name rather than truncating it, and registers it for
     * deletion when the JVM exits normally.
     */
    internal fun initFile(context: Context, fileName: String): File {
        val dir = context.getDir("oz_video", Context.MODE_PRIVATE)
        if (!dir.exists()) dir.mkdir()

        val file = File(dir, fileName)
        if (!file.exists()) {
            file.createNewFile()
        }

        file.deleteOnExit()
        return file
    }

    internal fun clearMediaFiles(context: Context) = runCatching {
        context.getDir("oz_video", Context.MODE_PRIVATE)
            .takeIf { it.exists() && it.isDirectory }
            ?.deleteRecursively()
    }

    @Throws(IOException::class)
    internal fun getLogFile(): File {
        val dir = CoreInternal.context.getDir("logs", Context.MODE_APPEND)
        if (!dir.exists()) dir.mkdir()

        val file = File(dir, "default.log.txt")
        // A file above 20,000,000,000 bytes is deleted here and recreated empty on the next line,
        // so logging starts over instead of growing further.
        if (file.length() > 20_000_000_000L) file.delete()
        if (!file.exists()) file.createNewFile()

        return file
    }

    @Throws(FileNotFoundException::class)
    internal fun saveBitmap(context: Context, bitmap: Bitmap): String? {
        val file = File(context.getDir("oz_media", Context.MODE_PRIVATE), "${UUID.randomUUID()}.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        // A zero-length file, for example when compress writes nothing, is reported as null, while
        // the empty file stays on disk.
        return if (file.length() > 0) file.absolutePath else null
    }

    internal fun packBitmaps(context: Context, bitmaps: List<Bitmap>): File? {
        try {
            val file = File(context.getDir("media", Context.MODE_PRIVATE), "${UUID.randomUUID()}.zip")
            ZipOutputStream(BufferedOutputStream(FileOutputStream(file))).use { zip ->
                val data = ByteArray(8192)

                // Each bitmap is encoded in memory as a quality-100 JPEG and gets a random entry
                // name, so entries never clash.
                bitmaps.forEach { bitmap ->
                    ByteArrayOutputStream().use {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)

                        zip.putNextEntry(ZipEntry("${UUID.randomUUID()}.jpg"))
                        BufferedInputStream(ByteArrayInputStream(it.toByteArray())).use { instream ->
                            var count: Int
                            // read returns -1 at the end of the stream, and only the count
                            // actually read is written. A 20,000-byte JPEG is copied as 8192, 8192
                            // and 3616 bytes.
                            while (instream.read(data).also { result -> count = result } != -1) {
                                zip.write(data, 0, count)
                            }
                        }
                    }
                }
            }
            return file
        } catch (e: Exception) {
            return null
        }
    }

    internal fun packFiles(context: Context, files: List<String>): String? {
        return try {
            val file = File(context.getDir("oz_media", Context.MODE_PRIVATE), "${UUID.randomUUID()}.zip")
            ZipOutputStream(BufferedOutputStream(FileOutputStream(file))).use { zip ->
                val data = ByteArray(8192)
                files.forEach { filePath ->
                    zip.putNextEntry(ZipEntry(File(filePath).name))
                    BufferedInputStream(FileInputStream(filePath)).use { instream ->
                        var count: Int
                        while (instream.read(data).also { result -> count = result } != -1) {
                            zip.write(data, 0, count)
                        }
                    }
                }
            }
            file.absolutePath
        } catch (e: Exception) {
            null
        }
    }

    internal fun clearFiles(context: Context) = runCatching {
        context.getDir("oz_media", Context.MODE_PRIVATE)
            .takeIf { it.exists() && it.isDirectory }
            ?.deleteRecursively()
    }

    /**
     * Performs no compression: it switches to the main dispatcher and returns the given media
     * unchanged, including null.
     */
    internal suspend fun compressVideo(media: OzAbstractMedia?): Any? = withContext(Dispatchers.Main) { media }
}
