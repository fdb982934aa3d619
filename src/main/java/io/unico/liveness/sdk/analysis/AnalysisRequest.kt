package io.unico.liveness.sdk.analysis

import io.unico.liveness.sdk.analysis.entity.RequestResult
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.statusListener
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.utils.wrapSuspension

/**
 * Sends media to the analysis server through the SDK's connection: a new folder with the given
 * metadata, then each media into it.
 */
class AnalysisRequest private constructor(
    private val media: List<OzAbstractMedia>,
    private val folderMeta: Map<String, String>?,
) {
    interface AnalysisListener {
        fun onSuccess(result: RequestResult)
        fun onError(error: OzException)
    }

    fun run(listener: AnalysisListener): Cancelable {
        val service = OzLivenessSDK.forensicsService
        return wrapSuspension(
            OzLivenessSDK.coroutineScope,
            {
                val folderId = service.addFolderInternal(folderMeta).folderId
                media.forEach { service.uploadMediaInternal(folderId, it, null) }
                RequestResult(folderId)
            },
            statusListener(listener::onSuccess, listener::onError),
        )
    }

    class Builder {
        private val media = mutableListOf<OzAbstractMedia>()
        private var folderMeta: Map<String, String>? = null

        fun uploadMedia(media: OzAbstractMedia) = apply { this.media += media }

        fun addFolderMeta(meta: Map<String, String>) = apply { folderMeta = meta }

        fun build() = AnalysisRequest(media.toList(), folderMeta)
    }
}
