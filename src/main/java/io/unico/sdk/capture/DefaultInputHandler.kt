/*
 * Passes a string to an InputRepository and, when the fetch returns FetchResult.Success, hands the
 * value of the FetchedData it carries to a ValueSink; any other result leaves the sink untouched.
 * The companion object holds counters that handle and storeOrderedInt update on each call, along
 * with a byte table and a long key that its initializer sets. storeOrderedInt maps an input string
 * to an output string of the same length. It sends each char through static methods that it looks
 * up by reflection and caches in ReflectionCache.methodCache. decodeBytes builds the names for
 * those lookups from the byte table.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.telephony.cdma.CdmaCellLocation
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

class DefaultInputHandler(private val repository: InputRepository, private val sink: ValueSink) : InputHandler {
    override suspend fun handle(s: String) {
        // Updates the shared counters, each reduced % 128. For example, with lastIndexD at 1, i1
        // is 94 and lastIndexC becomes 94. Nothing in handle branches on these values.
        val i1 = lastIndexD + 93
        lastIndexC = i1 % 128
        val i2 = i1 % 2
        // The when is used as a statement, so a FetchResult other than Success matches no branch
        // and handle returns without calling the sink.
        when (val r = repository.fetch(s)) {
            is FetchResult.Success -> {
                val i3 = lastIndexC + 99
                lastIndexD = i3 % 128
                val i4 = i3 % 2
                // The cast throws ClassCastException if data() holds a type other than
                // FetchedData.
                sink.accept((r.data() as FetchedData).value())
            }
        }
    }

    companion object {
        /**
         * Byte table read by decodeBytes; initDecoder sets it to an empty array.
         */
        private var decodedBytes: ByteArray? = null
        private var byteTableSize: Int = 0
        private var lastIndexA: Int
        private var lastIndexB: Int
        private var lastIndexC: Int
        private var lastIndexD: Int
        /**
         * Combined by XOR with a fixed constant in storeOrderedInt to form one mask, which is
         * applied to every char's cipher output.
         */
        private var longKey: Long = 0L

        /**
         * initDecoder runs after byteTableSize is zeroed and sets it to 199, so any later check of
         * byteTableSize and 1 sees 1.
         */
        init {
            byteTableSize = 0
            initDecoder()
            lastIndexA = 0
            lastIndexB = 1
            lastIndexC = 0
            lastIndexD = 1
            longKey = -5888675357707979741L
        }

        // Decodes an obfuscated string into bit[0] with the given key, using reflectively loaded cipher steps.
        private fun storeOrderedInt(n: String?, intInRegister: Int, bit: Array<Any?>) {
            val i = 2 % 2
            val chars: CharArray?
            if (n != null) {
                val i12 = lastIndexB + 87
                lastIndexA = i12 % 128
                val i6 = i12 % 2
                // When n is null, chars stays null, and the !! below throws NullPointerException
                // before any cipher work starts.
                chars = n.toCharArray()
            } else {
                chars = null
            }
            val cArray = chars
            // Carries the key and the running index. The reflective methods receive this object as
            // both of their object arguments. Neither loop increments index itself, so the loops
            // end only because those methods advance it.
            val object3 = StreamCipherState()
            object3.key = intInRegister
            val length = cArray!!.size
            val cArray2 = LongArray(length)
            object3.index = 0
            while (object3.index < cArray.size) {
                val i2 = lastIndexA + 51
                lastIndexB = i2 % 128
                val i3 = i2 % 2
                val position = object3.index
                val c0 = cArray[object3.index]
                val e0: Long
                try {
                    // On a cache miss this block loads a class, resolves a static method taking
                    // (int, Object, Object), and caches it under this key, so later chars skip the
                    // reflection.
                    var method = ReflectionCache.methodCache.get(-1189392097)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            27 - KeyEvent.keyCodeFromString(""),
                            2633 - KeyEvent.keyCodeFromString(""),
                            Color.argb(0, 0, 0, 0).toChar()
                        ) as Class<*>
                        val lowBit = 0.toByte()
                        val sameBit = lowBit
                        method = cls.getMethod(
                            decodeBytes(lowBit, sameBit.toShort(), sameBit),
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        ReflectionCache.methodCache.put(-1189392097, method)
                    }
                    e0 = (method as Method).invoke(null, c0.code, object3, object3) as Long
                } catch (t: Throwable) {
                    // Unwraps the cause, so an exception thrown inside the invoked method reaches
                    // the caller instead of the InvocationTargetException wrapper.
                    throw t.cause ?: t
                }
                // The mask does not depend on position, so every char's output is XORed with the
                // same 64-bit value.
                cArray2[position] = e0 xor (longKey xor 0xB1197BFA120771AAuL.toLong())
                try {
                    var method = ReflectionCache.methodCache.get(-731638236)
                    if (method == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val complexToFraction1 = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val cls = ReflectionCache.loadClass(
                            (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 46,
                            (if (complexToFraction1 > 0.0f) 1 else if (complexToFraction1 == 0.0f) 0 else -1) + 2716,
                            ((ViewConfiguration.getFadingEdgeLength() shr 16) + 45117).toChar()
                        ) as Class<*>
                        // Because byteTableSize is 199, lowBit is 1 and prevBit is 0. decodeBytes
                        // therefore gets s = 0 and returns a one-byte name without reading the
                        // table.
                        val lowBit = (byteTableSize and 1).toByte()
                        val prevBit = (lowBit - 1).toByte()
                        method = cls.getMethod(
                            decodeBytes(lowBit, prevBit.toShort(), prevBit),
                            Any::class.java,
                            Any::class.java
                        )
                        ReflectionCache.methodCache.put(-731638236, method)
                    }
                    (method as Method).invoke(null, object3, object3)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                val i20 = lastIndexB + 43
                lastIndexA = i20 % 128
                val i21 = i20 % 2
            }
            // The second pass keeps only the low 16 bits of each masked 64-bit value, through
            // toInt().toChar(). It restarts index at 0 and again depends on the step method to
            // advance it.
            val cArray4 = CharArray(length)
            object3.index = 0
            while (object3.index < cArray.size) {
                val i4 = lastIndexA + 81
                lastIndexB = i4 % 128
                val i5 = i4 % 2
                cArray4[object3.index] = cArray2[object3.index].toInt().toChar()
                try {
                    // Uses the same key as the step method in the first loop, so for non-empty
                    // input this lookup normally hits the entry cached there.
                    var method = ReflectionCache.methodCache.get(-731638236)
                    if (method == null) {
                        val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val group = (if (convertQuartSecToDecDegrees > 0.0) 1 else if (convertQuartSecToDecDegrees == 0.0) 0 else -1) + 46
                        val offset = 2716 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val cls = ReflectionCache.loadClass(
                            group,
                            offset,
                            (45118 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar()
                        ) as Class<*>
                        val lowBit = (byteTableSize and 1).toByte()
                        val prevBit = (lowBit - 1).toByte()
                        method = cls.getMethod(
                            decodeBytes(lowBit, prevBit.toShort(), prevBit),
                            Any::class.java,
                            Any::class.java
                        )
                        ReflectionCache.methodCache.put(-731638236, method)
                    }
                    (method as Method).invoke(null, object3, object3)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                val i6 = lastIndexA + 23
                lastIndexB = i6 % 128
                val i7 = i6 % 2
            }
            // The output always has the input's length, and an empty n gives an empty string.
            bit[0] = String(cArray4)
        }

        private fun initDecoder() {
            decodedBytes = ByteArray(0)
            byteTableSize = 199
        }

        /**
         * Emits s*2+1 bytes. The first byte is b+67, and each later byte adds the table entry at
         * the next position. That position starts at 3 - b1*3 and is incremented before each read,
         * so the first read is at 4 - b1*3.
         */
        private fun decodeBytes(b: Byte, s: Short, b1: Byte): String {
            var position = 3 - b1 * 3
            val byteArray = decodedBytes
            var value = b + 67
            // With s = 0, last is 0 and the loop returns after writing one byte, so the table is
            // never indexed.
            val last = s * 2
            val byteArray2 = ByteArray(last + 1)
            var index = 0
            if (byteArray == null) {
                // This adjustment happens only when the table is null. In that case any name
                // longer than one byte then throws at the !! below.
                value += position
            }
            while (true) {
                byteArray2[index] = value.toByte()
                position++
                if (index == last) {
                    // Each byte becomes the char with the same unsigned value.
                    return String(byteArray2, Charsets.ISO_8859_1)
                }
                index++
                value = byteArray!![position] + value
            }
        }
    }
}
