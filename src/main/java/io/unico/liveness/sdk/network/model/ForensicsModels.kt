package io.unico.liveness.sdk.network.model

import com.google.gson.annotations.SerializedName
import io.unico.liveness.sdk.logging.JournalEntry

data class AuthRequest(val credentials: Credentials) {
    data class Credentials(val email: String?, val password: String?)
}

data class AuthResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("expire_token") val expireToken: String?,
    @SerializedName("expire_date") val expireDate: Double?,
)

data class RefreshTokenRequest(@SerializedName("expire_token") val expireToken: String)

/** An access token, the token that renews it and its expiry in epoch seconds. */
data class Token(val accessToken: String, val expireToken: String? = null, val expireDate: Long? = null)

/** The payload part of a folder or media upload. */
data class Payload(
    @SerializedName("folder:meta_data") val metadata: MetaData,
    @SerializedName("media:tags") val mediaType: Map<String, List<String>>? = null,
    @SerializedName("media:meta_data") val metaData: Map<String, Map<String, String>>? = null,
) {
    data class MetaData(
        @SerializedName("phone_info") val phoneInfo: PhoneInfo,
        @SerializedName("is_front_camera") val isFrontCamera: String,
        @SerializedName("event_session_id") val eventSessionId: String?,
    ) {
        data class PhoneInfo(
            val manufacturer: String,
            val device: String,
            val model: String,
            val androidVersion: String,
            val sdkVersion: String,
            val osVersion: String,
            val phoneId: String,
        )
    }
}

data class AddFolderResponse(@SerializedName("folder_id") val folderId: String)

data class Folder(
    @SerializedName("folder_id") val folderId: String,
    @SerializedName("meta_data") val metaData: Map<String, Any?>?,
)

data class Media(
    @SerializedName("media_id") val mediaId: String,
    @SerializedName("folder_id") val folderId: String,
    @SerializedName("original_name") val originalName: String?,
    @SerializedName("tags") val tags: List<String>?,
)

/** The analyses to run on a folder's media, e.g. "quality" or "biometry". */
data class AnalysesRequest(val analyses: List<Analysis>) {
    data class Analysis(val type: String)
}

data class AnalysesResponse(
    @SerializedName("analyse_id") val analyseId: String,
    @SerializedName("folder_id") val folderId: String,
    @SerializedName("type") val type: String,
    @SerializedName("state") val state: String,
    @SerializedName("resolution_status") val resolutionStatus: String?,
)

data class EventSessionsRequest(val events: List<JournalEntry>)
