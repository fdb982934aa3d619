/*
 * Collects face, selfie and state data plus icon attributes, fetches a transport result and
 * resolves a request. It submits these to the store with a key, then dispatches the stored
 * result's id.
 */
package io.unico.sdk.capture

internal class CaptureSessionLoader(
    private val faceSource: FaceSource,
    private val transport: Transport,
    private val selfieSource: SelfieSource,
    private val stateProvider: StateProvider,
    private val iconResolver: IconResolver,
    private val resolver: Resolver,
    private val dispatcher: Dispatcher,
    private val store: Store
) : UnicoCheckLoaderloadSdkInjections110 {

    override suspend fun load(): CaptureResult {
        // Each provided value is cast with as, so a source that returns another type makes load
        // throw ClassCastException.
        val face = faceSource.provide() as FaceInfo
        val selfie = selfieSource.provide() as SelfieInfo
        val state = stateProvider.provide() as String
        val attributes = iconResolver.attributes()
        val transportResult = transport.fetch(null)
        val request = resolver.resolve(state, selfie, face)
        // Only a successful transport result carries a key; otherwise an empty one is submitted
        val key = if (transportResult is TransportResult.Success) {
            (transportResult.payload() as UnicoCheckLoaderloadSdkInjections12).key()
        } else {
            ""
        }
        val result = store.submit(attributes, request, key)
        // Dispatch runs only after submit returns, so an exception from submit skips it and
        // propagates out of load.
        dispatcher.dispatch(result.id())
        return result
    }
}
