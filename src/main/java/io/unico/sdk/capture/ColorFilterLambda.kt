/*
 * Supplies a ModuleComponent on demand. invoke delegates to create, which asks ServiceLocator for
 * a ModuleDependency and wraps it in DefaultModuleComponent. When no dependency is registered,
 * create builds an error message with decode, whose key stream advances through static methods
 * looked up by reflection and cached in ReflectionCache.methods under integer ids. decodeName
 * supplies the names for those lookups from nameTable. The companion's init fills nameTable and
 * the keys before INSTANCE exists, and the seed and step counters are static state that every call
 * reads and rewrites.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

/**
 * Implemented as a zero-argument function, so the shared INSTANCE can be passed wherever a factory
 * returning ModuleComponent is expected.
 */
internal class ColorFilterLambda : Lambda<ModuleComponent>(0), Function0<ModuleComponent> {

    /**
     * The counter updates around create do not influence the component that is returned.
     */
    override fun invoke(): ModuleComponent {
        2 % 2
        // Each counter update is taken modulo 128, which keeps the counters in 0..127; with
        // invokeSeed 0, step is 97 and invokeStep becomes 97.
        val step = invokeSeed + 97
        invokeStep = step % 128
        step % 2
        val component = create()
        // This update reads the invokeStep just written and stores into invokeSeed: from 97, next
        // is 176, so invokeSeed becomes 48.
        val next = invokeStep + 79
        invokeSeed = next % 128
        next % 2
        return component
    }

