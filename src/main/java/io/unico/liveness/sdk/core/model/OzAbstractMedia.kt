package io.unico.liveness.sdk.core.model

import java.io.File
import java.io.Serializable

/**
 * A media that the liveness check made: a video of one action, or a zip of shots. Serializable,
 * so a list of them travels in the result intent.
 */
sealed class OzAbstractMedia : Serializable {
    abstract val tag: OzMediaTag?
    abstract val path: String

    open val additionalTags: List<String> get() = emptyList()
    open val metaData: Map<String, String> get() = emptyMap()

    val mediaFile: File get() = File(path)

    /** The multipart field name of the upload: the file's name. */
    val mediaName: String get() = mediaFile.name

    fun isVideo() = this is OzVideo

    data class OzVideo(
        val type: OzMediaTag,
        val file: String,
        val hash: String? = null,
        val thumbnail: String? = null,
    ) : OzAbstractMedia() {
        override val tag get() = type
        override val path get() = file
        val videoPath get() = file
        val bestShotPath get() = thumbnail
    }

    data class OzShotSet(
        val type: OzMediaTag,
        val file: String,
        val hash: String? = null,
    ) : OzAbstractMedia() {
        override val tag get() = type
        override val path get() = file
    }
}
