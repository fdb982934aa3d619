/*
 * Adapts a CaptureResultSource to CaptureResultProvider by forwarding fetchResult to it unchanged.
 */
package io.unico.sdk.capture

class SelfieXActivity(private val source: CaptureResultSource) : CaptureResultProvider {
    override suspend fun fetchResult(): CaptureResult {
        return source.fetchResult()
    }
}
