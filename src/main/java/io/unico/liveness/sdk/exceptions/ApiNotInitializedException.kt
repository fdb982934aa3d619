package io.unico.liveness.sdk.exceptions

/**
 * No connection to the analysis server has been set up, see OzLivenessSDK.setApiConnection.
 */
class ApiNotInitializedException : OzException("API is not initialized. Set a connection with OzLivenessSDK.setApiConnection")
