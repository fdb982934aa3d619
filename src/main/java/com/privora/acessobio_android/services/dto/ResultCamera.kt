package com.privora.acessobio_android.services.dto

/** The image that a camera screen captured, encoded in Base64. */
class ResultCamera(val base64: String?)
