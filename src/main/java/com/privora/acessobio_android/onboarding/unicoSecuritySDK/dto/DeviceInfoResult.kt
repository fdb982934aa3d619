/*
 * Holds an IP address string and a Geolocation as a value pair, with data-class style accessors,
 * equality, hashing, copying and a text form. Every accessor and override also updates two shared
 * companion counters, branchSeed and branchMix, each kept in 0..127 by modulo 128, and several
 * methods choose a path by the parity of the new value, so behaviour depends on the order of calls
 * across all instances. toString assembles its text from pieces produced by decodeString, which
 * transforms slices of encodedChars through methods found by reflection and cached in
 * ReflectionCache, with decodeMethodName building those method names from methodNameBytes.
 */
package com.privora.acessobio_android.onboarding.unicoSecuritySDK.dto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.DecodeCursor
import io.unico.sdk.capture.ReflectionCache
import java.lang.reflect.Method

/**
 * Both constructor values are stored in private fields and exposed only through the getters and
 * component functions below, so nothing outside can replace them after construction.
 */
class DeviceInfoResult(ip: String, geolocation: Geolocation) {
    private val ipAddress: String = ip
    private val location: Geolocation = geolocation

    val ip: String
        get() {
            // The counter updates around the read never change the returned value; with branchSeed
            // 20, branchMix becomes 133 % 128 = 5 and then 59 % 128 = 59, and ipAddress is
            // returned as stored.
            val seed = branchSeed
            val step = seed + 113
            branchMix = step % 128
            val value = ipAddress
            val next = seed + 39
            branchMix = next % 128
            return value
        }

    val geolocation: Geolocation
        get() {
            // With branchSeed 4 the step is 65, odd, so the first check passes and branchMix
            // becomes 65; then mix becomes 180, branchSeed becomes 180 % 128 = 52, and since 180
            // is even the location is returned.
            val step = branchSeed + 61
            var mix = step % 128
            branchMix = mix
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            val value = location
            mix += 115
            branchSeed = mix % 128
            if (mix % 2 != 0) {
                throw NullPointerException()
            }
            return value
        }

    /**
     * Compares the two stored fields in turn and returns early on identity, a non-DeviceInfoResult
     * argument or differing IP text, updating the shared counters on the way.
     */
    override fun equals(other: Any?): Boolean {
        val step = branchSeed + 61
        branchMix = step % 128
        var result = true
        if (this === other) {
            return true
        }
        if (other !is DeviceInfoResult) {
            return false
        }
        // Kotlin's != on strings calls equals, so two separately built strings with the same text
        // count as equal here.
        if (ipAddress != other.ipAddress) {
            return false
        }
        if (location != other.location) {
            val next = branchMix + 29
            branchSeed = next % 128
            if (next % 2 == 0) {
                result = false
            }
        }
        return result
    }

