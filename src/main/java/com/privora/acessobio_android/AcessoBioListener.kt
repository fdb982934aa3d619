package com.privora.acessobio_android

/** The host app's listener of a capture session, handed to the SDK's core by AcessoBio. */
interface AcessoBioListener
