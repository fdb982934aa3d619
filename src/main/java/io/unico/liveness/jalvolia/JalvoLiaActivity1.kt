/*
 * Supplies a JalvoLiaDependency as a zero-argument function. invoke delegates to
 * resolveDependency, which asks ServiceLocator for the instance and, when none comes back, throws
 * NotImplementedError; that error's message is the simple name plus text from decodeString.
 * decodeString runs pairs of chars through sixteen rounds that alternate two reflectively invoked
 * round functions. The rounds use four key chars set by initKeys and method names built by
 * decodeMethodName. The object initializer must set up the name table, counters and keys first,
 * and the two counter pairs are shared mutable state that picks each branch.
 */
package io.unico.liveness.jalvolia

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.JalvoLiaDependency
import io.unico.sdk.capture.IndexHolder
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ServiceLocator
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

// Lazily resolves the JalvoLia dependency from the service locator.
internal object JalvoLiaActivity1 : Lambda<JalvoLiaDependency>(0), () -> JalvoLiaDependency {
    /**
     * Read only by decodeMethodName; initNameTable sets it to an empty array, so it is non-null
     * after construction.
     */
    private var nameTable: ByteArray? = null
    private var nameSeed = 0
    /**
     * Set only by initKeys: key0 and key1 feed the shifted mixing term, while key3 and key2 go as
     * the last argument to the first and second round calls.
     */
    private var key0 = '\u0000'
    private var key1 = '\u0000'
    private var key2 = '\u0000'
    private var key3 = '\u0000'
    /**
     * decodeCounterB starts at 1 and is only reassigned as (decodeCounterA+51)%128 with
     * decodeCounterA even, so it stays odd, every B+69 or B+81 step is even, and decodeString
     * takes the non-throwing two-char branches.
     */
    private var decodeCounterA = 0
    private var decodeCounterB = 0
    /**
     * flowCounterA stays even and flowCounterB odd: init gives 0 and 19, invoke sets B to
     * (A+105)%128, and resolveDependency sets A from B+21 and B+17. For example A=0 gives step
     * 105, which is odd, so the NullPointerException branches are not reached.
     */
    private var flowCounterA = 0
    private var flowCounterB = 0

    /**
     * Order matters here: counters need their starting parities and keys must be set before any
     * decode, since nothing else initializes them.
     */
    init {
        initNameTable()
        decodeCounterA = 0
        decodeCounterB = 1
        flowCounterA = 0
        flowCounterB = 1
        initKeys()
        val step = flowCounterA + 19
        flowCounterB = step % 128
    }

