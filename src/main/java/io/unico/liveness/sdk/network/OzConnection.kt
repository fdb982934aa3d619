package io.unico.liveness.sdk.network

/**
 * How the SDK reaches the analysis server: its address and either an account's credentials or a
 * service token.
 */
data class OzConnection internal constructor(
    val baseUrl: String,
    val type: Type,
    val username: String? = null,
    val password: String? = null,
    val accessToken: String? = null,
) {
    companion object {
        @JvmStatic
        fun fromCredentials(baseURL: String, username: String, password: String) =
            OzConnection(baseURL.asBaseUrl(), Type.CREDENTIALS, username = username, password = password)

        @JvmStatic
        fun fromServiceToken(host: String, token: String) =
            OzConnection(host.asBaseUrl(), Type.TOKEN, accessToken = token)

        // Retrofit resolves the API's paths against a base URL that ends in a slash.
        private fun String.asBaseUrl() = trimEnd('/') + "/"
    }
}

enum class Type { CREDENTIALS, TOKEN }
