/*
 * Fetches a selfie capture from the data source using the key, secret and URL, converts a
 * successful response with the mapper, and passes failures on with their original error.
 */
package io.unico.sdk.capture

class SelfieCaptureRepository(private val repository: SelfieCaptureDataSource, private val keyListener: SelfieCaptureMapper) : SelfieRepository {

    override suspend fun fetchSelfieCapture(aPIKey: String, aPISecret: String, uRL: String): CaptureResult<SelfieCaptureModel> {
        return when (
            val it = repository.fetch(
                aPIKey, aPISecret, uRL
            )
        ) {
            is CaptureResult.Success -> {
                // A success payload of any other type throws ClassCastException here.
                val response: SelfieCaptureResponse = it.data as SelfieCaptureResponse
                // A response the mapper cannot convert is reported as a failure with a default error
                keyListener.map(response)?.let { CaptureResult.Success(it) } ?: CaptureResult.Failure(
                    CaptureError()
                )
            }
            else -> {
                // Any non-success result is cast to Failure, and its error is kept unchanged.
                CaptureResult.Failure((it as CaptureResult.Failure).error)
            }
        }
    }
}