    /**
     * Which formula is used depends on the parity of the shared counter, so the value is tied to
     * the call order across instances as well as to the two fields.
     */
    override fun hashCode(): Int {
        val step = branchSeed + 23
        branchMix = step % 128
        val result = if (step % 2 == 0) {
            ipAddress.hashCode() ushr 68 ushr location.hashCode()
        } else {
            // With an IP hash of 1 and a location hash of 2 this gives 1 * 31 + 2 = 33, the usual
            // two-field combination.
            ipAddress.hashCode() * 31 + location.hashCode()
        }
        val next = branchMix + 107
        branchSeed = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * Builds head + ipAddress + separator + location + ")" where head and separator come from
     * decodeString over slices of encodedChars; the key, offset and length arguments are computed
     * from platform calls rather than written as literals, so edits to encodedChars must keep
     * these ranges in step.
     */
    override fun toString(): String {
        val elapsed = SystemClock.elapsedRealtime()
        val prefixKey = ((if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) - 1).toChar()
        val prefixOffset = View.MeasureSpec.makeMeasureSpec(0, 0)
        val prefixLength = 20 - KeyEvent.getDeadChar(0, 0)
        // A one-slot array lets decodeString hand back its String through result[0]; the cast on
        // the next use fails if that slot was left null.
        val prefix = arrayOfNulls<Any>(1)
        decodeString(prefixKey, prefixOffset, prefixLength, prefix)
        // intern returns the pooled instance for equal text, so repeated calls share one String
        // for the same decoded prefix.
        val head = (prefix[0] as String).intern()
        val separatorKey = Color.blue(0).toChar()
        val separatorOffset = 20 - TextUtils.indexOf("", "")
        val separatorLength = (ViewConfiguration.getEdgeSlop() shr 16) + 14
        val separator = arrayOfNulls<Any>(1)
        decodeString(separatorKey, separatorOffset, separatorLength, separator)
        // location is appended through its own toString, so the output format of this method also
        // depends on Geolocation.
        val text = head + ipAddress + (separator[0] as String).intern() + location + ")"
        val next = branchMix + 69
        branchSeed = next % 128
        if (next % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return text
    }

    /**
     * Defaults come from the current fields, so copy() with no arguments gives an equal but
     * distinct instance; the new object is built before the counter update, which cannot affect
     * it.
     */
    fun copy(ip: String = this.ipAddress, geolocation: Geolocation = this.location): DeviceInfoResult {
        val result = DeviceInfoResult(ip, geolocation)
        val step = branchSeed + 103
        branchMix = step % 128
        return result
    }

    /**
     * Supports destructuring such as val (ip, loc) = result; this returns the stored location
     * after moving both counters.
     */
    operator fun component2(): Geolocation {
        val step = branchSeed + 47
        val mix = step % 128
        branchMix = mix
        val value = location
        val next = mix + 19
        branchSeed = next % 128
        return value
    }

    /**
     * Starts from branchMix, unlike most members here, which start from branchSeed, so it reads
     * the counter the previous call left in the other variable.
     */
    operator fun component1(): String {
        val step = branchMix + 121
        val seed = step % 128
        branchSeed = seed
        val value = ipAddress
        val next = seed + 123
        branchMix = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return value
    }

    /**
     * All counters and tables live here, so they are shared by every DeviceInfoResult and by every
     * call to toString.
     */
    companion object {
        private var methodNameBytes: ByteArray? = null
        private var methodNameSeed = 0

        /**
         * Companion initializers run in declaration order, so this sets methodNameBytes and
         * methodNameSeed before decodeSeed and the later properties receive their initial values.
         */
        init {
            initMethodNameTable()
        }

        /**
         * decodeSeed and decodeMix steer decodeString, while branchSeed and branchMix steer the
         * instance members; every update reduces them modulo 128.
         */
        private var decodeSeed = 0
        private var decodeMix = 1
        private var branchSeed = 0
        private var branchMix = 1

        // Encoded text used by toString, decoded through reflectively resolved methods
        private var encodedChars = charArrayOf()
        /**
         * Passed unchanged, together with the character position and the caller's key, to the
         * second reflective transform for every character.
         */
        private var decodeKey = 250032380696225772L

        @JvmStatic
        private fun decodeString(key: Char, offset: Int, length: Int, result: Array<Any?>) {
            val cursor = DecodeCursor()
            // One Long per output character; reads run from encodedChars[offset] to
            // encodedChars[offset + length - 1], so offset + length must not exceed
            // encodedChars.size.
            val values = LongArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                // The first pass reads decodeSeed but writes only decodeMix, so every character in
                // this pass takes the same branch.
                val step = decodeSeed + 11
                decodeMix = step % 128
                val index = cursor.index
                val encoded = encodedChars[offset + cursor.index]
                // Both branches do the same three steps, resolve or reuse a first transform, feed
                // its result to a second, then advance the cursor; they differ only in the
                // arguments used to locate each class.
                if (step % 2 == 0) {
                    val charValue = try {
                        // Methods are cached in ReflectionCache.methods under fixed int keys, so
                        // later calls reuse the stored Method instead of loading the class and
                        // decoding its name again.
                        var method = ReflectionCache.methods.get(1526814333)
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                51 - View.resolveSizeAndState(0, 0, 0),
                                Color.argb(0, 0, 0, 0) + 867,
                                (30725 - View.MeasureSpec.getSize(0)).toChar()
                            ) as Class<*>
                            // methodNameSeed is masked with 5 to get the seed, and the name length
                            // argument is one less, both narrowed to bytes before decodeMethodName
                            // widens them again.
                            val nameSeed = (methodNameSeed and 5).toByte()
                            val nameLength = (nameSeed - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(nameSeed.toInt(), nameLength.toInt(), nameLength.toShort(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(1526814333, method)
                        }
                        (method as Method).invoke(null, encoded.code) as Long
                    } catch (e: Throwable) {
                        // Method.invoke wraps anything the target throws in an
                        // InvocationTargetException; rethrowing the cause surfaces that original
                        // exception, falling back to the reflection error itself when there is no
                        // cause.
                        throw e.cause ?: e
                    }
                    // The second transform receives the first result, this position, decodeKey and
                    // the caller's key, so its output can vary with position and with both keys.
                    val position = cursor.index.toLong()
                    val currentKey = decodeKey
                    val scrambled = try {
                        var method = ReflectionCache.methods.get(790308448)
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                47 - Color.argb(0, 0, 0, 0),
                                TextUtils.indexOf("", "", 0) + 645,
                                View.MeasureSpec.getSize(0).toChar()
                            ) as Class<*>
                            val nameSeed = 0.toByte()
                            val nameLength = nameSeed
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(nameSeed.toInt(), nameLength.toInt(), nameLength.toShort(), name)
                            method = owner.getMethod(
                                name[0] as String,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methods.put(790308448, method)
                        }
                        (method as Method).invoke(null, charValue, position, currentKey, key.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Written at the index captured before the cursor-advancing call, so each
                    // result lands at the position it was computed for.
                    values[index] = scrambled
                    try {
                        var method = ReflectionCache.methods.get(-1779552714)
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                (KeyEvent.getMaxKeyCode() shr 16) + 55,
                                51 - MotionEvent.axisFromString(""),
                                ((KeyEvent.getMaxKeyCode() shr 16) + 16897).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.methods.put(-1779552714, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val charValue = try {
                        var method = ReflectionCache.methods.get(1526814333)
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val first = 51 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                            val second = View.MeasureSpec.makeMeasureSpec(0, 0) + 867
                            val uptime = SystemClock.uptimeMillis()
                            val owner = ReflectionCache.loadClass(
                                first,
                                second,
                                (30726 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)).toChar()
                            ) as Class<*>
                            val nameSeed = (methodNameSeed and 5).toByte()
                            val nameLength = (nameSeed - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(nameSeed.toInt(), nameLength.toInt(), nameLength.toShort(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(1526814333, method)
                        }
                        (method as Method).invoke(null, encoded.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val position = cursor.index.toLong()
                    val currentKey = decodeKey
                    val scrambled = try {
                        var method = ReflectionCache.methods.get(790308448)
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val first = 47 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                            val second = TextUtils.lastIndexOf("", '0', 0, 0) + 646
                            val uptime = SystemClock.uptimeMillis()
                            val owner = ReflectionCache.loadClass(
                                first,
                                second,
                                ((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) - 1).toChar()
                            ) as Class<*>
                            val nameSeed = 0.toByte()
                            val nameLength = nameSeed
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(nameSeed.toInt(), nameLength.toInt(), nameLength.toShort(), name)
                            method = owner.getMethod(
                                name[0] as String,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methods.put(790308448, method)
                        }
                        (method as Method).invoke(null, charValue, position, currentKey, key.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    values[index] = scrambled
                    try {
                        var method = ReflectionCache.methods.get(-1779552714)
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                55 - TextUtils.indexOf("", "", 0, 0),
                                52 - (Process.myPid() shr 22),
                                (View.getDefaultSize(0, 0) + 16897).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.methods.put(-1779552714, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The second pass reuses the same cursor, reset to zero, so it visits the same
            // positions as the first.
            val chars = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val step = decodeSeed + 49
                decodeMix = step % 128
                if (step % 2 == 0) {
                    // toInt().toChar() keeps only the low 16 bits of each Long, so a value of
                    // 65601 becomes char 65.
                    chars[cursor.index] = values[cursor.index].toInt().toChar()
                    try {
                        var method = ReflectionCache.methods.get(-1779552714)
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                55 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 52,
                                (16897 - View.resolveSize(0, 0)).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.methods.put(-1779552714, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    throw ArithmeticException("/ by zero")
                } else {
                    chars[cursor.index] = values[cursor.index].toInt().toChar()
                    try {
                        var method = ReflectionCache.methods.get(-1779552714)
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                55 - TextUtils.getOffsetBefore("", 0),
                                52 - (Process.myTid() shr 22),
                                (16897 - View.resolveSize(0, 0)).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.methods.put(-1779552714, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Unlike the first pass, decodeSeed changes after every character here, so
                // consecutive characters can take different branches.
                val next = decodeMix + 7
                decodeSeed = next % 128
            }
            // With length 0 both loops are skipped and result[0] becomes an empty String.
            result[0] = String(chars)
        }

        @JvmStatic
        private fun decodeMethodName(seed: Int, lengthSeed: Int, offsetSeed: Short, result: Array<Any?>) {
            val length = lengthSeed * 4 + 1
            val table = methodNameBytes
            var tableIndex = 4 - offsetSeed * 4
            var current = seed * 4 + 97
            val bytes = ByteArray(length)
            var position = 0
            if (table == null) {
                current += -tableIndex
                tableIndex++
            }
            while (true) {
                // toByte keeps the low 8 bits, so the running value wraps modulo 256 before it is
                // stored.
                bytes[position] = current.toByte()
                if (++position == length) {
                    // Each byte becomes one char with a zero high byte
                    result[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                current += -table!![tableIndex]
                tableIndex++
            }
        }

        @JvmStatic
        private fun initMethodNameTable() {
            methodNameBytes = byteArrayOf()
            methodNameSeed = 35
        }
    }
}
