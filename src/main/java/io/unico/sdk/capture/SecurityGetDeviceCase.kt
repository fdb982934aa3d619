package io.unico.sdk.capture

import LanleRex.LocationTracker
import android.content.Context
import sale.clear.behavior.android.collectors.ids.PseudoIDHash

/**
 * The device use case of UnicoSecuritySDK: the device's id, from its build values, and the
 * location that the device-security tracker last had.
 */
class SecurityGetDeviceCase(private val context: Context) {

    class Device(private val id: String, private val location: Location) {
        fun deviceId(): String = id

        fun geolocation(): Location = location
    }

    class Location(private val lat: Double, private val lng: Double) {
        fun latitude(): Double = lat

        fun longitude(): Double = lng
    }

    fun execute(): Device {
        val tracker = LocationTracker(context)
        tracker.startUpdates()
        val location = Location(tracker.latitude, tracker.longitude)
        tracker.stopUpdates()
        return Device(PseudoIDHash(context).hash, location)
    }
}
