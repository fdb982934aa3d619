package io.unico.sdk.capture

// The session parts that UnicoCheckLoader builds and hands to the check screen.

interface SessionStore

class SessionStoreImpl : SessionStore

interface SessionSource

class SessionSourceImpl : SessionSource

interface SessionInteractor

class SessionInteractorImpl(private val source: SessionSourceImpl) : SessionInteractor

class SessionValidator(private val source: SessionSourceImpl)
