/*
 * Wraps the remote forensics backend behind a listener-based service: public methods start
 * coroutines through wrapSuspension on the shared scope, and each one resolves its API client
 * through getApi before making the call. Two clients, core and events, are created by
 * setConnectionAsync, which first persists the connection and then authenticates. While
 * authentication runs, the matching client is null, so concurrent calls poll for up to two seconds
 * before failing. internalInit must run first: it loads the preferences that store and restore
 * depend on, and it replays any saved connections. Media uploads retry on timeouts and on some
 * HTTP errors, according to the config's upload settings.
 */
package io.unico.liveness.sdk.network

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.NativeLibWrapper
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.core.statusListener
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.exceptions.ApiNotInitializedException
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.logging.JournalEntry
import io.unico.liveness.sdk.network.api.ApiFactory
import io.unico.liveness.sdk.network.api.ApiType
import io.unico.liveness.sdk.network.api.ApiType.CORE
import io.unico.liveness.sdk.network.api.ApiType.EVENTS
import io.unico.liveness.sdk.network.api.OzForensicsAPI
import io.unico.liveness.sdk.network.model.AddFolderResponse
import io.unico.liveness.sdk.network.model.AnalysesRequest
import io.unico.liveness.sdk.network.model.AnalysesResponse
import io.unico.liveness.sdk.network.model.AuthRequest
import io.unico.liveness.sdk.network.model.EventSessionsRequest
import io.unico.liveness.sdk.network.model.Media
import io.unico.liveness.sdk.network.model.Token
import io.unico.liveness.sdk.system.DeviceInfo
import io.unico.liveness.sdk.utils.gson
import io.unico.liveness.sdk.utils.wrapSuspension
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.BufferedSink
import retrofit2.HttpException

