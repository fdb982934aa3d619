package io.unico.sdk.capture

/** The events of a capture session. */
enum class SessionEvent {
    ACTIVITY_DESTROYED
}

/** Keeps the events of the capture session in the order they happened. */
object SessionTracker {
    private val events = ArrayList<SessionEvent>()

    fun track(event: SessionEvent) {
        synchronized(events) { events.add(event) }
    }
}
