/*
 * Supplies a LoaderComponent: create resolves a LoaderDependency from ServiceLocator and wraps it
 * in UnicoCheckLoaderloadSdkInjections112, or otherwise throws NotImplementedError with a message
 * built by decode. decode works on the input two characters at a time over 16 rounds, computing
 * both halves in each round with one static method found by reflection and cached in
 * ReflectionCache.methods. It then advances a DecodeCursor through a second reflective method.
 * Names for these methods come from decodeName over nameTable, and the companion's init fills the
 * keys, table and counters before INSTANCE is published.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.os.Process
import android.text.AndroidCharacter
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

internal class ImageStateLambda : Lambda<LoaderComponent>(0), Function0<LoaderComponent> {

    /**
     * invokeSeed is assigned only in init, so step is always 43 and next always 101; 101 is odd,
     * so the NullPointerException branch is not taken.
     */
    override fun invoke(): LoaderComponent {
        2 % 2
        val step = invokeSeed + 43
        invokeStep = step % 128
        step % 2
        val state = create()
        val next = invokeSeed + 101
        invokeStep = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return state
    }

    /**
     * Returns only when a LoaderDependency is registered; otherwise it throws NotImplementedError,
     * with the dependency's simple name as the start of the message.
     */
    fun create(): LoaderComponent {
        val dependency = ServiceLocator.resolve(Reflection.getOrCreateKotlinClass(LoaderDependency::class.java))
        if (dependency != null) {
            return UnicoCheckLoaderloadSdkInjections112(dependency as LoaderDependency) as LoaderComponent
        }
        val simpleName = Reflection.getOrCreateKotlinClass(LoaderDependency::class.java).simpleName
        val out = arrayOfNulls<Any>(1)
        // The second argument gives how many result characters decode keeps in its output string.
        decode("", 28 - KeyEvent.keyCodeFromString(""), out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    /**
     * Keys, table and counters shared by every call; the keys are XORed with KEY_MASK at the point
     * of use.
     */
    companion object {
        // 0xfcc25b32ffb13905 as a signed long
        private const val KEY_MASK = -0x33da4cd004ec6fbL

        private var nameTable: ByteArray? = null
        private var nameTableSeed: Int = 0
        private var firstMixKey: Char = '\u0000'
        private var firstRoundKey: Char = '\u0000'
        private var secondMixKey: Char = '\u0000'
        private var secondRoundKey: Char = '\u0000'
        private var decodeSeed: Int = 0
        private var decodeStep: Int = 0
        private var invokeSeed: Int = 0
        private var invokeStep: Int = 0

        @JvmField
        val INSTANCE: ImageStateLambda

        /**
         * The table and keys are filled before INSTANCE is created; with invokeSeed 0, step is 35,
         * which is odd, so the division below is skipped.
         */
        init {
            initNameTable()
            decodeSeed = 0
            decodeStep = 1
            invokeSeed = 0
            invokeStep = 1
            initKeys()
            INSTANCE = ImageStateLambda()
            val step = invokeSeed + 35
            invokeStep = step % 128
            if (step % 2 == 0) {
                val trap = 76 / 0
            }
        }

        // Decodes character pairs in 16 rounds, each half computed by a reflectively loaded method.
        private fun decode(encoded: String?, length: Int, out: Array<Any?>) {
            2 % 2
            val chars: CharArray?
            if (encoded != null) {
                val step = decodeSeed + 63
                decodeStep = step % 128
                // An even step makes this branch divide by zero, which throws ArithmeticException.
                if (step % 2 == 0) {
                    chars = encoded.toCharArray()
                    val trap = 7 / 0
                } else {
                    chars = encoded.toCharArray()
                }
                val next = decodeSeed + 75
                decodeStep = next % 128
                next % 2
            } else {
                chars = null
            }
            val cursor = DecodeCursor()
            // encoded must be non-null; !! throws NullPointerException otherwise.
            val source = chars!!
            val result = CharArray(source.size)
            cursor.index = 0
            val pair = CharArray(2)
            val step = decodeSeed + 47
            decodeStep = step % 128
            step % 2
            // Reads source[index + 1] on each pass, so the input length must be even.
            while (cursor.index < source.size) {
                pair[0] = source[cursor.index]
                pair[1] = source[cursor.index + 1]
                // sum falls by 40503 each round; after 16 rounds it is 58224 − 16 × 40503 =
                // −589824.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    val roundStep = decodeStep + 103
                    decodeSeed = roundStep % 128
                    roundStep % 2
                    val right = pair[1]
                    val left = pair[0]
                    // Mixes the left half with the round sum and with the unmasked first mix key,
                    // truncated to a char.
                    val leftMix = (left.code + sum) xor
                        ((left.code shl 4) + (firstMixKey.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val leftShift = left.code ushr 5
                    val firstKey = firstRoundKey
                    // The helper takes the right half, the mix value, left >>> 5 and the first
                    // round key, and returns the new right half.
                    val firstValue = try {
                        val arguments = arrayOf<Any?>(right.code, leftMix, leftShift, firstKey.code)
                        var method = ReflectionCache.methods.get(622510083)
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                44 - View.resolveSize(0, 0),
                                (KeyEvent.getMaxKeyCode() shr 16) + 517,
                                View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
                            ) as Class<*>
                            val first = nameTable!![0]
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(first.toShort(), (first + 1).toByte().toShort(), first.toShort(), nameOut)
                            method = cls.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methods.put(622510083, method)
                        }
                        (method as Method).invoke(null, *arguments) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The new right half is stored first because the second half of the round
                    // mixes from it.
                    pair[1] = firstValue
                    val leftChar = pair[0]
                    val rightMix = (firstValue.code + sum) xor
                        ((firstValue.code shl 4) + (secondMixKey.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val rightShift = firstValue.code ushr 5
                    val secondKey = secondRoundKey
                    val secondValue = try {
                        val arguments = arrayOf<Any?>(leftChar.code, rightMix, rightShift, secondKey.code)
                        // Same cache id as the first half, so once the first lookup has stored the
                        // method, this lookup finds it and skips the branch.
                        var method = ReflectionCache.methods.get(622510083)
                        if (method == null) {
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val classId = 44 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
                            val classOffset = 517 - KeyEvent.normalizeMetaState(0)
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val cls = ReflectionCache.loadClass(
                                classId,
                                classOffset,
                                (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1).toChar()
                            ) as Class<*>
                            val first = nameTable!![0]
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(first.toShort(), (first + 1).toByte().toShort(), first.toShort(), nameOut)
                            method = cls.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methods.put(622510083, method)
                        }
                        (method as Method).invoke(null, *arguments) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The second result becomes the left half, and the next round starts from the
                    // updated pair.
                    pair[0] = secondValue
                    sum -= 40503
                    round++
                }
                // Each finished pair is written to the same two positions it was read from.
                result[cursor.index] = pair[0]
                result[cursor.index + 1] = pair[1]
                // The loop ends only if this helper moves cursor.index forward; decode itself
                // never increments it.
                try {
                    val arguments = arrayOf<Any?>(cursor, cursor)
                    var method = ReflectionCache.methods.get(1070087820)
                    if (method == null) {
                        val cpuTime = Process.getElapsedCpuTime()
                        val cls = ReflectionCache.loadClass(
                            (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 27,
                            2852 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                            (25953 - AndroidCharacter.getMirror('0').code).toChar()
                        ) as Class<*>
                        val first = nameTable!![0]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(first.toShort(), first.toShort(), first.toShort(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(1070087820, method)
                    }
                    (method as Method).invoke(null, *arguments)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Keeps the first length characters, so length must not exceed the input length.
            out[0] = String(result, 0, length)
        }

        /**
         * All four keys are stored masked and XORed with KEY_MASK before use in decode.
         */
        internal fun initKeys() {
            secondRoundKey = '\uc6d4'
            secondMixKey = '\ua348'
            firstMixKey = '\ue6ce'
            firstRoundKey = '\ud9f1'
        }

        // Builds a method name from running sums over the name table.
        private fun decodeName(count: Short, offset: Short, start: Short, out: Array<Any?>) {
            // The first byte is 100 − offset, and later bytes add table bytes read from start * 2
            // + 4 onward.
            var value = 100 - offset
            var position = start * 2 + 4
            val table = nameTable
            // The name has count * 4 + 1 bytes; with count 0, only the first byte is written and
            // the table is not read.
            val last = count * 4
            val bytes = ByteArray(last + 1)
            var index: Int
            if (table == null) {
                val previous = position
                position++
                value += previous
                index = 0
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val delta = table!![position]
                position++
                value += delta
                index = next
            }
        }

        /**
         * Sets an empty table, so decode's reads of nameTable[0] run against a zero-length array.
         */
        internal fun initNameTable() {
            nameTable = ByteArray(0)
            nameTableSeed = 51
        }
    }
}
