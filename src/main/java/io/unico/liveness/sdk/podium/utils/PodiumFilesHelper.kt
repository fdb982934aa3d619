package io.unico.liveness.sdk.podium.utils

import android.content.Context
import android.util.Base64
import io.unico.liveness.sdk.core.CoreInternal
import java.io.File
import java.util.zip.ZipInputStream

/**
 * The analysis rules that the server hands out: a Base64 zip, unpacked into the app's files. Its
 * "version" file names the rules' version.
 */
internal object PodiumFilesHelper {
    private fun rulesDir(context: Context) = File(context.filesDir, "podium_rules")

    fun unzipB64Rules(rules: String) {
        val dir = rulesDir(CoreInternal.context)
        dir.deleteRecursively()
        dir.mkdirs()
        ZipInputStream(Base64.decode(rules, Base64.DEFAULT).inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.filterNot { it.isDirectory }.forEach { entry ->
                val file = File(dir, entry.name)
                file.parentFile?.mkdirs()
                file.outputStream().use { zip.copyTo(it) }
            }
        }
    }

    fun getRulesVersion(context: Context): String? =
        File(rulesDir(context), "version").takeIf { it.exists() }?.readText()?.trim()
}
