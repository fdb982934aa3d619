package com.privora.acessobio_android.onboarding

/** The languages of the capture screens; type is the language tag that the settings are loaded for. */
enum class LocaleTypes(val type: String) {
    PT_BR("pt-BR"),
    EN_US("en-US"),
    ES_ES("es-ES")
}
