package io.unico.liveness.sdk.network.api

/** The two connections: the analysis server itself, and the one that takes the journal's events. */
enum class ApiType { CORE, EVENTS }
