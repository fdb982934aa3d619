/*
 * Implements FileStorage directly on java.io: paths join parent and child, and writes replace
 * contents as UTF-8.
 */
package io.unico.sdk.capture

import java.io.File
import java.io.FileNotFoundException

class DefaultFileStorage : FileStorage {
    override fun resolve(parent: File, child: String): File {
        return File(parent, child)
    }

    @Throws(FileNotFoundException::class)
    override fun write(file: File, text: String) {
        // Overwrites any existing content rather than appending.
        file.writeText(text)
    }
}
