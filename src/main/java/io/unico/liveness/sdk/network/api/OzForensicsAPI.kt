package io.unico.liveness.sdk.network.api

import io.unico.liveness.sdk.customization.ABFlags
import io.unico.liveness.sdk.network.model.AddFolderResponse
import io.unico.liveness.sdk.network.model.AnalysesRequest
import io.unico.liveness.sdk.network.model.AnalysesResponse
import io.unico.liveness.sdk.network.model.AuthRequest
import io.unico.liveness.sdk.network.model.AuthResponse
import io.unico.liveness.sdk.network.model.EventSessionsRequest
import io.unico.liveness.sdk.network.model.Folder
import io.unico.liveness.sdk.network.model.Media
import io.unico.liveness.sdk.network.model.RefreshTokenRequest
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/** The analysis server's API. */
internal interface OzForensicsAPI {
    @POST("api/authorize/auth")
    suspend fun auth(@Body request: AuthRequest): AuthResponse

    @POST("api/authorize/refresh")
    suspend fun refreshToken(
        @Header("X-Forensic-Access-Token") accessToken: String,
        @Body request: RefreshTokenRequest,
    ): AuthResponse

    @GET("api/ab-testings-configs")
    suspend fun getABTestingConfiguration(): ABFlags

    @POST("api/event_sessions")
    suspend fun uploadEvents(@Body request: EventSessionsRequest)

    @Multipart
    @POST("api/folders")
    suspend fun addFolder(@Part payload: MultipartBody.Part): AddFolderResponse

    @GET("api/folders/{id}")
    suspend fun getFolder(@Path("id") folderId: String): Folder

    @DELETE("api/folders/{id}")
    suspend fun deleteFolder(@Path("id") folderId: String)

    @Multipart
    @POST("api/folders/{id}/media")
    suspend fun uploadMediaToFolderWithSpecificId(
        @Path("id") id: String,
        @Part file: MultipartBody.Part,
        @Part payload: MultipartBody.Part,
    ): List<Media>

    @GET("api/folders/{id}/media")
    suspend fun getFolderMedia(@Path("id") folderId: String): List<Media>

    @POST("api/folders/{id}/analyses")
    suspend fun addFolderAnalyzes(
        @Path("id") folderId: String,
        @Body analyzesRequest: AnalysesRequest,
    ): List<AnalysesResponse>

    @GET("api/folders/{id}/analyses")
    suspend fun getAnalyzesForFolder(@Path("id") folderId: String): List<AnalysesResponse>

    @GET("api/analyses/{id}")
    suspend fun getAnalysis(@Path("id") analyseId: String): AnalysesResponse
}
