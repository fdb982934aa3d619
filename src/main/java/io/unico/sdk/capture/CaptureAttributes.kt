/*
 * Holds three nullable capture values and exposes them as a keyed map, a readable string, and
 * value-based equality and hashing. The map keys and the toString labels are not literals: toMap
 * and toString build them at run time through decodeString, whose per-character transform and
 * index step are methods looked up by reflection and cached in ReflectionCache.methodCache.
 * decodeName supplies those method names from the companion's keyBytes, which initKeys fills when
 * the companion is first used. Every instance shares the companion counters, which many methods
 * rewrite modulo 128 as a side effect.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Immutable holder of three optional values; the fields are never reassigned, so equals and
 * hashCode stay stable for an instance's lifetime.
 */
class CaptureAttributes(private val first: Int?, private val second: String?, private val third: String?) {
        /**
         * Each of the three keys comes from its own decodeString call, whose result lands in slot
         * 0 of a one-element output array and is cast to String.
         */
        fun toMap(): Map<String, Any?> {
            // This counter update only changes shared companion state and does not affect the
            // returned map.
            val entryStep = mapCounter + 107
            mapParity = entryStep % 128
            val decode1Out = arrayOfNulls<Any>(1)
            decodeString(
                1 - TextUtils.getTrimmedLength(""),
                true,
                "",
                210 - (Process.myTid() shr 22),
                4 - TextUtils.getTrimmedLength(""),
                decode1Out
            )
            // The decoded key is interned, so equal keys from repeated calls share one String
            // instance; the value is the raw field and may be null.
            val pair1 = (decode1Out[0] as String).intern() to first
            val decode2Out = arrayOfNulls<Any>(1)
            decodeString(
                View.resolveSize(0, 0) + 1,
                false,
                "",
                216 - TextUtils.lastIndexOf("", '0', 0, 0),
                Color.red(0) + 5,
                decode2Out
            )
            val pair2 = (decode2Out[0] as String).intern() to second
            val uptimeMillis = SystemClock.uptimeMillis()
            val decode3Out = arrayOfNulls<Any>(1)
            decodeString(
                5 - TextUtils.indexOf("", "", 0),
                true,
                "",
                214 - java.lang.Long.signum(uptimeMillis),
                7 - View.combineMeasuredStates(0, 0),
                decode3Out
            )
            val pair3 = (decode3Out[0] as String).intern() to third
            // mapOf keeps the last value for a repeated key, so the result holds three entries
            // only when the three decoded keys differ.
            val map = mapOf(
                pair1,
                pair2,
                pair3
            )
            val exitStep = mapCounter + 111
            mapParity = exitStep % 128
            return map
        }

