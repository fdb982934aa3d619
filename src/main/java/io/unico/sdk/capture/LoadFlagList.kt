/*
 * Prepares the session, fetches a token, then requests the flag list and routes the outcome to
 * handlers.
 */
package io.unico.sdk.capture

internal suspend fun loadFlagList(session: CaptureSession, loader: FlagListLoader, key: String) {
    session.prepare()
    val token = session.fetchToken()
    loader.api.getFlagList(key, token)
        .onSuccess(FlagListSuccessHandler(loader, session))
        .onFailure(FlagListFailureHandler(session))
}
