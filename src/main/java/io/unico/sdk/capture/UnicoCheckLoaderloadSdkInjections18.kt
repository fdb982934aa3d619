/*
 * Holds a named value with two optional parts and gives it value-based equality and hashing, while
 * its text form is assembled from labels recovered at run time. toString calls decode three times,
 * each with an empty encoded input and its own shift, then joins the results around name,
 * injections and drawable. decode maps each input position, read from the end, through a character
 * table and subtracts a number obtained from a method found by reflection. Those Method objects
 * are looked up once and kept in ReflectionCache.methods, and decodeString builds the method names
 * for the lookups from stringData, so it runs before each first lookup.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Instances compare and hash by all three properties, so two with equal name, injections and
 * drawable are interchangeable as map or set keys.
 */
class UnicoCheckLoaderloadSdkInjections18(
    val name: String,
    val injections: UnicoCheckLoaderloadSdkInjections19? = null,
    val drawable: InjectionExtra? = null
) {
    /**
     * Checks identity first, then each property in turn; a null part equals only another null
     * part.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UnicoCheckLoaderloadSdkInjections18) return false
        if (name != other.name) return false
        if (injections != other.injections) return false
        if (drawable != other.drawable) return false
        return true
    }

    /**
     * Uses the 31-multiplier scheme with null parts counted as 0: for a name hash of 5 and both
     * parts null the result is (5*31+0)*31+0 = 4805.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + (injections?.hashCode() ?: 0)
        result = 31 * result + (drawable?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Each label comes from decode with an empty encoded string; the shift it receives is
        // computed from platform calls rather than written as a constant.
        val firstShift = Drawable.resolveOpacity(0, 0) + 127
        val firstOut = arrayOfNulls<Any>(1)
        decode(null, firstShift, null, "", firstOut)
        // intern makes equal labels share one String instance across calls.
        val firstLabel = (firstOut[0] as String).intern()
        val secondShift = 127 - (KeyEvent.getMaxKeyCode() shr 16)
        val secondOut = arrayOfNulls<Any>(1)
        decode(null, secondShift, null, "", secondOut)
        val secondLabel = (secondOut[0] as String).intern()
        // Kotlin's toString on a null reference yields the text null, so a missing injections part
        // still prints; drawable behaves the same way in the concatenation below.
        val injectionsText = injections.toString()
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val thirdShift = (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 126
        val thirdOut = arrayOfNulls<Any>(1)
        decode(null, thirdShift, null, "", thirdOut)
        return firstLabel + name + secondLabel + injectionsText + (thirdOut[0] as String).intern() + drawable + ""
    }

    companion object {
        /**
         * Shared by every instance: stringData feeds decodeString, decodeChars is the table decode
         * indexes, and the two flags pick which decode branch runs.
         */
        private var stringData: ByteArray = ByteArray(0)
        private var useDecodeA: Boolean = true
        private var useDecodeB: Boolean = true
        private var decodeChars: CharArray = CharArray(0)
        /**
         * Passed to the reflected seed method, whose result is subtracted from every decoded
         * character.
         */
        private var seedValue: Int = 224901069

        /**
         * Writes its result into out[0] instead of returning it. Only one input is read: encoded
         * bytes when useDecodeA is set, text chars when only useDecodeB is set, otherwise indices.
         * Output position i takes input position length-1-i, so a three-element input comes out in
         * reverse order.
         */
        private fun decode(indices: IntArray?, shift: Int, text: String?, encoded: String?, out: Array<Any?>) {
            val aByteArray = encoded?.toByteArray(charset(""))
            val aCharArray = text?.toCharArray()
            val mods = DecodeCursor()
            var decChars = decodeChars
            try {
                // The table is first remapped character by character through a reflected method,
                // and the remapped copy is used below; the shared decodeChars field itself is left
                // unchanged.
                if (decChars != null) {
                    val tmp = CharArray(decChars.size)
                    var i = 0
                    while (i < decChars.size) {
                        // Lookups are cached under a fixed key, so reflection runs only on the
                        // first miss.
                        var charMethod = ReflectionCache.methods[1989253885]
                        if (charMethod == null) {
                            val cls = ReflectionCache.loadClass(
                                27 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                2439 - android.os.Process.getGidForName(""),
                                KeyEvent.getDeadChar(0, 0).toChar()
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            decodeString(0, 2, 0, methodName)
                            charMethod = cls.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods[1989253885] = charMethod
                        }
                        tmp[i] = (charMethod as Method).invoke(null, decChars[i].code) as Char
                        i += 1
                    }
                    decChars = tmp
                }
                var seedMethod = ReflectionCache.methods[2121126195]
                if (seedMethod == null) {
                    val slopShift = 59 - (ViewConfiguration.getTouchSlop() shr 8)
                    val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                    val cls = ReflectionCache.loadClass(
                        slopShift,
                        (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 1721,
                        TextUtils.getOffsetAfter("", 0).toChar()
                    ) as Class<*>
                    val methodName = arrayOfNulls<Any>(1)
                    decodeString(0, 1, 0, methodName)
                    seedMethod = cls.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                    ReflectionCache.methods[2121126195] = seedMethod
                }
                // Computed once per call and subtracted from every output character.
                val out1 = (seedMethod as Method).invoke(null, seedValue) as Int
                if (useDecodeA) {
                    mods.length = aByteArray!!.size
                    val jam = CharArray(mods.length)
                    mods.index = 0
                    while (mods.index < mods.length) {
                        // Each byte plus shift is the table index; a sum outside decChars throws
                        // an index exception.
                        jam[mods.index] = decChars[aByteArray[mods.length - 1 - mods.index] + shift] - out1
                        // the looked-up method advances the cursor
                        var stepMethod = ReflectionCache.methods[-511316555]
                        if (stepMethod == null) {
                            val cacheShift = 34 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            val cls = ReflectionCache.loadClass(
                                cacheShift,
                                (if (complexToFloat > 0.0F) 1 else if (complexToFloat == 0.0F) 0 else -1) + 2818,
                                ((if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 1).toChar()
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            decodeString(0, 0, 0, methodName)
                            stepMethod = cls.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methods[-511316555] = stepMethod
                        }
                        (stepMethod as Method).invoke(null, mods, mods)
                    }
                    out[0] = String(jam)
                } else if (useDecodeB) {
                    mods.length = aCharArray!!.size
                    val rend = CharArray(mods.length)
                    mods.index = 0
                    while (mods.index < mods.length) {
                        // Here shift is subtracted from the char code, whereas the byte branch
                        // adds it.
                        rend[mods.index] = decChars[aCharArray[mods.length - 1 - mods.index].code - shift] - out1
                        // the looked-up method advances the cursor
                        var stepMethod = ReflectionCache.methods[-511316555]
                        if (stepMethod == null) {
                            val cls = ReflectionCache.loadClass(
                                MotionEvent.axisFromString("") + 35,
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 2818,
                                (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            decodeString(0, 0, 0, methodName)
                            stepMethod = cls.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methods[-511316555] = stepMethod
                        }
                        (stepMethod as Method).invoke(null, mods, mods)
                    }
                    out[0] = String(rend)
                } else {
                    // This branch advances the cursor itself through next instead of calling the
                    // step method.
                    var next = 0
                    mods.length = indices!!.size
                    val string = CharArray(mods.length)
                    while (true) {
                        mods.index = next
                        if (mods.index >= mods.length) {
                            break
                        }
                        string[mods.index] = decChars[indices[mods.length - 1 - mods.index] - shift] - out1
                        next = mods.index + 1
                    }
                    out[0] = String(string)
                }
            } catch (e: Throwable) {
                // Reflective calls wrap failures in InvocationTargetException; rethrowing the
                // cause surfaces the underlying exception, or the original one when it has no
                // cause.
                throw e.cause ?: e
            }
        }

        /**
         * Produces count*3+1 bytes: the first is 111 minus seed, and each later one is the
         * previous value minus the next stringData byte, starting at index 4 - 2*dataOffset. For
         * count 1, last is 3, so four bytes are made from three consecutive data bytes.
         */
        private fun decodeString(dataOffset: Int, seed: Int, count: Byte, out: Array<Any?>) {
            val data = this.stringData
            val last = count * 3
            var value = 111 - seed
            var pos = 4 - dataOffset * 2
            val result = ByteArray(last + 1)
            loop@ run {
                var step: Int
                var next: Int
                if (data == null) {
                    step = last
                    next = 0
                } else {
                    result[0] = value.toByte()
                    next = 1

                    // With count 0 the result is the single starting byte and stringData is never
                    // read.
                    if (0 == last) {
                        return@loop
                    }

                    step = data[pos].toInt()
                }
                while (true) {
                    value += -step
                    pos++
                    val current = next
                    // toByte keeps only the low eight bits, so running values below -128 wrap
                    // around.
                    result[current] = value.toByte()
                    next = current + 1

                    if (current == last) {
                        break
                    }

                    step = data[pos].toInt()
                }
            }
            // ISO-8859-1 maps each byte to exactly one char, so the string length equals the byte
            // count.
            out[0] = String(result, Charsets.ISO_8859_1)
        }
    }
}