class OzForensicsService internal constructor(
    private val config: OzConfig,
    private val coroutineScope: CoroutineScope,
    private val apiFactory: ApiFactory = ApiFactory,
    private val deviceInfo: DeviceInfo = DeviceInfo,
    private val nativeLib: NativeLibWrapper = NativeLibWrapper,
) {
    /**
     * Assigning a non-null client also starts a fetch of the A/B flags, so each successful core
     * authentication refreshes them.
     */
    private var coreApi: OzForensicsAPI? = null
        set(value) {
            field = value
            value?.let { updateABFlags() }
        }
    /**
     * Optional client for event uploads; when it is absent, getEventsApi falls back to the core
     * client.
     */
    private var eventsApi: OzForensicsAPI? = null

    var apiConnection: OzConnection? = null
        private set
    var eventsConnection: OzConnection? = null
        private set

    val hasEventsConnection get() = eventsApi != null
    internal fun isLoggedIn() = coreApi != null

    /**
     * Stays null until internalInit runs; until then storeConnection and restoreConnectionIfAny do
     * nothing.
     */
    private var preferences: SharedPreferences? = null

    /**
     * Restoring calls setConnectionAsync, so both clients re-authenticate in the background and
     * are not ready when this returns.
     */
    internal fun internalInit(context: Context) {
        preferences = context.getSharedPreferences("OZ_AUTH", Context.MODE_PRIVATE)
        restoreConnectionIfAny(CORE)
        restoreConnectionIfAny(EVENTS)
    }

    @Deprecated(
        message = "Use method setApiConnection to setup connection",
        replaceWith = ReplaceWith("setApiConnection(connection)", "io.unico.liveness.sdk.core.OzLivenessSDK")
    )
    /**
     * A missing baseURL throws here, on the caller's thread, before any coroutine starts; every
     * other failure goes to the listener.
     */
    @Throws(OzException::class)
    fun auth(email: String, password: String, listener: StatusListener<String?>?) =
        setConnectionAsync(
            OzConnection.fromCredentials(
                baseURL = config.baseURL ?: throw OzException("Please set OzConfig with baseURL != null"),
                username = email,
                password = password
            ), CORE, listener
        )

    fun addFolder(folderMeta: Map<String, String>?, listener: StatusListener<AddFolderResponse>?) =
        wrapSuspension(coroutineScope, { addFolderInternal(folderMeta) }, listener)

    fun uploadMedia(media: OzAbstractMedia, folderId: String, listener: StatusListener<Media?>?) =
        wrapSuspension(coroutineScope, { uploadMediaInternal(folderId, media, null) }, listener)

    fun addFolderAnalyzes(
        folderId: String,
        analyses: AnalysesRequest,
        listener: StatusListener<List<AnalysesResponse>>?
    ) =
        wrapSuspension(coroutineScope, { addFolderAnalyzesInternal(folderId, analyses) }, listener)

    fun getAnalyzesForFolder(folderId: String, listener: StatusListener<List<AnalysesResponse>>?) =
        wrapSuspension(coroutineScope, { getAnalyzesForFolderInternal(folderId) }, listener)

    fun getAnalysis(analyseId: String, listener: StatusListener<AnalysesResponse>?) =
        wrapSuspension(coroutineScope, { getAnalysisInternal(analyseId) }, listener)

    fun deleteFolder(folderId: String, listener: StatusListener<Unit>?) =
        wrapSuspension(coroutineScope, { getApi().deleteFolder(folderId) }, listener)

    fun getFolderMedia(folderId: String, listener: StatusListener<List<Media>>?) =
        wrapSuspension(coroutineScope, { getFolderMediaInternal(folderId) }, listener)

    /**
     * Polls every 200 ms for up to 2000 ms, about ten checks, so calls made while authentication
     * is in flight wait instead of failing at once. If no client appears in time, the call throws
     * ApiNotInitializedException.
     */
    private suspend fun getApi(): OzForensicsAPI = withTimeoutOrNull(2000) {
        while (!isLoggedIn()) {
            delay(200)
        }
        coreApi
    } ?: throw ApiNotInitializedException()

    /**
     * Waits up to two seconds for the events client, then delegates to getApi, which may wait two
     * more seconds. The worst case before failure is therefore about four seconds.
     */
    private suspend fun getEventsApi(): OzForensicsAPI = withTimeoutOrNull(2000) {
        while (!hasEventsConnection) {
            delay(200)
        }
        eventsApi
    } ?: getApi()

    /**
     * The caller's listener is wrapped so that a null listener still yields a valid listener for
     * wrapSuspension.
     */
    internal fun setConnectionAsync(
        connection: OzConnection?,
        type: ApiType,
        statusListener: StatusListener<String?>? = null
    ) =
        wrapSuspension(
            coroutineScope = coroutineScope,
            statusListener = statusListener(
                { statusListener?.onSuccess(it) },
                { statusListener?.onError(it) }
            ),
            suspendFun = { setConnectionAsyncBlock(connection, type) }
        )

    /**
     * Persisting happens before authentication, so a connection whose login fails is still saved
     * and replayed on the next init. Storage errors are swallowed by getOrDefault.
     */
    private suspend fun setConnectionAsyncBlock(connection: OzConnection?, type: ApiType): String? {
        storeConnection(type, connection).getOrDefault(Unit)

        return when (type) {
            CORE -> {
                // Clearing the client first makes isLoggedIn false for the whole login, so callers
                // in getApi wait for the new client rather than using the old one. A null
                // connection leaves the client null, which acts as a logout, and returns null.
                coreApi = null
                connection?.let {
                    val token = authInternal(it)
                    coreApi = apiFactory.create(it, token)
                    apiConnection = it
                    token.accessToken
                }
            }
            EVENTS -> {
                eventsApi = null
                connection?.let {
                    val token = authInternal(it)
                    eventsApi = apiFactory.create(it, token)
                    eventsConnection = it
                    token.accessToken
                }
            }
        }
    }

    /**
     * Credential connections make a login request on an unauthenticated client built from the base
     * URL. Token connections are wrapped locally with no request, and a missing token becomes an
     * empty string.
     */
    private suspend fun authInternal(connection: OzConnection) = when (connection.type) {
        Type.CREDENTIALS -> {
            val nonAuthApi = apiFactory.createNonAuthApi(connection.baseUrl)
            val response =
                nonAuthApi.auth(AuthRequest(AuthRequest.Credentials(connection.username, connection.password)))
            Token(response.accessToken, response.expireToken, response.expireDate?.toLong())
        }
        Type.TOKEN -> Token(connection.accessToken ?: "")
    }

    internal fun updateABFlags() = wrapSuspension(
        coroutineScope = coroutineScope,
        // failures while loading the A/B flags are ignored
        statusListener = statusListener({ config.updateABFlags(it) }, { }),
        suspendFun = { getApi().getABTestingConfiguration() }
    )

    /**
     * Fails fast, through the listener, only when neither client exists. If just the core client
     * exists, getEventsApi sends the events through it after its two-second wait.
     */
    internal fun uploadEvents(entries: List<JournalEntry>, listener: StatusListener<Unit>?): Cancelable? {
        if (!hasEventsConnection && !isLoggedIn()) {
            listener?.onError(ApiNotInitializedException())
            return null
        } else {
            return wrapSuspension(
                coroutineScope,
                { getEventsApi().uploadEvents(EventSessionsRequest(entries)) },
                listener
            )
        }
    }

    internal suspend fun addFolderInternal(
        folderMeta: Map<String, String>? = null,
    ): AddFolderResponse {
        // The negated useMainCamera flag is passed into the device payload. Caller metadata is
        // merged into the existing "folder:meta_data" object, where keys that repeat overwrite
        // earlier values. If that object is absent, folderMeta is dropped.
        val payloadJson = gson.toJsonTree(deviceInfo.getFolderPayload(!config.useMainCamera))
            .asJsonObject
            ?.apply {
                this.getAsJsonObject("folder:meta_data")
                    ?.let { metaData ->
                        folderMeta?.forEach { metaData.addProperty(it.key, it.value) }
                    }
            }
            .toString()
        return getApi().addFolder(
            payload = MultipartBody.Part.createFormData(
                "payload",
                null,
                RequestBody.create(null, payloadJson).stripLength()
            )
        )
    }

    @Throws(OzException::class)
    internal suspend fun uploadMediaInternal(
        folderId: String,
        media: OzAbstractMedia,
        uploadListener: ((attempt: Int, progress: Int) -> Unit)?,
    ): Media? {
        // The file is read once, outside the loop, so every retry sends the same bytes without
        // reading the file again.
        val mediaFileBytes = media.mediaFile.readBytes()
        val payload = deviceInfo
            .getFolderPayload(!config.useMainCamera)
            .copy(
                mediaType = mapOf(
                    media.mediaName to listOf(media.tag?.value.orEmpty()) + media.additionalTags +
                        (listOf("video_selfie", "orientation_portrait").takeIf { media.isVideo() } ?: emptyList())
                ),
                metaData = mapOf(media.mediaName to media.metaData)
            )
        // Example with attemptsCount = 3. On attempt 1 a socket timeout gives null, so the loop
        // pauses and retries. On attempt 2 an HTTP 503 gives null, so it pauses and retries. On
        // attempt 3 any exception is rethrown, because attempt >= attemptsCount.
        var attempt = 0
        var result: List<Media>?
        do {
            attempt++
            result = kotlin.runCatching {
                getApi().uploadMediaToFolderWithSpecificId(
                    id = folderId,
                    file = MultipartBody.Part.createFormData(
                        media.mediaName,
                        media.mediaFile.name,
                        ProgressRequestBody(
                            bytes = mediaFileBytes,
                            updateProgress = { progress -> uploadListener?.invoke(attempt, progress) },
                        ).stripLength()
                    ),
                    payload = MultipartBody.Part.createFormData(
                        "payload",
                        null,
                        RequestBody.create(null, gson.toJson(payload)).stripLength()
                    )
                )
            }.getOrElse { exception ->
                if (attempt >= config.uploadMediaSettings.attemptsCount) {
                    // The last allowed attempt rethrows whatever failed, so callers see the final
                    // exception rather than a null result.
                    throw exception
                } else if (exception is SocketTimeoutException || exception is TimeoutException || exception is UnknownHostException) {
                    null
                } else if (exception is HttpException) {
                    when {
                        // Status codes from 300 upward are retried, except 401. A 401, or a lower
                        // code, is rethrown at once.
                        exception.code() >= 300 && exception.code() != 401 -> null
                        else -> throw exception
                    }
                } else {
                    // Any other exception type ends the upload on the first occurrence, whatever
                    // the remaining attempts.
                    throw exception
                }
            }
            // The pause follows every attempt, including a successful one, so a successful upload
            // returns only after attemptsTimeout has elapsed.
            delay(config.uploadMediaSettings.attemptsTimeout)
        } while (result == null && attempt < config.uploadMediaSettings.attemptsCount)
        // The server answers with a list; only its first entry is returned, and null when the list
        // is empty.
        return result?.firstOrNull()
    }

    @Throws(OzException::class)
    internal suspend fun addFolderAnalyzesInternal(
        folderId: String, analyzesRequest: AnalysesRequest,
    ) = getApi().addFolderAnalyzes(
        folderId = folderId,
        analyzesRequest = analyzesRequest
    )

    @Throws(OzException::class)
    internal suspend fun getAnalyzesForFolderInternal(folderId: String) =
        getApi().getAnalyzesForFolder(folderId)

    internal suspend fun getFolder(folderId: String) =
        getApi().getFolder(folderId)

    private suspend fun getAnalysisInternal(analyseId: String) = getApi().getAnalysis(analyseId)

    private suspend fun getFolderMediaInternal(folderId: String) = getApi().getFolderMedia(folderId)

    // Wraps the body so that it reports an unknown content length.
    private fun RequestBody.stripLength() = object : RequestBody() {
        override fun contentType(): MediaType? = this@stripLength.contentType()

        // Reporting -1 tells OkHttp the length is unknown, so the body goes out with chunked
        // transfer encoding and no Content-Length header.
        override fun contentLength(): Long = -1L

        // Delegates straight to the wrapped body, so its content, and the progress reporting of
        // ProgressRequestBody, are kept.
        override fun writeTo(sink: BufferedSink) = this@stripLength.writeTo(sink)
    }

    private fun restoreConnectionIfAny(type: ApiType) = kotlin.runCatching {
        // Reverses storeConnection: Base64-decode, decrypt in native code, Base64-decode again,
        // then parse JSON. Any failure along the way is caught by runCatching, so a corrupt entry
        // is ignored instead of crashing init.
        preferences?.getString(if (type == CORE) "api_connection" else "events_connection", null)
            ?.let { Base64.decode(it, Base64.DEFAULT) }
            ?.let(nativeLib::decryptConnection)
            ?.let { Base64.decode(it, Base64.DEFAULT) }
            ?.let { setConnectionAsync(gson.fromJson(String(it), OzConnection::class.java), type) }
    }

    /**
     * Serializes to JSON, Base64-encodes, encrypts, and Base64-encodes again. For a null
     * connection the chain writes null, which SharedPreferences treats as removing the key, so a
     * logout also deletes the saved connection.
     */
    private fun storeConnection(type: ApiType, connection: OzConnection?) = kotlin.runCatching {
        preferences
            ?.edit()
            ?.putString(
                if (type == CORE) "api_connection" else "events_connection",
                connection
                    ?.let { gson.toJson(it) }
                    ?.let(String::toByteArray)
                    ?.let { Base64.encode(it, Base64.DEFAULT) }
                    ?.let(NativeLibWrapper::encryptConnection)
                    ?.let { Base64.encode(it, Base64.DEFAULT) }
                    ?.let(::String)
            )?.apply()
    }
}