        private companion object {
            /**
             * Byte table walked by decodeName; initKeys assigns it when the companion is
             * initialised.
             */
            private var keyBytes: ByteArray? = null

            private var keyBase: Int = 0

            /**
             * decodeCounter and decodeParity are rewritten on each decodeString step, always as a
             * value modulo 128, so they stay in 0 to 127.
             */
            private var decodeCounter: Int = 0

            private var decodeParity: Int = 1

            /**
             * mapCounter and mapParity are shared by toMap, equals, hashCode and toString across
             * all instances, with no synchronisation.
             */
            private var mapCounter: Int = 0

            private var mapParity: Int = 1

            /**
             * Passed as the second argument to the reflective per-character transform, the same
             * for every character.
             */
            private var charKey: Int = -1870008726

            /**
             * This block comes after the property declarations, so initKeys runs after their
             * initialisers and its assignments are not overwritten.
             */
            init {
                initKeys()
            }

            @JvmStatic
            private fun initKeys() {
                keyBytes = byteArrayOf()
                keyBase = 242
            }

            // Decodes an obfuscated string; the per-character transform and the index step are resolved reflectively.
            @JvmStatic
            private fun decodeString(
                shift: Int,
                reverse: Boolean,
                encoded: String?,
                offset: Int,
                length: Int,
                outputArgs: Array<Any?>
            ) {
                val source: CharArray?
                if (encoded != null) {
                    val step = decodeParity + 93
                    decodeCounter = step % 128
                    if (step % 2 != 0) {
                        encoded.toCharArray()
                        throw NullPointerException()
                    }
                    source = encoded.toCharArray()
                } else {
                    source = null
                }
                // One DecodeState carries the loop index, the current source char and the rotation
                // amount through both the decode loop and advance.
                val state = DecodeState()
                var result = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val step = decodeCounter + 15
                    decodeParity = step % 128
                    // source is non-null here only if encoded was non-null, and it must hold at
                    // least length chars.
                    state.current = source!![state.index]
                    // Each output char starts as offset plus the source char's code, then the
                    // reflective transform replaces it.
                    result[state.index] = (offset + state.current.code).toChar()
                    val position = state.index
                    val value = result[position]
                    val key = charKey
                    val mixed: Char
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = key
                        args[0] = value.code
                        // On a cache miss the class is resolved and the method looked up once,
                        // then stored under this key so later characters skip the lookup.
                        var method = ReflectionCache.methodCache.get(-636811389)
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val type = ReflectionCache.resolveClass(
                                27 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2578,
                                TextUtils.indexOf("", "", 0, 0).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, nameOut)
                            // The method found must be public and static with two int parameters,
                            // since it is invoked with a null receiver.
                            method = type.getMethod(nameOut[0] as String, Integer.TYPE, Integer.TYPE)
                            ReflectionCache.methodCache.put(-636811389, method)
                        }
                        mixed = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps the target's exception in InvocationTargetException;
                        // rethrowing the cause surfaces the original error.
                        throw e.cause ?: e
                    }
                    result[position] = mixed
                    // The lambda resolves the owner class of the step method and runs only when
                    // advance misses its cache.
                    advance(state) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        ReflectionCache.resolveClass(
                            44 - (ViewConfiguration.getEdgeSlop() shr 16),
                            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 1271,
                            (-1 - TextUtils.indexOf("", '0')).toChar()
                        )
                    }
                }
                // Rotates left by shift: for length 5 and shift 2, "abcde" becomes "cdeab", as
                // copy[2..4] moves to the front and copy[0..1] to the end.
                if (shift > 0) {
                    val step = decodeParity + 105
                    decodeCounter = step % 128
                    state.shift = shift
                    // The copy is needed because the two moves would otherwise overwrite chars
                    // still to be read.
                    val copy = CharArray(length)
                    System.arraycopy(result, 0, copy, 0, length)
                    System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                    System.arraycopy(copy, state.shift, result, 0, length - state.shift)
                    val next = decodeCounter + 33
                    decodeParity = next % 128
                }
                if (reverse) {
                    val reversed = CharArray(length)
                    state.index = 0
                    while (state.index < length) {
                        val step = decodeParity + 25
                        decodeCounter = step % 128
                        if (step % 2 != 0) {
                            reversed[state.index] = result[0]
                            advance(state) {
                                ReflectionCache.resolveClass(
                                    ExpandableListView.getPackedPositionChild(0L) + 45,
                                    View.resolveSizeAndState(0, 0, 0) + 1271,
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                                )
                            }
                        } else {
                            // Fills from the end, so for length 4 index 0 takes result[3] and
                            // index 3 takes result[0].
                            reversed[state.index] = result[length - state.index - 1]
                            advance(state) {
                                val maxVolume = AudioTrack.getMaxVolume()
                                ReflectionCache.resolveClass(
                                    View.resolveSize(0, 0) + 44,
                                    1272 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                    ExpandableListView.getPackedPositionType(0L).toChar()
                                )
                            }
                        }
                    }
                    val step = decodeCounter + 113
                    decodeParity = step % 128
                    result = reversed
                }
                // The decoded text is returned through slot 0, as the function itself returns
                // Unit.
                outputArgs[0] = String(result)
            }

            // Moves the decode state to the next index through a reflectively resolved method.
            @JvmStatic
            private fun advance(state: DecodeState, resolveType: () -> Any?) {
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = ReflectionCache.methodCache.get(698798718)
                    if (method == null) {
                        // Only called on a cache miss, so the class lookup in the caller's lambda
                        // runs at most until the cache is filled.
                        val type = resolveType() as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 1, 0, nameOut)
                        // The step method must be public and static and take two Object
                        // parameters.
                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(698798718, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            /**
             * Builds a short ISO-8859-1 name of count times 4 plus 1 bytes, starting from start
             * plus 107 and subtracting successive table bytes. With count 0, as both callers pass,
             * the loop writes one byte and returns before reading the table.
             */
            @JvmStatic
            private fun decodeName(base: Byte, start: Short, count: Short, outputArgs: Array<Any?>) {
                val table = keyBytes
                var index = 3 - base * 3
                var value = start + 107
                val last = count * 4
                val bytes = ByteArray(last + 1)
                var position = 0
                // The adjustment by last applies only when keyBytes is still null; once initKeys
                // has run it is skipped.
                if (table == null) {
                    value += -last
                }
                while (true) {
                    bytes[position] = value.toByte()
                    if (position == last) {
                        outputArgs[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    index++
                    val next = table!![index]
                    position++
                    value += -next
                }
            }
        }

        /**
         * Compares identity, then type, then the three fields in order; each field comparison uses
         * equals on the nullable values, so two nulls count as equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                val step = mapParity + 101
                mapCounter = step % 128
                return true
            }
            if (other !is CaptureAttributes) {
                return false
            }
            if (first != other.first) {
                val step = mapParity + 43
                mapCounter = step % 128
                return false
            }
            if (second != other.second) {
                val step = mapCounter + 7
                mapParity = step % 128
                if (step % 2 == 0) {
                    val trap = 74 / 0
                }
                return false
            }
            if (third != other.third) {
                return false
            }
            return true
        }

        /**
         * Combines the field hashes in the usual 31-multiplier form: result is (firstHash times 31
         * plus secondHash) times 31 plus thirdHash.
         */
        override fun hashCode(): Int {
            var secondHash = 1
            var thirdHash = 0
            val firstHash: Int
            if (first == null) {
                val step = mapParity + 9
                mapCounter = step % 128
                firstHash = if (step % 2 != 0) 1 else 0
            } else {
                firstHash = first.hashCode()
            }
            val partial = firstHash * 31
            if (second == null) {
                val step = mapCounter + 21
                mapParity = step % 128
                if (step % 2 != 0) {
                    secondHash = 0
                }
            } else {
                secondHash = second.hashCode()
            }
            // For first 2, a second with hash 10 and a third with hash 5: partial is 62, combined
            // is (62 + 10) times 31 = 2232, and the result is 2237.
            val combined = (partial + secondHash) * 31
            if (third == null) {
                val step = mapCounter + 79
                mapParity = step % 128
            } else {
                // thirdHash stays 0 when third is null.
                thirdHash = third.hashCode()
            }
            return combined + thirdHash
        }

        /**
         * Builds a label, value, label, value, label, value string; the three labels come from
         * separate decodeString calls and are interned.
         */
        override fun toString(): String {
            val length = PointF.length(0.0f, 0.0f)
            val decode1Out = arrayOfNulls<Any>(1)
            decodeString(
                View.MeasureSpec.getMode(0) + 8,
                false,
                "",
                KeyEvent.normalizeMetaState(0) + 198,
                14 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1),
                decode1Out
            )
            val prefix = (decode1Out[0] as String).intern()
            // The nullable toString yields the text "null" for a null first, and string
            // concatenation does the same for second and third.
            val firstText = first.toString()
            val elapsedCpuTime = Process.getElapsedCpuTime()
            val decode2Out = arrayOfNulls<Any>(1)
            decodeString(
                7 - ExpandableListView.getPackedPositionChild(0L),
                true,
                "",
                java.lang.Long.signum(elapsedCpuTime) + 192,
                TextUtils.indexOf("", "") + 8,
                decode2Out
            )
            val secondLabel = (decode2Out[0] as String).intern()
            val complexToFloat = TypedValue.complexToFloat(0)
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val decode3Out = arrayOfNulls<Any>(1)
            decodeString(
                6 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                true,
                "",
                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 195,
                java.lang.Long.signum(elapsedRealtime) + 9,
                decode3Out
            )
            val text = prefix + firstText + secondLabel + second + (decode3Out[0] as String).intern() + third + ""
            val step = mapCounter + 41
            mapParity = step % 128
            if (step % 2 == 0) {
                val trap = 59 / 0
            }
            return text
        }
}
