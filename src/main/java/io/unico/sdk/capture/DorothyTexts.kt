package io.unico.sdk.capture

/** The texts that the Dorothy screen shows: the host app's, else the defaults. */
class DorothyTexts(private val options: DorothyTextOptions) {
    fun title() = options.title ?: "Analysing, please wait"
    fun message() = options.message ?: "We could not confirm that it is you. Please try again."
    fun buttonText() = options.buttonText ?: "Try again"
}