    /**
     * Returns only when the locator yields a ModuleDependency; otherwise it always ends by
     * throwing NotImplementedError.
     */
    fun create(): ModuleComponent {
        // A null result from the locator is the only path into the error branch below.
        val dependency = ServiceLocator.resolve(Reflection.getOrCreateKotlinClass(ModuleDependency::class.java))
        if (dependency != null) {
            return DefaultModuleComponent(dependency as ModuleDependency) as ModuleComponent
        }
        // The error message starts with the dependency's simple class name, followed by the text
        // that decode produces.
        val simpleName = Reflection.getOrCreateKotlinClass(ModuleDependency::class.java).simpleName
        // shift and mask come from platform calls; decode adds shift to the third seed character
        // and XORs mask into the first key character.
        val shift = KeyEvent.getMaxKeyCode() shr 16
        val mask = (61664 - TextUtils.getCapsMode("", 0, 0)).toChar()
        // One-slot array used as an output parameter; decode stores its String in slot 0.
        val out = arrayOfNulls<Any>(1)
        decode(shift, "\u0000\u0000\u0000\u0000", "", "", mask, out)
        // intern returns the canonical pooled instance of the decoded text.
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    /**
     * Tables, keys and counters shared by every call and by INSTANCE.
     */
    companion object {
        // 0xb3507951f789f159 as a signed long
        private const val KEY_MASK = -0x4caf86ae08760ea7L

        /**
         * Read by decodeName and sized in decode; assigned only in initNameTable.
         */
        private var nameTable: ByteArray? = null
        private var nameTableSeed: Int = 0
        /**
         * Stored masked: decode XORs intKey, charKey and longKey with KEY_MASK before combining
         * them with the data.
         */
        private var intKey: Int = 0
        private var charKey: Char = '\u0000'
        private var longKey: Long = 0L
        /**
         * Step counters advanced by decode; like invokeSeed and invokeStep, they are reset in
         * init.
         */
        private var decodeSeed: Int = 0
        private var decodeStep: Int = 0
        private var invokeSeed: Int = 0
        private var invokeStep: Int = 0

        /**
         * JvmField exposes the singleton as a plain static field with no getter.
         */
        @JvmField
        val INSTANCE: ColorFilterLambda

        /**
         * Order matters here: the table and keys are set before INSTANCE is published, so any
         * later decode call finds them filled.
         */
        init {
            initNameTable()
            decodeSeed = 0
            decodeStep = 1
            invokeSeed = 0
            invokeStep = 1
            initKeys()
            INSTANCE = ColorFilterLambda()
            // invokeSeed was just reset to 0, so step is 67, invokeStep becomes 67, and 67 is odd,
            // so the division branch is not entered.
            val step = invokeSeed + 67
            invokeStep = step % 128
            if (step % 2 == 0) {
                val trap = 24 / 0
            }
        }

        // Decodes the data with a key stream driven by reflectively loaded methods.
        private fun decode(shift: Int, seed: String?, data: String?, key: String?, mask: Char, out: Array<Any?>) {
            2 % 2
            // On the first call, decodeSeed 0 gives step 83, which becomes decodeStep.
            val step = decodeSeed + 83
            var next = step % 128
            decodeStep = next
            step % 2
            val keyChars: CharArray?
            if (key != null) {
                next += 47
                decodeSeed = next % 128
                // When this running value is odd, the method throws NullPointerException, so
                // decoding continues only on an even value.
                if (next % 2 != 0) {
                    key.toCharArray()
                    throw NullPointerException()
                }
                keyChars = key.toCharArray()
            } else {
                keyChars = null
            }
            val dataChars = data?.toCharArray()
            val seedChars = seed?.toCharArray()
            val state = StreamCipherState()
            // key, seed and data must all be non-null; each !! throws NullPointerException
            // otherwise.
            val keyLength = keyChars!!.size
            // Working copies, so the adjustments and per-position updates below leave the caller's
            // strings untouched.
            val keyBuffer = CharArray(keyLength)
            val seedLength = seedChars!!.size
            val seedBuffer = CharArray(seedLength)
            System.arraycopy(keyChars, 0, keyBuffer, 0, keyLength)
            System.arraycopy(seedChars, 0, seedBuffer, 0, seedLength)
            keyBuffer[0] = (keyBuffer[0].code xor mask.code).toChar()
            // Requires at least three seed characters; create passes a four-character seed.
            seedBuffer[2] = (seedBuffer[2].code + shift.toChar().code).toChar()
            val dataLength = dataChars!!.size
            val output = CharArray(dataLength)
            state.position = 0
            // One output character per data character, with state.position as the shared index
            // that the reflective helpers also receive.
            while (state.position < dataLength) {
                val roundStep = decodeStep + 43
                decodeSeed = roundStep % 128
                roundStep % 2
                // readIndex selects the seed character to mix, computed by a static helper that
                // takes the state object.
                val readIndex = try {
                    val arguments = arrayOf<Any?>(state)
                    var method = ReflectionCache.methods.get(1701627852)
                    // Lazy lookup: the class comes from ReflectionCache.loadClass using three
                    // computed arguments, the method name from decodeName, and the result is
                    // cached so later rounds skip this work.
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            27 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                            View.MeasureSpec.getMode(0) + 2012,
                            ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 33769).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java)
                        ReflectionCache.methods.put(1701627852, method)
                    }
                    (method as Method).invoke(null, *arguments) as Int
                } catch (e: Throwable) {
                    // Unwraps the reflective wrapper so the helper's own exception reaches the
                    // caller rather than InvocationTargetException.
                    throw e.cause ?: e
                }
                val writeIndex = try {
                    val arguments = arrayOf<Any?>(state)
                    var method = ReflectionCache.methods.get(1686150497)
                    if (method == null) {
                        val complexValue = TypedValue.complexToFloat(0)
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val cls = ReflectionCache.loadClass(
                            (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1) + 55,
                            1092 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            TextUtils.indexOf("", "", 0, 0).toChar()
                        ) as Class<*>
                        // The name base is derived from the table length; with the empty table set
                        // by initNameTable, that is 0.
                        val base = nameTable!!.size.toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, base, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java)
                        ReflectionCache.methods.put(1686150497, method)
                    }
                    (method as Method).invoke(null, *arguments) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Uses key characters 0..3 in turn (position % 4), so keyBuffer must hold at least
                // four characters.
                val scaled = keyBuffer[state.position % 4].code * 32718
                val seedChar = seedBuffer[readIndex]
                // This helper returns nothing; it updates the state, and decode reads the result
                // afterwards from state.nextKey.
                try {
                    val arguments = arrayOf<Any?>(state, scaled, seedChar.code)
                    var method = ReflectionCache.methods.get(1798546916)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            28 - View.MeasureSpec.getSize(0),
                            2522 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                            (5643 - TextUtils.indexOf("", "", 0)).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 1, nameOut)
                        method = cls.getMethod(
                            nameOut[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods.put(1798546916, method)
                    }
                    (method as Method).invoke(null, *arguments)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val mixed = keyBuffer[writeIndex].code * 32718
                val seedValue = seedBuffer[readIndex]
                // The fourth helper combines a scaled key character with the seed character and
                // returns the replacement seed character.
                val nextChar = try {
                    val arguments = arrayOf<Any?>(mixed, seedValue.code)
                    var method = ReflectionCache.methods.get(44862285)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            27 - Color.blue(0),
                            2440 - ((Process.getThreadPriority(0) + 20) shr 6),
                            (Color.rgb(0, 0, 0) + 16777216).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 2, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.methods.put(44862285, method)
                    }
                    (method as Method).invoke(null, *arguments) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Seed and key slots at writeIndex are replaced before the data character is read,
                // so each position's output depends on all earlier rounds.
                seedBuffer[writeIndex] = nextChar
                keyBuffer[writeIndex] = state.nextKey
                val position = state.position
                val dataChar = dataChars[state.position]
                // The output XORs the key character, the data character and the three unmasked
                // keys; only the low 16 bits survive the final toChar, so the upper bits of the
                // long terms never reach the result.
                val mixedValue = (keyBuffer[writeIndex].code xor dataChar.code).toLong() xor (longKey xor KEY_MASK)
                val intPart = (intKey.toLong() xor KEY_MASK).toInt()
                val charPart = (charKey.code.toLong() xor KEY_MASK).toInt().toChar()
                output[position] = (intPart.toLong() xor mixedValue xor charPart.code.toLong()).toInt().toChar()
                state.position++
            }
            val text = String(output)
            val endStep = decodeStep + 33
            decodeSeed = endStep % 128
            endStep % 2
            // The result is handed back through the output array instead of a return value.
            out[0] = text
        }

