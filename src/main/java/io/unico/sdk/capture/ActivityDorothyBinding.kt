package io.unico.sdk.capture

/** The binding of layout activity_dorothy, which the sources also call RetryScreenBinding. */
typealias ActivityDorothyBinding = RetryScreenBinding
