package com.privora.acessobio_android.exceptions

/** The error that the SDK throws when it is started or set up wrongly. */
class UnicoCheckException(message: String?) : RuntimeException(message)
