/*
 * Holds three lists of JalvoLiaActivity and gives them value semantics, comparing and hashing the
 * lists in order. Its toString joins the lists with labels produced by decryptString, which walks
 * a string one character at a time, passing each character with a shared CipherState to a
 * reflectively resolved static method, then calling a second resolved method with that state. Both
 * methods are resolved through ClassResolver and kept in ClassResolver.methodCache under fixed
 * keys. Their names come from buildKeyStringFromBytes reading the companion's encodedData.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.view.MotionEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

data class JalvoLiaCaptureData(
        val primary: List<JalvoLiaActivity>,
        val secondary: List<JalvoLiaActivity>,
        val tertiary: List<JalvoLiaActivity>
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact class match rather than an is-check, so an instance of a subclass
        // never equals this one.
        if (javaClass != other?.javaClass) return false

        other as JalvoLiaCaptureData

        if (primary != other.primary) return false
        if (secondary != other.secondary) return false
        if (tertiary != other.tertiary) return false

        return true
    }

    override fun hashCode(): Int {
        var result = primary.hashCode()
        // Folds the three list hashes with the 31 multiplier in field order, which keeps hashCode
        // consistent with equals because both use the same three lists.
        result = 31 * result + secondary.hashCode()
        result = 31 * result + tertiary.hashCode()
        return result
    }

    override fun toString(): String {
        // Each label is decoded again on every call, and the result is interned.
        return decryptLabel("", (ViewConfiguration.getTouchSlop() shr 8) + 60169) + primary.toString() +
                decryptLabel("", Color.red(0) + 23131) + secondary.toString() +
                decryptLabel("", Color.green(0) + 31769) + tertiary + ""
    }

    private fun decryptLabel(encryptedLabel: String, key: Int): String {
        // decryptString writes its result into slot 0 of this one-element array instead of
        // returning it.
        val cResult = arrayOfNulls<Any>(1)
        decryptString(encryptedLabel, key, cResult)
        return (cResult[0] as String).intern()
    }

    companion object {

        private val decryptionKey = -2218107441003719049L

        private val encodedData = byteArrayOf()

        private val encodedSeed = 248

        // Decodes a label character by character through reflectively resolved helpers.
        private fun decryptString(encryptedLabel: String, offset: Int, cResult: Array<Any?>) {
            val chars = encryptedLabel.toCharArray()
            // CipherState carries the key and the current index. Both resolved methods receive it,
            // and neither loop increments memory.index itself, so each pass depends on the invoked
            // method to change it.
            val memory = CipherState()
            memory.key = offset
            val length = chars.size
            val outBuffer = LongArray(length)
            memory.index = 0
            while (memory.index < chars.size) {
                val index = memory.index
                val tmpBuffer = chars[memory.index]
                val decoded: Long
                try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = memory
                    args[1] = memory
                    args[0] = tmpBuffer.code
                    // This per-character step passes the character code and the state twice to a
                    // static method taking (int, Object, Object) that returns a long.
                    var method = ClassResolver.methodCache.get(-1189392097)
                    if (method == null) {
                        val first = 27 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val resolved = ClassResolver.resolve(
                                first,
                                (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 2632,
                                (1 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar()
                        ) as Class<*>
                        val seed = encodedData[0]
                        val name = arrayOfNulls<Any>(1)
                        buildKeyStringFromBytes((seed + 1).toByte().toInt(), seed.toShort(), seed.toInt(), name)
                        method = resolved.getMethod(name[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        ClassResolver.methodCache.put(-1189392097, method)
                    }
                    decoded = (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // XORs the long result with a mask built from two constants before storing it.
                // Later, toInt().toChar() keeps only its low 16 bits.
                outBuffer[index] = decoded xor (decryptionKey xor -0x4ee68405edf88e56L)
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = memory
                    args[0] = memory
                    // This second static method takes (Object, Object). Its return value is
                    // ignored, so it works only through the CipherState it is given.
                    var method = ClassResolver.methodCache.get(-731638236)
                    if (method == null) {
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val first = 47 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)
                        val second = 2715 - MotionEvent.axisFromString("")
                        val maxVolume = AudioTrack.getMaxVolume()
                        val resolved = ClassResolver.resolve(
                                first,
                                second,
                                ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 45116).toChar()
                        ) as Class<*>
                        val seed = encodedData[0]
                        val name = arrayOfNulls<Any>(1)
                        buildKeyStringFromBytes(seed.toInt(), seed.toShort(), seed.toInt(), name)
                        method = resolved.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ClassResolver.methodCache.put(-731638236, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The second pass turns each stored long into a char and calls the same cached method
            // after each one.
            val charArr = CharArray(length)
            memory.index = 0

            while (memory.index < chars.size) {

                charArr[memory.index] = outBuffer[memory.index].toInt().toChar()
                try {
                    val anyArr = arrayOfNulls<Any>(2)
                    anyArr[1] = memory
                    anyArr[0] = memory
                    // Uses the same cache key as the first loop, so once that loop has filled the
                    // cache this resolution branch is skipped.
                    var method = ClassResolver.methodCache.get(-731638236)
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val resolved = ClassResolver.resolve(
                                (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 45,
                                AndroidCharacter.getMirror('0').code + 2668,
                                ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 45117).toChar()
                        ) as Class<*>
                        val seed = encodedData[0]
                        val name = arrayOfNulls<Any>(1)
                        buildKeyStringFromBytes(seed.toInt(), seed.toShort(), seed.toInt(), name)
                        method = resolved.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ClassResolver.methodCache.put(-731638236, method)
                    }
                    (method as Method).invoke(null, *anyArr)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            cResult[0] = String(charArr)
        }

        // Builds a reflective method name from encodedData.
        private fun buildKeyStringFromBytes(seed: Int, b: Short, pos: Int, cResult: Array<Any?>) {
            // The buffer has 1 - 2 * pos bytes, and the loop stops when j reaches -2 * pos, so pos
            // -2 gives five bytes, with the last written at j 4. The stored value starts at 68 -
            // seed and grows by successive encodedData entries read from offset 4 - 2 * b.
            val doubled = pos * 2
            val last = 0 - doubled
            val keyArray = ByteArray(1 - doubled)
            var value = 68 - seed
            var currentPos = 4 - b * 2
            var j = 0
            while (true) {
                keyArray[j] = value.toByte()
                if (j == last) break
                j++
                value += encodedData[currentPos]
                currentPos++
            }
            // ISO-8859-1 maps each byte to exactly one char.
            cResult[0] = java.lang.String(keyArray, Charsets.ISO_8859_1).toString()
        }
    }
}
