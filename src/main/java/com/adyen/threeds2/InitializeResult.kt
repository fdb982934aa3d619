package com.adyen.threeds2

import io.unico.sdk.capture.HiddenClasses

// These stand in for the obfuscator's decoder, which these sources don't hold.
fun a(state: Any, next: Any): Unit = throw HiddenClasses.missingDecoder("a")

fun advance(state: Any, next: Any): Unit = throw HiddenClasses.missingDecoder("advance")
