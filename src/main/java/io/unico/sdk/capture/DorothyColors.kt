package io.unico.sdk.capture

/** The Dorothy screen's colours (ARGB); a null one keeps the screen's own. */
class DorothyColors(
    private val backgroundColor: Int? = null,
    private val progressBarColor: Int? = null,
    private val textColor: Int? = null,
    private val buttonColor: Int? = null,
    private val textButtonColor: Int? = null,
) {
    fun backgroundColor() = backgroundColor
    fun progressBarColor() = progressBarColor
    fun textColor() = textColor
    fun buttonColor() = buttonColor
    fun textButtonColor() = textButtonColor
}
