package com.privora.acessobio_android.onboarding.camera

/** The camera that AcessoBio.build() gives. */
interface UnicoCheckCamera