    fun resolveDependency(): JalvoLiaDependency {
        // A non-null result is cast and returned; the counter updates around it only keep the
        // parity rule.
        val resolved = ServiceLocator.resolve(JalvoLiaDependency::class)
        if (resolved != null) {
            var step = flowCounterB
            val next = step + 21
            flowCounterA = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            val dependency = resolved as JalvoLiaDependency
            step += 17
            flowCounterA = step % 128
            return dependency
        }
        // Reached when the locator returns null. A null simpleName concatenates as the text null.
        val simpleName = JalvoLiaDependency::class.simpleName
        val out = arrayOfNulls<Any>(1)
        decodeString("", Drawable.resolveOpacity(0, 0) + 28, out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    override fun invoke(): JalvoLiaDependency {
        val step = flowCounterA + 105
        flowCounterB = step % 128
        // This step is odd while flowCounterA is even, so control falls through to the plain
        // return.
        if (step % 2 == 0) {
            resolveDependency()
            throw NullPointerException()
        }
        return resolveDependency()
    }

    // Decodes the input two chars at a time with a 16-round block cipher whose round function is loaded reflectively.
    private fun decodeString(
        input: String?,
        length: Int,
        out: Array<Any?>
    ) {
        // A null input leaves chars null, so the non-null cast below throws.
        val chars: CharArray?
        if (input != null) {
            val step = decodeCounterB + 69
            decodeCounterA = step % 128
            if (step % 2 != 0) {
                input.toCharArray()
                throw NullPointerException()
            }
            chars = input.toCharArray()
        } else {
            chars = null
        }
        val source = chars as CharArray
        val holder = IndexHolder()
        val result = CharArray(source.size)
        holder.index = 0
        val pair = CharArray(2)

        // Only the reflective call at the end of the body touches holder.index, so termination
        // depends on that call advancing it. The body reads index+1, so an odd-length input runs
        // past the array.
        while (holder.index < source.size) {
            val step = decodeCounterB + 81
            decodeCounterA = step % 128
            var round: Int
            if (step % 2 != 0) {
                pair[0] = source[holder.index]
                pair[1] = source[holder.index]
                round = 1
            } else {
                pair[0] = source[holder.index]
                pair[1] = source[holder.index + 1]
                round = 0
            }
            // sum drops by 40503 each round, so round two uses 17721 and round three uses -22782,
            // which Int arithmetic allows.
            var sum = 58224
            while (round < 16) {
                val innerStep = decodeCounterA + 51
                decodeCounterB = innerStep % 128
                val right = pair[1]
                val left = pair[0]
                // Only the low 16 bits of the 64-bit constant survive toInt().toChar(), so a
                // 16-bit value derived from key0 is added to left shl 4.
                val mixed = (left.code + sum) xor
                        ((left.code shl 4) + (key0.code.toLong() xor 0xfcc25b32ffb13905uL.toLong()).toInt().toChar().code)
                val shifted = left.code ushr 5
                val roundKey = key3
                val next: Char
                try {
                    val args = arrayOf<Any?>(right.code, mixed, shifted, roundKey.code)
                    // On first use this loads the class, builds the name, looks up a static method
                    // taking four ints, and caches it; later rounds and calls reuse the cached
                    // Method.
                    var method: Any? = ReflectionCache.methodCache[622510083]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            TextUtils.getTrimmedLength("") + 44,
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 517,
                            TextUtils.indexOf("", "", 0, 0).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(b.toShort(), b1.toShort(), (b1 - 1).toByte(), name)
                        method = cls.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methodCache[622510083] = method
                    }
                    next = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the target, so rethrowing the cause
                    // gives the caller the original error.
                    throw e.cause ?: e
                }
                // The first call replaces the right half, then the second call updates the left
                // half from it, so the halves change in alternation each round.
                pair[1] = next
                val other = pair[0]
                val mixedNext = (next.code + sum) xor
                        ((next.code shl 4) + (key1.code.toLong() xor 0xfcc25b32ffb13905uL.toLong()).toInt().toChar().code)
                val shiftedNext = next.code ushr 5
                val nextRoundKey = key2
                val updated: Char
                try {
                    val args = arrayOf<Any?>(other.code, mixedNext, shiftedNext, nextRoundKey.code)
                    // Shares cache key 622510083 with the first call, so whichever call runs first
                    // stores the method both use.
                    var method: Any? = ReflectionCache.methodCache[622510083]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            44 - View.MeasureSpec.getSize(0),
                            Color.green(0) + 517,
                            KeyEvent.getDeadChar(0, 0).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(b.toShort(), b1.toShort(), (b1 - 1).toByte(), name)
                        method = cls.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methodCache[622510083] = method
                    }
                    updated = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                pair[0] = updated
                sum -= 40503
                round++
            }
            // Both halves are written back to the same two positions they were read from.
            result[holder.index] = pair[0]
            result[holder.index + 1] = pair[1]
            try {
                val args = arrayOf<Any?>(holder, holder)
                // A separate two-argument method, cached under its own key, is invoked after each
                // pair with the holder as both arguments.
                var method: Any? = ReflectionCache.methodCache[1070087820]
                if (method == null) {
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val first = 28 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)
                    val second = 2852 - View.resolveSize(0, 0)
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val cls = ReflectionCache.loadClass(
                        first,
                        second,
                        (25905 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar()
                    ) as Class<*>
                    val b: Byte = 0
                    val b1 = b
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(b.toShort(), b1.toShort(), b1, name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.methodCache[1070087820] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // length, not the input size, sets how many chars are returned, so it must not exceed
        // result.size.
        out[0] = String(result, 0, length)
    }

    /**
     * Must run before decodeString; init calls it after the counters are set.
     */
    internal fun initKeys() {
        key2 = '\u8f07'
        key1 = '\u7e83'
        key0 = '\u99d4'
        key3 = '\u655d'
    }

    // Builds a method name from the name table.
    private fun decodeMethodName(
        count: Short,
        offset: Short,
        position: Byte,
        out: Array<Any?>
    ) {
        // Every shown call passes count 0, so last is 0, the array holds one byte, and the loop
        // returns after its first write before the table is indexed.
        val last = count * 4
        var index = 3 - position * 2
        val table = nameTable
        var value = 100 - offset
        val bytes = ByteArray(last + 1)
        var written = -1
        // Has no effect while nameTable is non-null, which initNameTable ensures.
        if (table == null) {
            value += -last
        }
        while (true) {
            index++
            written++
            bytes[written] = value.toByte()
            if (written == last) {
                // The String(byte[], hibyte) constructor forms each char from one byte plus the
                // given high byte.
                out[0] = java.lang.String(bytes, 0).toString()
                return
            }
            value += -table!![index]
        }
    }

    internal fun initNameTable() {
        // The empty table is never indexed by the calls shown, since each passes count 0.
        nameTable = byteArrayOf()
        nameSeed = 91
    }
}
