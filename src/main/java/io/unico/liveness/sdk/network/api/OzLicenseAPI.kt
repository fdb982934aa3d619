package io.unico.liveness.sdk.network.api

import io.unico.liveness.sdk.network.model.LicenseActivationRequest
import io.unico.liveness.sdk.network.model.LicenseActivationResponse
import io.unico.liveness.sdk.network.model.MeterAttributeIncrementRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** The online licence server's API. */
interface OzLicenseAPI {
    @POST("api/v3/activations")
    suspend fun activate(@Body request: LicenseActivationRequest): Response<LicenseActivationResponse>

    @POST("api/v3/meter-attributes/{id}/increment")
    suspend fun incrementMeterAttribute(
        @Path("id") attributeId: String,
        @Body request: MeterAttributeIncrementRequest,
    ): Response<Unit>
}
