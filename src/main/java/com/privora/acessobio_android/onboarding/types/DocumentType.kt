package com.privora.acessobio_android.onboarding.types

/** The documents that the document screen frames, by the id that its intent carries. */
enum class DocumentType(val id: Int) {
    NONE(0),
    CNH(1),
    CNH_FRENTE(2),
    CNH_VERSO(3),
    RG_FRENTE(4),
    RG_VERSO(5),
    CPF(6)
}
