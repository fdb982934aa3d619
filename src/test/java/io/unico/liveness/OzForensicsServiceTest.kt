package io.unico.liveness

import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzMediaTag
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.network.model.AddFolderResponse
import io.unico.liveness.sdk.network.model.AnalysesRequest
import io.unico.liveness.sdk.network.model.AnalysesResponse
import io.unico.liveness.sdk.network.model.Media
import io.unico.liveness.server.AnalysisServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@Suppress("DEPRECATION")
class OzForensicsServiceTest {
    private val server = AnalysisServer("user@example.com", "secret").start()
    private val service = OzLivenessSDK.forensicsService

    @After
    fun stop() = server.stop()

    private fun <T> call(start: (Recorder<T>) -> Unit): T = Recorder<T>().also(start).await().getOrThrow()

    private fun signIn(password: String): Result<String?> {
        initRefused()
        OzLivenessSDK.config.baseURL = server.url
        return Recorder<String?>().also { service.auth("user@example.com", password, it) }.await()
    }

    @Test
    fun analysisCallsEachReportToTheirListener() {
        assertTrue(signIn("secret").isSuccess)
        val video = File(context.cacheDir, "smile.mp4").apply { writeBytes(ByteArray(20_000) { it.toByte() }) }

        val folder = call<AddFolderResponse> { service.addFolder(mapOf("client" to "test"), it) }.folderId
        val media = call<Media?> { service.uploadMedia(OzAbstractMedia.OzVideo(OzMediaTag.VideoSelfieSmile, video.path), folder, it) }!!
        val added = call<List<AnalysesResponse>> { service.addFolderAnalyzes(folder, AnalysesRequest(listOf(AnalysesRequest.Analysis("quality"))), it) }
        val listed = call<List<AnalysesResponse>> { service.getAnalyzesForFolder(folder, it) }
        val analysis = call<AnalysesResponse> { service.getAnalysis(added.single().analyseId, it) }
        val folderMedia = call<List<Media>> { service.getFolderMedia(folder, it) }
        call<Unit> { service.deleteFolder(folder, it) }

        assertEquals("smile.mp4", media.originalName)
        assertEquals(listOf("video_selfie_smile", "video_selfie", "orientation_portrait"), media.tags)
        assertEquals(added, listed)
        assertEquals("SUCCESS", analysis.resolutionStatus)
        assertEquals(listOf(media), folderMedia)
        val gone = Recorder<List<Media>>().also { service.getFolderMedia(folder, it) }.await()
        assertEquals(404, (gone.exceptionOrNull() as OzException).apiErrorCode)
    }

    @Test
    fun serverErrorsReachTheListener() {
        val refused = signIn("wrong").exceptionOrNull() as OzException
        assertEquals(401, refused.apiErrorCode)
        assertTrue(refused.message!!, refused.message!!.contains("Invalid credentials"))

        assertTrue(signIn("secret").isSuccess)
        val unknown = Recorder<AnalysesResponse>().also { service.getAnalysis("none", it) }.await()
        assertEquals(404, (unknown.exceptionOrNull() as OzException).apiErrorCode)
    }
}
