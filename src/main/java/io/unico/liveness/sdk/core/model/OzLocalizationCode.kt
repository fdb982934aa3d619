package io.unico.liveness.sdk.core.model

import java.util.Locale

enum class OzLocalizationCode(val locale: Locale) {
    EN(Locale.ENGLISH),
}
