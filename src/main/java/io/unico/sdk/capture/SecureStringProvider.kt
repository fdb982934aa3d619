package io.unico.sdk.capture

/**
 * Keeps the value most recently loaded from [source].
 */
class SecureStringProvider(private val source: StringSource) : StringProvider {
    private var value: String? = null

    override val currentValue: String?
        get() = value

    override suspend fun fetch(): String {
        val loaded = source.load()
        value = loaded
        return loaded
    }
}
