/*
 * Resolves the device's last known location and turns it into a DeviceLocation through a reverse
 * geocode. The provider name passed to LocationManager is produced at runtime by decrypt, which
 * runs 16 rounds over each pair of characters. decrypt reaches its round step and its cursor
 * advance through reflection via DynamicLoader and caches each Method in methodCache under an
 * integer id. The companion's init sets the name table and the four key characters before decrypt
 * or methodName can read them. An Exception thrown anywhere in locate produces null instead of a
 * partial result.
 */
package io.unico.sdk.capture

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PointF
import android.location.Address
import android.location.Geocoder
import android.location.LocationManager
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Takes both platform services from the caller and keeps no state of its own beyond them.
 */
internal class GeocoderLocationSource(
    private val locationManager: LocationManager,
    private val geocoder: Geocoder
) : LocationSource {

    /**
     * Companion state is shared by every instance and is written once, when the class is first
     * initialised.
     */
    companion object {
        private var nameTable: ByteArray? = null
        private var nameSeed = 0
        private var key0 = '\u0000'
        private var key1 = '\u0000'
        private var key2 = '\u0000'
        private var key3 = '\u0000'

        /**
         * The order only matters in that both calls must finish before decrypt runs; methodName
         * reads nameTable and the rounds read key0 through key3.
         */
        init {
            initNameTable()
            initKeys()
        }

        /**
         * These four characters are the round keys: key0 and key1 feed the first half of each
         * round, and key2 and key3 feed the second half.
         */
        @JvmStatic
        fun initKeys() {
            key3 = '\ucf68'
            key2 = '\u48fd'
            key0 = '\u4174'
            key1 = '\uc867'
        }

        /**
         * Sets the table that methodName steps through when it builds names longer than one
         * character.
         */
        @JvmStatic
        fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 59
        }

        // Decodes an encoded string two characters at a time in 16 rounds;
        // the round function and the cursor step are resolved through reflection.
        private fun decrypt(encoded: String, length: Int): String {
            // The cursor is handed to the reflected advance method, so its position is state
            // shared between this loop and that call.
            val source = encoded.toCharArray()
            val cursor = CipherCursor()
            val output = CharArray(source.size)
            cursor.position = 0
            val block = CharArray(2)
            // Each pass reads the characters at position and position + 1 and decodes them as one
            // two-character block.
            while (cursor.position < source.size) {
                block[0] = source[cursor.position]
                block[1] = source[cursor.position + 1]
                // sum starts at 58224 and drops by 40503 per round, so it is 17721 after the first
                // round.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    val right = block[1]
                    val left = block[0]
                    // The key goes through an xor with a 64-bit constant and is then truncated to
                    // Int and to Char, so only its low 16 bits reach the mix.
                    val leftMix = (left.code + sum) xor
                            ((left.code shl 4) + (key0.code.toLong() xor 0xfcc25b32ffb13905UL.toLong()).toInt().toChar().code)
                    val leftShift = left.code ushr 5
                    val newRight: Char = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = key1.code
                        args[2] = leftShift
                        args[1] = leftMix
                        args[0] = right.code
                        // Both halves of the round look up id 622510083, so whichever half
                        // resolves the class and method first serves the other from the cache.
                        var method = DynamicLoader.methodCache.get(622510083)
                        if (method == null) {
                            val classId = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 44
                            val classOffset = 516 - TextUtils.lastIndexOf("", '0')
                            val distance = PointF.length(0.0f, 0.0f)
                            val owner = DynamicLoader.loadClass(
                                classId, classOffset,
                                (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first + 1).toByte()
                            val name = methodName(first, second, (second - 1).toShort())
                            method = owner.getMethod(name, Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            DynamicLoader.methodCache.put(622510083, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Unwraps the reflective wrapper so that callers see the exception the
                        // invoked method actually threw.
                        throw e.cause ?: e
                    }
                    // block[1] is replaced before the second half runs, so rightMix is built from
                    // the new right value and not the old one.
                    block[1] = newRight
                    val current = block[0]
                    val rightMix = (newRight.code + sum) xor
                            ((newRight.code shl 4) + (key2.code.toLong() xor 0xfcc25b32ffb13905UL.toLong()).toInt().toChar().code)
                    val rightShift = newRight.code ushr 5
                    val newLeft: Char = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = key3.code
                        args[2] = rightShift
                        args[1] = rightMix
                        args[0] = current.code
                        var method = DynamicLoader.methodCache.get(622510083)
                        if (method == null) {
                            val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val owner = DynamicLoader.loadClass(
                                (if (keyTimeout < 0L) -1 else if (keyTimeout == 0L) 0 else 1) + 43,
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 517,
                                (TextUtils.lastIndexOf("", '0', 0) + 1).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first + 1).toByte()
                            val name = methodName(first, second, (second - 1).toShort())
                            method = owner.getMethod(name, Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            DynamicLoader.methodCache.put(622510083, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = newLeft
                    sum -= 40503
                    round++
                }
                // The decoded pair goes into the same two positions it was read from.
                output[cursor.position] = block[0]
                output[cursor.position + 1] = block[1]
                try {
                    // This call is the only step in the loop body that can change cursor.position,
                    // so the outer loop depends on it to move forward.
                    var method = DynamicLoader.methodCache.get(1070087820)
                    if (method == null) {
                        val classId = KeyEvent.keyCodeFromString("") + 28
                        val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val owner = DynamicLoader.loadClass(
                            classId,
                            2853 - (if (keyTimeout < 0L) -1 else if (keyTimeout == 0L) 0 else 1),
                            ((ViewConfiguration.getScrollBarSize() shr 8) + 25905).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = first
                        val name = methodName(first, second, second.toShort())
                        method = owner.getMethod(name, Any::class.java, Any::class.java)
                        DynamicLoader.methodCache.put(1070087820, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length characters are returned, whatever the decoded buffer's full
            // size.
            return String(output, 0, length)
        }

        // Builds a method name from the name table; each byte becomes one character.
        private fun methodName(start: Byte, base: Byte, size: Short): String {
            val table = nameTable
            var source = start * 3 + 4
            val count = size * 3 + 1
            var value = 100 - base
            val out = ByteArray(count)
            var written: Int
            // With no table, value is shifted by the start index and source moves on by one before
            // the loop.
            if (table == null) {
                var next = source
                next++
                written = 0
                value = source + value
                source = next
            } else {
                written = 0
            }
            while (true) {
                val filled = written + 1
                out[written] = value.toByte()
                if (filled == count) {
                    return String(CharArray(count) { (out[it].toInt() and 0xff).toChar() })
                }
                // Each later byte is the previous value plus the next table entry, so the table
                // holds differences between characters rather than the characters themselves.
                val step = table!![source]
                source++
                written = filled
                value = step + value
            }
        }
    }

    @SuppressLint("MissingPermission")
    override suspend fun locate(): DeviceLocation? {
        try {
            // The decoded name is interned before it is used as the provider argument.
            val lastLocation =
                locationManager.getLastKnownLocation(decrypt("", Color.alpha(0) + 7).intern())
            // When no location is known, the geocode still runs at 0.0, 0.0, but the latitude and
            // longitude in the result stay null because they are read from lastLocation.
            val latitude = lastLocation?.latitude ?: 0.0
            val longitude = lastLocation?.longitude ?: 0.0
            val listAddress =
                geocoder.getFromLocation(latitude, longitude, 1)
            // A null or empty list gives a null address, and then every address-derived field in
            // the result is null.
            val address: Address? = listAddress?.firstOrNull()

            val adminArea = address?.getAdminArea()
            // Only the first address line is kept as the full address.
            val fullAddress: String? = address?.getAddressLine(0)

            return DeviceLocation(
                full_address = fullAddress,
                altitude = lastLocation?.altitude,
                street_number = address?.getSubThoroughfare(),
                state = adminArea,
                country = address?.getCountryName(),
                latitude = lastLocation?.latitude,
                longitude = lastLocation?.longitude,
                postal_code = address?.getPostalCode(),
                accuracy = lastLocation?.accuracy?.toDouble()
            )

        } catch (e: Exception) {
            return null
        }
    }
}
