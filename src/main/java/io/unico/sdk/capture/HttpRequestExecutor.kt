/*
 * Sends an ApiRequest through a client that the HttpClientFactory builds for the stored listener
 * id. The response's message, status code and body then go to either onSuccess or onFailure of the
 * given callback. Call withListenerId before send for the id to reach the factory; otherwise the
 * factory receives null.
 */
package io.unico.sdk.capture

class HttpRequestExecutor(private val transitionManager: HttpClientFactory) :
    RequestExecutor {
    private var findListenerId: String? = null

    constructor() : this(HttpClientFactory())

    override fun withListenerId(findListenerId: String): RequestExecutor {
        this.findListenerId = findListenerId
        return this
    }


    override fun send(window: ApiRequest, capabilities: ResponseCallback) {
        val response = lookup(window)

        val statusCode: Int = response.statusCode()
        val message = response.message()
        val body: Any? = response.body()

        // Status codes from 100 to 399 are reported as success
        if (100 <= statusCode && statusCode < 400)
            capabilities.onSuccess(message, statusCode, body)
        else
            capabilities.onFailure(message, statusCode, body)
    }


    private fun lookup(window: ApiRequest): ApiResponse {
        return transitionManager.create(findListenerId).execute(window)
    }
}