        /**
         * Keys are stored in masked form; decode XORs each one with KEY_MASK at the point of use.
         */
        internal fun initKeys() {
            charKey = '\ud532'
            intKey = -141954727
            longKey = -5525783349831274151L
        }

        // Builds a method name from running differences over the name table.
        private fun decodeName(count: Byte, offset: Short, base: Byte, out: Array<Any?>) {
            // The first output byte is base + 112; for example, with base 1 it is 113.
            var value = base + 112
            // The name has count * 3 + 1 bytes; every call in decode passes count 0, so the loop
            // writes one byte and returns without reading the table.
            val last = count * 3
            val table = nameTable
            var position = offset * 3 + 4
            val bytes = ByteArray(last + 1)
            var index: Int
            // With no table, the start value becomes last minus the start position, and the
            // position moves forward by one.
            if (table == null) {
                var next = position
                next++
                index = 0
                value = -position + last
                position = next
            } else {
                index = 0
            }
            // Each byte after the first is the previous value minus the next table byte, and the
            // table is read sequentially from offset * 3 + 4.
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    // ISO_8859_1 maps each byte to exactly one character.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                val delta = table!![position]
                position++
                value = -delta + value
            }
        }

        /**
         * Sets an empty table; decodeName reads from the table only when count is above 0.
         */
        internal fun initNameTable() {
            nameTable = ByteArray(0)
            nameTableSeed = 193
        }
    }
}
