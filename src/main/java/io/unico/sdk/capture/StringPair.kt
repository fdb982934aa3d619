/*
 * Holds two mutable strings as a value pair with field-wise equality and a combined hash, and
 * renders them as a prefix, the first string, a separator, the second string and a closing
 * parenthesis. The prefix and separator are not stored as literals: each toString call rebuilds
 * both through decodeText in the companion object. decodeText reads encoded tables and calls
 * helper methods found by reflection and cached in ReflectionCache.methods, and it gets the names
 * for those lookups from decodeLiteral. It also depends on the companion's key fields staying the
 * same between calls.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

class StringPair private constructor(
    @JvmField var first : String = "",
    @JvmField var second : String = "",
) {

    constructor() : this("", "")

    /**
     * The same reference gives true; otherwise other must be a StringPair with equal first and
     * equal second, so null or another type gives false. Because the fields are mutable,
     * reassigning them changes both equality and the hash, so a pair stored in a hash-based
     * collection must not be changed.
     */
    override fun equals(other: Any?): Boolean {
        return (this === other).or(other is StringPair && (this.first == other.first) && (this.second == other.second))
    }

    override fun hashCode(): Int {
        // Uses the usual 31 multiplier and wraps on overflow; for example, first "a" (hash 97) and
        // second "b" (98) give 97*31+98 = 3105. Swapping the two strings changes the hash, which
        // matches equals being order-sensitive.
        return first.hashCode() * 31 + second.hashCode()
    }


    override fun toString():String{
      // The five prefix arguments come from platform calls offset by fixed constants, and they are
      // passed in the order decodeText declares: mask, tag, start, endExclusive, shift.
      val prefixMask = (-1 - MotionEvent.axisFromString("")).toByte()
      val prefixTag = View.MeasureSpec.getSize(0) + 580111437
      val prefixStart = KeyEvent.getDeadChar(0, 0) + 1340441824
      val prefixEnd = (ViewConfiguration.getMaximumFlingVelocity() shr 16) - 101
      val prefixShift = (ViewConfiguration.getScrollDefaultDelay() shr 16).toShort()
      // decodeText puts its result in slot 0 of this one-element array instead of returning it.
      val prefixOut = arrayOfNulls<Any>(1)
      decodeText(prefixMask, prefixTag, prefixStart, prefixEnd, prefixShift, prefixOut)
      val prefix = (prefixOut[0] as String).intern()
      val firstValue = first
      val elapsedCpuTime = Process.getElapsedCpuTime()
      // Maps the sign of the elapsed CPU time to -1, 0 or 1 and then subtracts 1, so a positive
      // time gives mask 0 and a zero time gives -1.
      val separatorMask = ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) - 1).toByte()
      val separatorTag = MotionEvent.axisFromString("") + 580111406
      val separatorStart = 1340441851 - TextUtils.indexOf("", "", 0, 0)
      val separatorEnd = TextUtils.lastIndexOf("", '0') - 100
      val separatorShift = Drawable.resolveOpacity(0, 0).toShort()
      val separatorOut = arrayOfNulls<Any>(1)
      decodeText(separatorMask, separatorTag, separatorStart, separatorEnd, separatorShift, separatorOut)
      // The closing parenthesis is the only literal here, so a pair with two empty strings renders
      // as just prefix, separator and ")".
      return prefix + firstValue + (separatorOut[0] as String).intern() + second + ")"
    }

                companion object{
                    /**
                     * decodeLiteral reads from this array. It starts empty but not null, so with
                     * len 0 decodeLiteral returns after writing its first byte and never indexes
                     * into it.
                     */
                    private var literalBytes:ByteArray? = ByteArray(0)
                    private var literalSeed:Int = 219

                    // Rebuilds a short reflective member name from literalBytes.
                    private fun decodeLiteral(len:Int,idx:Byte,step:Byte,output:Array<Any?>){
                        // The read position starts at 4 - 2*idx, and the first output value is 105
                        // - step.
                        var readPos = 4 - idx * 2
                        val source = literalBytes
                        val base = 105 - step
                        // The buffer holds 1 - 3*len bytes, and the loop stops once written
                        // reaches -3*len. So len 0 gives one byte, len -1 gives four, and any
                        // output longer than one byte reads that many source bytes from readPos
                        // onward.
                        val n = len * 3
                        val out = ByteArray(1 - n)
                        val last = 0 - n
                        var written = 0
                        var value: Int
                        var delta: Int
                        // With no source, delta starts at last and value at readPos, so the loop's
                        // first byte is readPos - last before it tries to read the source.
                        if (source == null) {
                            delta = last
                            value = readPos
                        } else {
                            value = base
                            out[written] = value.toByte()
                            if (written++ == last) {
                                output[0] = String(out, Charsets.ISO_8859_1)
                                return
                            }
                            delta = source[readPos].toInt()
                        }
                        while (true) {
                            // Each later byte is the previous value minus the current source byte,
                            // then readPos moves forward by one.
                            value += -delta
                            readPos++
                            out[written] = value.toByte()
                            if (written++ == last) break
                            delta = source!![readPos].toInt()
                        }
                        output[0]=String(out,Charsets.ISO_8859_1)
                    }
                            private var encodedShorts:ShortArray? = null
                            private var encodedBytes:ByteArray? = ByteArray(0)
                            /**
                             * decodeText passes these keys to the reflected helpers. Once XORed
                             * with the 64-bit constant and cut to their low 32 bits, they also
                             * shift positions and lengths, so changing any key changes all decoded
                             * text.
                             */
                            private var keyA:Int=1703893954
                            private var keyB:Int=-1193056167
                            private var keyC:Int=150541085

                    // Decodes an obfuscated text literal; the helpers it needs are resolved by reflection and cached.
                    private fun decodeText(mask:Byte,tag:Int,start:Int,endExclusive:Int,shift:Short,output:Array<Any?>){
                    // This object holds index, current, previous and counter as the cursor and the
                    // last character while one string is being built.
                    val instance=DecoderState()
                    val builder=StringBuilder()
                    val lengthKey=keyB
                    // The length comes from a reflected static helper called with endExclusive and
                    // keyB. That method is cached under -788997336, and the same key is reused
                    // below for the other call with the same two-int signature.
                    var length: Int = try {
                        val args = arrayOf<Any?>(endExclusive, lengthKey)
                        var method = ReflectionCache.methods.get(-788997336)
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            // The owner class comes from ReflectionCache.loadClass using three
                            // computed values, and decodeLiteral supplies the method name. Both
                            // steps run only on a cache miss.
                            val owner = ReflectionCache.loadClass((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 54,
                                1037 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24), Color.alpha(0).toChar()) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeLiteral(0, 0, 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(-788997336, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        // Rethrows the cause so that callers see the helper's own exception rather
                        // than the reflection wrapper around it.
                        throw e.cause ?: e
                    }
                    // A result of -1 means the length must be read from the tables instead.
                    val fromTable = length == -1
                    if (fromTable) {
                        // Passes every byte of encodedBytes through a one-int reflected helper
                        // into a new local array; the field itself keeps its original contents.
                        var table = encodedBytes
                        if (table != null) {
                            val size = table.size
                            val decoded = ByteArray(size)
                            for (pos in 0 until size) {
                                val raw = table[pos]
                                val value: Byte = try {
                                    val args = arrayOf<Any?>(raw.toInt())
                                    var method = ReflectionCache.methods.get(1731179746)
                                    if (method == null) {
                                        val maxVolume = AudioTrack.getMaxVolume()
                                        val owner = ReflectionCache.loadClass(28 - TextUtils.getOffsetAfter("", 0),
                                            2689 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                            (KeyEvent.getMaxKeyCode() shr 16).toChar()) as Class<*>
                                        val name = arrayOfNulls<Any>(1)
                                        decodeLiteral(0, 0, 1, name)
                                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                        ReflectionCache.methods.put(1731179746, method)
                                    }
                                    (method as Method).invoke(null, *args) as Byte
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                decoded[pos] = value
                            }
                            table = decoded
                        }
                        if (table != null) {
                            val saved = encodedBytes
                            val offsetKey = keyC
                            val position: Int = try {
                                val args = arrayOf<Any?>(start, offsetKey)
                                var method = ReflectionCache.methods.get(-788997336)
                                if (method == null) {
                                    val owner = ReflectionCache.loadClass(55 - ((Process.getThreadPriority(0) + 20) shr 6),
                                        (ViewConfiguration.getScrollBarSize() shr 8) + 1037,
                                        View.combineMeasuredStates(0, 0).toChar()) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeLiteral(0, 0, 0, name)
                                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                    ReflectionCache.methods.put(-788997336, method)
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // Reads the stored byte at the reflected position from the original
                            // array, adds the transformed keyB and cuts the sum to a byte, so this
                            // length always falls in -128..127.
                            length = ((saved!![position].toLong() xor 0x7b7b95aab8e3683dL).toInt().toByte()
                                    + (keyB.toLong() xor 0x7b7b95aab8e3683dL).toInt()).toByte().toInt()
                        } else {
                            // If encodedBytes is null, reads from encodedShorts at start plus
                            // transformed keyC instead and cuts the sum to a short.
                            length = ((encodedShorts!![start + (keyC.toLong() xor 0x7b7b95aab8e3683dL).toInt()].toLong()
                                    xor 0x7b7b95aab8e3683dL).toInt().toShort() + (keyB.toLong() xor 0x7b7b95aab8e3683dL).toInt()).toShort().toInt()
                        }
                    }
                    // A length of zero or less skips decoding, and the output is the empty string.
                    if (length > 0) {
                        // Sets where the backward read starts; the fallback path adds 1 to skip
                        // past the byte that held the length.
                        instance.index = start + length - 2 + (keyC.toLong() xor 0x7b7b95aab8e3683dL).toInt() + (if (fromTable) 1 else 0)
                        val builderKey = keyA
                        // A four-argument reflected helper receives the state, tag, keyA and
                        // builder, and its result is cast to StringBuilder. The first character
                        // appended is whatever instance.current holds after that call returns.
                        val target: Any? = try {
                            val args = arrayOf<Any?>(instance, tag, builderKey, builder)
                            var method = ReflectionCache.methods.get(-1387297828)
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(TextUtils.lastIndexOf("", '0', 0, 0) + 29,
                                    (Process.myTid() shr 22) + 3029,
                                    (32615 - MotionEvent.axisFromString("")).toChar()) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeLiteral(0, 0, 2, name)
                                method = owner.getMethod(name[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType, Any::class.java)
                                ReflectionCache.methods.put(-1387297828, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        (target as StringBuilder).append(instance.current)
                        instance.previous = instance.current
                        var table = encodedBytes
                        if (table != null) {
                            val size = table.size
                            val arr = ByteArray(size)
                            for (i in 0 until size)
                                arr[i] = (table[i].toLong() xor 0x7b7b95aab8e3683dL).toInt().toByte()
                            table = arr
                        }
                        // Character values are read from encodedBytes when it is non-null and from
                        // encodedShorts otherwise.
                        val hasBytes = table != null
                        instance.counter = 1
                        // counter starts at 1 because one character is already appended, so this
                        // loop adds length - 1 more while moving index downward.
                        while (instance.counter < length) {
                            if (hasBytes) {
                                val b = (encodedBytes!![instance.index--].toLong() xor 0x7b7b95aab8e3683dL).toInt().toByte()
                                // Each character is the previous one plus ((entry + shift) XOR
                                // mask), wrapping modulo 65536; for example, previous 65 with
                                // entry 3, shift 0 and mask 0 gives 68.
                                instance.current = (instance.previous.code + ((b + shift).toByte().toInt() xor mask.toInt())).toChar()
                            } else {
                                val s = (encodedShorts!![instance.index--].toLong() xor 0x7b7b95aab8e3683dL).toInt().toShort()
                                instance.current = (instance.previous.code + ((s + shift).toShort().toInt() xor mask.toInt())).toChar()
                            }
                            builder.append(instance.current)
                            instance.previous = instance.current
                            instance.counter++
                        }
                    }
                    // Always writes slot 0 when it returns normally, even for an empty result, so
                    // the callers' casts to String hold.
                    output[0]=builder.toString()
                }

}

}
