/*
 * Resolves a drawable resource identifier at runtime and reports whether it was found,
 * substituting a bundled drawable when the lookup finds nothing. resolveIcon gets the resource
 * name and type from decodeText and asks the context's Resources for a match in the app's own
 * package. decodeText reads the companion's textKey, and decodeMethodName reads nameTable, so the
 * companion init block must run initKeys and initKey before any decoding; the JVM runs that block
 * before any companion member is used. The call counters are shared mutable static state that
 * every call rewrites, and their parity picks a branch.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.ViewConfiguration
import com.privora.acessobio_android.R
import java.lang.reflect.Method

class IconResolver(private val context: Context) {
    // Looks up a drawable by its encoded name; falls back to the bundled icon when none exists.
    fun resolveIcon(): Pair<Boolean, Int> {
        val c = 2 % 2
        val step = iconCallState + 45
        iconCallCounter = step % 128
        val identifier: Int
        // The parity of iconCallState + 45 chooses between two lookups that differ only in how the
        // decode seeds are derived.
        if (step % 2 != 0) {
            val resources = context.resources
            val scrollFriction = ViewConfiguration.getScrollFriction()
            // A shift distance of -1 acts as 31 on Int, so friction above 2 gives Int.MAX_VALUE,
            // exactly 2 gives -1, and below 2 gives 1.
            val nameKey = -1 ushr (if (scrollFriction > 2.0f) 1 else if (scrollFriction == 2.0f) 0 else -1)
            val nameOut = arrayOfNulls<Any>(1)
            decodeText("", nameKey, nameOut)
            val name = (nameOut[0] as String).intern()
            Process.getElapsedCpuTime()
            val typeOut = arrayOfNulls<Any>(1)
            decodeText("", 0, typeOut)
            identifier = resources.getIdentifier(name, (typeOut[0] as String).intern(), context.packageName)
        } else {
            val resources = context.resources
            val scrollFriction = ViewConfiguration.getScrollFriction()
            // The sign of the friction minus one: positive friction gives 0, zero gives -1,
            // negative gives -2.
            val nameKey = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1
            val nameOut = arrayOfNulls<Any>(1)
            decodeText("", nameKey, nameOut)
            val name = (nameOut[0] as String).intern()
            val elapsedCpuTime = Process.getElapsedCpuTime()
            // One minus the sign of the CPU time: a positive reading gives 0 and a zero reading
            // gives 1.
            val typeKey = 1 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
            val typeOut = arrayOfNulls<Any>(1)
            decodeText("", typeKey, typeOut)
            identifier = resources.getIdentifier(name, (typeOut[0] as String).intern(), context.packageName)
        }
        // Resources.getIdentifier returns 0 when no resource matches the name, type and package,
        // so any non-zero value is a real drawable.
        if (identifier != 0) {
            return Pair(true, identifier)
        }
        // The false flag tells callers the bundled icon is in use, not the looked-up one.
        val fallback = Pair(false, R.drawable.ic_unico)
        val next = iconCallState + 81
        iconCallCounter = next % 128
        val nextParity = next % 2
        return fallback
    }

    private companion object {
        /**
         * Delta table that decodeMethodName walks; set once by initKeys.
         */
        private var nameTable: ByteArray? = null

        private var nameSeed: Int = 0

        /**
         * Combined by XOR with a fixed constant in decodeText to form the key given to
         * CharCipherState.transform.
         */
        private var textKey: Long = 0

        private var textCipherCounter: Int = 0

        private var textCipherState: Int = 0

        private var iconCallCounter: Int = 0

        private var iconCallState: Int = 0

        lateinit var decodedPrimary: String

        lateinit var decodedSecondary: String

        /**
         * initKeys and initKey must run before either decodeText call below, or the decode would
         * read a null table and a zero key.
         */
        init {
            initKeys()
            textCipherCounter = 0
            textCipherState = 1
            iconCallCounter = 0
            iconCallState = 1
            initKey()
            // Shifting by 16 gives 0 for any duration under 65536, for example 64 shr 16 = 0.
            val primaryKey = ViewConfiguration.getPressedStateDuration() shr 16
            val primaryOut = arrayOfNulls<Any>(1)
            decodeText("", primaryKey, primaryOut)
            decodedPrimary = (primaryOut[0] as String).intern()
            // Any pid below 4,194,304 shifts to a seed of 0.
            val secondaryKey = Process.myPid() shr 22
            val secondaryOut = arrayOfNulls<Any>(1)
            decodeText("", secondaryKey, secondaryOut)
            decodedSecondary = (secondaryOut[0] as String).intern()
            val tail = iconCallCounter + 41
            iconCallState = tail % 128
            val tailParity = tail % 2
        }

        @JvmStatic
        private fun initKeys() {
            nameTable = byteArrayOf()
            nameSeed = 153
        }

        @JvmStatic
        private fun initKey() {
            textKey = 5503216493483105723L
        }

        // Decodes an encoded string character by character through reflectively loaded helpers.
        @JvmStatic
        private fun decodeText(text: String?, seed: Int, out: Array<Any?>) {
            var source: Any? = text
            val unused = 2 % 2
            var step = textCipherCounter
            val next = step + 121
            textCipherState = next % 128
            val nextParity = next % 2
            // With null text, chars stays null and is passed as is to transform.
            if (text != null) {
                step += 107
                textCipherState = step % 128
                val stepParity = step % 2
                source = text.toCharArray()
            }
            val chars = source as CharArray?
            val state = CharCipherState()
            val decoded = CharCipherState.transform(textKey xor 0xc6df1a4dd63d7407uL.toLong(), chars, seed)
            // The first four decoded characters are a header; every later character is XORed with
            // header character index % 4, so index 5 mixes with decoded[1] and gets offset 1.
            state.index = 4
            while (state.index < decoded.size) {
                state.offset = state.index - 4
                val position = state.index
                val mixed = (decoded[state.index].code xor decoded[state.index % 4].code).toLong()
                val offset = state.offset.toLong()
                val key = textKey
                val value = try {
                    // Reflective lookups are cached under a fixed int key, so the class load and
                    // name decoding happen only on the first character ever processed.
                    var method = MethodCache.methods.get(-1754741379)
                    if (method == null) {
                        val type = MethodCache.loadClass(
                            44 - Color.blue(0),
                            719 - TextUtils.lastIndexOf("", '0'),
                            (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                        ) as Class<*>
                        // nameSeed 153 gives 153 and 7 = 1, so second is 0 and decodeMethodName
                        // builds a one-byte name.
                        val first = (nameSeed and 7).toByte()
                        val second = (first - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(first, second.toShort(), second.toInt(), name)
                        method = type.getMethod(name[0] as String, Long::class.java, Long::class.java, Long::class.java)
                        MethodCache.methods.put(-1754741379, method)
                    }
                    (method as Method).invoke(null, mixed, offset, key) as Char
                } catch (e: Throwable) {
                    // Unwraps the reflection wrapper so the caller sees the helper's own
                    // exception.
                    throw e.cause ?: e
                }
                decoded[position] = value
                // The loop body never increments state.index, so the loop ends only if this helper
                // advances it.
                try {
                    var method = MethodCache.methods.get(1104599672)
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val type = MethodCache.loadClass(
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 27,
                            ((Process.getThreadPriority(0) + 20) shr 6) + 2277,
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                        ) as Class<*>
                        val first = 0.toByte()
                        val second = first
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(first, second.toShort(), second.toInt(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        MethodCache.methods.put(1104599672, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Drops the four-character header, so a ten-character decoded array yields six
            // characters.
            out[0] = String(decoded, 4, decoded.size - 4)
        }

        // Builds a helper method name from the byte table.
        @JvmStatic
        private fun decodeMethodName(base: Byte, length: Short, start: Int, out: Array<Any?>) {
            // For base 1 and length 0, index starts at 4, value at 102 and last at 0, so one byte
            // is written and no table entry is read.
            var index = start * 3 + 4
            var value = 106 - base * 4
            val table = nameTable
            val last = length * 4
            val bytes = ByteArray(last + 1)
            var position = -1
            if (table == null) {
                // With no table, the first byte comes from the start index minus last.
                value = index++ + -last
            }
            while (true) {
                position++
                bytes[position] = value.toByte()
                if (position == last) {
                    // The hibyte constructor with 0 turns each byte into a char whose high byte is
                    // zero.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                // Each later byte is the previous one minus the next table entry.
                val delta = table!![index]
                index++
                value += -delta
            }
        }
    }
}
