package io.unico.sdk.capture

/**
 * What the host app starts the Dorothy screen with: the liveness actions by name (see
 * ActionMapper), the session it belongs to, its token, and the screen's colours and texts.
 */
class DorothyConfig(
    private val actions: List<String>? = null,
    private val sessionId: Int = 0,
    private val token: String = "",
    private val colors: DorothyColors? = null,
    private val textOptions: DorothyTextOptions = DorothyTextOptions(),
) {
    fun actions() = actions
    fun sessionId() = sessionId
    fun token() = token
    fun colors() = colors
    fun textOptions() = textOptions
}
