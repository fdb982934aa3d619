package io.unico.sdk.capture

/** The Dorothy screen's texts as the host app gives them; a null one keeps the default. */
class DorothyTextOptions(
    val title: String? = null,
    val message: String? = null,
    val buttonText: String? = null,
)
