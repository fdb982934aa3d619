package io.unico.sdk.capture

/**
 * The host app's side of the Dorothy screen, handed in with DorothyActivity.start: it receives
 * the screen's events, and answers those sent for a result.
 */
interface DorothyController {
    /** Delivers the event, with optional data; onDelivered runs once the host app has it. */
    fun sendEvent(event: DorothyEvent, data: String?, onDelivered: () -> Unit)

    fun sendEventForResult(event: DorothyEvent, callback: ResultCallback)
}
