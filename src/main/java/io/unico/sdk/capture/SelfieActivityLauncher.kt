/*
 * Fills an Intent with capture settings taken from a SelfieRequest, then starts the selfie screen
 * with it. launch runs a fixed order: display-hint extras, then the request extras reached through
 * dispatch and putRequestExtras, then drawable-state extras, then selfie extras, and last the
 * callback registration and startActivity, so every extra is on the Intent before the screen
 * starts. Each extra name is built at run time by decodeString or decryptString, which transform
 * chars through helper methods looked up by reflection and cached in ReflectionCache. The
 * companion's counters are shared by every instance and advanced modulo 128 as steps run;
 * decryptString and several launcher steps branch on their parity.
 */
package io.unico.sdk.capture

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.privora.acessobio_android.activities.SelfieXActivity
import java.lang.reflect.Method

/**
 * Writes into the Intent given to the constructor, so the caller's Intent ends up holding all
 * extras and the target class; the activity instance supplies both the callback holder and the
 * class that is launched.
 */
class SelfieActivityLauncher(private val activity: SelfieXActivity, private val intent: Intent) : SelfieLauncher {
    /**
     * startSelfieActivity must stay last, because the Intent passed to startActivity carries only
     * the extras present at that call; the callback is built from the same request.
     */
    override fun launch(self: SelfieRequest) {
        putDisplayHintExtras(self)
        // Passes this launcher at index 0 and the request at index 1, the layout putRequestExtras
        // casts back; dispatch reads none of the three numeric arguments.
        dispatch(arrayOf(this, self), -1078617781, 1078617781, System.identityHashCode(this))
        putDrawableStateExtras(self)
        putSelfieExtras(self)
        startSelfieActivity(self, RequestCameraBioCallback(self))
        // Advances the shared counter pair; the modulo keeps each value in 0..127.
        val step = flowState + 45
        flowStep = step % 128
    }
    /**
     * Copies three values from the request's display-hint object into the Intent, each under a
     * name decoded on the spot and interned.
     */
    private fun putDisplayHintExtras(self: SelfieRequest) {
        val step = flowState + 19
        flowStep = step % 128
        // The second argument to decodeString is the number of chars it keeps from its result,
        // here 9 - MotionEvent.axisFromString("").
        intent.putExtra(
            (arrayOfNulls<Any?>(1).apply { decodeString("", 9 - MotionEvent.axisFromString(""), this) }[0] as String).intern(),
            self.dispatchDisplayHint().dispatchDisplayHint()
        )
        // getKeyRepeatDelay() shr 16 is 0 for any delay below 65536 ms, so this passes a kept
        // length of 22.
        intent.putExtra(
            (arrayOfNulls<Any?>(1).apply { decodeString("", 22 - (ViewConfiguration.getKeyRepeatDelay() shr 16), this) }[0] as String).intern(),
            self.dispatchDisplayHint().setY()
        )
        // reverse is true here, so decryptString emits the selected chars back to front after any
        // rotation.
        intent.putExtra(
            (arrayOfNulls<Any?>(1).apply { decryptString(intArrayOf(), "", true, this) }[0] as String).intern(),
            self.dispatchDisplayHint().setX()
        )
        val next = flowStep + 39
        flowState = next % 128
    }
    /**
     * Copies two values from the request's drawable-state object; launch calls this after the
     * request extras are in place.
     */
    private fun putDrawableStateExtras(self: SelfieRequest) {
        val step = flowState + 111
        flowStep = step % 128
        intent.putExtra(
            (arrayOfNulls<Any?>(1).apply { decryptString(intArrayOf(), "", true, this) }[0] as String).intern(),
            self.getDrawableState().setX()
        )
        intent.putExtra(
            (arrayOfNulls<Any?>(1).apply { decryptString(intArrayOf(), "", true, this) }[0] as String).intern(),
            self.getDrawableState().iAcessoBioSelfie()
        )
        val next = flowState + 75
        flowStep = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
    }
    /**
     * The two decryptString calls differ only in the reverse flag, picked by the parity of step:
     * an odd step builds the name back to front, an even one keeps forward order.
     */
    private fun putSelfieExtras(self: SelfieRequest) {
        val step = flowStep + 61
        flowState = step % 128
        val name = if (step % 2 != 0) {
            arrayOfNulls<Any?>(1).apply { decryptString(intArrayOf(), "", true, this) }[0]
        } else {
            arrayOfNulls<Any?>(1).apply { decryptString(intArrayOf(), "", false, this) }[0]
        }
        intent.putExtra(
            (name as String).intern(),
            self.iAcessoBioSelfie().setX()
        )
    }
    /**
     * Makes the same dispatch call as launch, so it writes the request extras again; putExtra
     * replaces any value already stored under the same name.
     */
    private fun dispatchRequestExtras(self: SelfieRequest) {
        dispatch(arrayOf(this, self), -1078617781, 1078617781, System.identityHashCode(this))
    }
    private fun startSelfieActivity(self: SelfieRequest, callback: CameraBioManager) {
        val step = flowStep + 121
        flowState = step % 128
        activity.setCameraBioManager(callback)
        // activity::class.java is the runtime class of the instance given to the constructor, so a
        // subclass of SelfieXActivity is launched as that subclass.
        intent.setClass(
            SelfieRequest.dispatch(arrayOf<Any?>(self), 145601257, -145601257, System.identityHashCode(self)) as Context,
            activity::class.java
        )
        (SelfieRequest.dispatch(arrayOf<Any?>(self), 145601257, -145601257, System.identityHashCode(self)) as Context).startActivity(intent)
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * As companion members, the counters and string routines are shared by every launcher, and the
     * shown code updates the counters without locking.
     */
    companion object {
        private var decodeState = 0
        private var decodeStep = 1
        private var flowState = 0
        private var flowStep = 1

        @JvmStatic
        fun dispatch(args: Array<Any?>, code: Int, codeComplement: Int, hash: Int): Any? {
                return putRequestExtras(args)
        }

        /**
         * Needs args[0] to be a SelfieActivityLauncher and args[1] a SelfieRequest, or the casts
         * fail. Every value comes from the object request.setY() returns, fetched anew for each
         * extra.
         */
        private fun putRequestExtras(args: Array<Any?>): Any? {
            val self = args[0] as SelfieActivityLauncher
            // This array is filled inside the last argument of the ExtraConverter call; Kotlin
            // evaluates arguments left to right, so converterArgs[0] already holds request.setY()
            // when ExtraConverter.dispatch runs, and its result must be an Int.
            val converterArgs = arrayOfNulls<Any?>(1)
            val request = args[1] as SelfieRequest
            val step = flowState + 7
            flowStep = step % 128
            val intent = self.intent
            intent.putExtra(
                (arrayOfNulls<Any?>(1).apply { decryptString(intArrayOf(), "", true, this) }[0] as String).intern(),
                ExtraConverter.dispatch(converterArgs, -240304689, 240304690, System.identityHashCode(request.setY().also { converterArgs[0] = it })) as Int
            )
            // KeyEvent.getMaxKeyCode() is far below 65536, so the shift gives 0 and the kept
            // length is 21.
            intent.putExtra(
                (arrayOfNulls<Any?>(1).apply { decodeString("", 21 - (KeyEvent.getMaxKeyCode() shr 16), this) }[0] as String).intern(),
                request.setY().getDrawableState()
            )
            intent.putExtra(
                (arrayOfNulls<Any?>(1).apply { decodeString("", TextUtils.getTrimmedLength("") + 19, this) }[0] as String).intern(),
                request.setY().setY()
            )
            // Color.rgb(0, 0, 0) is 0xFF000000, which is -16777216 as an Int, so -16777201 minus
            // it gives a kept length of 15.
            intent.putExtra(
                (arrayOfNulls<Any?>(1).apply { decodeString("", -16777201 - Color.rgb(0, 0, 0), this) }[0] as String).intern(),
                request.setY().iAcessoBioSelfie()
            )
            // getOffsetBefore on empty text at offset 0 returns 0, giving 16; getTrimmedLength("")
            // and getCapsMode("", 0, 0) likewise add 0 nearby, giving 19 and 26.
            intent.putExtra(
                (arrayOfNulls<Any?>(1).apply { decodeString("", TextUtils.getOffsetBefore("", 0) + 16, this) }[0] as String).intern(),
                request.setY().setMaxEms()
            )
            intent.putExtra(
                (arrayOfNulls<Any?>(1).apply { decryptString(intArrayOf(), "", true, this) }[0] as String).intern(),
                request.setY().getObbDir()
            )
            intent.putExtra(
                (arrayOfNulls<Any?>(1).apply { decodeString("", TextUtils.getCapsMode("", 0, 0) + 26, this) }[0] as String).intern(),
                request.setY().deleteDatabase()
            )
            val next = flowStep + 55
            flowState = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return null
        }
        /**
         * Byte table read by decodeKey: bytes from index seed2 + 5 onward are subtracted in turn
         * from the running key, and decodeString takes a seed from the negated byte at index 1.
         */
        private var BIN_DATA: ByteArray? = byteArrayOf()

        /**
         * Read only as xorKey ushr 1, which is 56 for the stored 112, used as the seed for the
         * cursor-advance method name.
         */
        private var xorKey: Int = 112

        // Deciphers the string in 16-round pair blocks; each half is computed by a method loaded through reflection.
        @JvmStatic
        private fun decodeString(s: String?, key: Int, out: Array<Any?>) {
            // The decode counters are bookkeeping here; the one place the shown code branches on
            // them is the parity test in decryptString.
            val step = decodeStep + 65
            decodeState = step % 128
            // s must be non-null and of even length, since each block reads the chars at index and
            // index + 1.
            val chars = s!!.toCharArray()
            val block = BlockCursor()
            val result = CharArray(chars.size)
            block.index = 0
            val pair = CharArray(2)
            // Nothing in this loop body advances the index directly; only the reflective call at
            // its end moves it, so the loop ends once that call carries block.index to or past
            // chars.size.
            while (block.index < chars.size) {
                val next = decodeStep + 67
                decodeState = next % 128
                pair[0] = chars[block.index]
                pair[1] = chars[block.index + 1]
                // g starts at 58224 and drops by 40503 after each of the 16 rounds, so each round
                // mixes in a different offset, shared by both halves.
                var g = 58224
                for (j in 0 until 16) {
                    val high = pair[1]
                    val low = pair[0]
                    // Only the low 16 bits of the mask reach the key char.
                    val mixed = (low.code + g) xor ((low.code shl 4) + (charKeyC.code.toLong() xor 0xfcc25b32ffb13905uL.toLong()).toInt().toChar().code)
                    val shifted = low.code ushr 5
                    val newHigh = try {
                        val cipherArgs = arrayOf<Any?>(high.code, mixed, shifted, charKeyD.code)
                        // Both half-rounds use id 622510083, so whichever half loads the method
                        // first supplies it to the other while the cache holds it.
                        var method = ReflectionCache.methods.get(622510083)
                        if (method == null) {
                            val elapsed = SystemClock.elapsedRealtimeNanos()
                            val cls = ReflectionCache.loadClass(
                                44 - TextUtils.getTrimmedLength(""),
                                (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 516,
                                (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any?>(1)
                            decodeKey(22, 0, -1, nameOut)
                            method = cls.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methods.put(622510083, method)
                        }
                        (method as Method).invoke(null, *cipherArgs) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target in
                        // InvocationTargetException; rethrowing the cause surfaces the original
                        // exception, and other failures pass through unchanged.
                        throw e.cause ?: e
                    }
                    // The new high is stored before the second half runs, so the new low is
                    // derived from the updated high while the first half used the old low.
                    pair[1] = newHigh
                    val other = pair[0]
                    // charKeyB enters the mixing term here and charKeyA goes as the fourth
                    // argument, mirroring charKeyC and charKeyD in the first half.
                    val mixed2 = (newHigh.code + g) xor ((newHigh.code shl 4) + (charKeyB.code.toLong() xor 0xfcc25b32ffb13905uL.toLong()).toInt().toChar().code)
                    val shifted2 = newHigh.code ushr 5
                    val newLow = try {
                        val cipherArgs = arrayOf<Any?>(other.code, mixed2, shifted2, charKeyA.code)
                        var method = ReflectionCache.methods.get(622510083)
                        if (method == null) {
                            val classSeed = (ViewConfiguration.getFadingEdgeLength() shr 16) + 44
                            val classOffset = KeyEvent.getModifierMetaStateMask().toByte() + 518
                            val maxVolume = AudioTrack.getMaxVolume()
                            val cls = ReflectionCache.loadClass(
                                classSeed,
                                classOffset,
                                ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any?>(1)
                            decodeKey(22, 0, -1, nameOut)
                            method = cls.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methods.put(622510083, method)
                        }
                        (method as Method).invoke(null, *cipherArgs) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = newLow
                    g -= 40503
                    val round = decodeState + 63
                    decodeStep = round % 128
                }
                // After 16 rounds the pair returns to the two positions it was read from, so
                // result keeps the block layout of the input.
                result[block.index] = pair[0]
                result[block.index + 1] = pair[1]
                // Advances the block cursor to the next pair.
                try {
                    val advanceArgs = arrayOf<Any?>(block, block)
                    var method = ReflectionCache.methods.get(1070087820)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            TextUtils.indexOf("", '0', 0, 0) + 29,
                            2852 - View.getDefaultSize(0, 0),
                            (25905 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any?>(1)
                        // The seed is the negated byte at BIN_DATA[1], truncated to a byte, so the
                        // looked-up method name depends on the table contents.
                        decodeKey((-BIN_DATA!![1]).toByte(), 0, -1, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(1070087820, method)
                    }
                    (method as Method).invoke(null, *advanceArgs)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // key is the count of chars kept from the front of result; a key above the input
            // length throws StringIndexOutOfBoundsException.
            out[0] = String(result, 0, key)
        }

        // Builds a string from a slice of the char table, optionally transformed, rotated, reversed and shifted.
        @JvmStatic
        private fun decryptString(table: IntArray, s: String?, reverse: Boolean, out: Array<Any?>) {
            // bytes stays null when s is null, which skips the per-char pass; otherwise one byte
            // per kept char picks the transform, so s must encode to at least count bytes.
            var bytes: ByteArray? = null
            if (s != null) {
                bytes = (s as java.lang.String).getBytes("")
                val step = decodeStep + 83
                decodeState = step % 128
            }
            val cursor = CharCursor()
            // Table layout: [0] start offset into the char table, [1] count of chars kept, [2]
            // amount subtracted from each char at the end, [3] left rotation.
            val offset = table[0]
            val count = table[1]
            val shift = table[2]
            val rotation = table[3]
            var source = charTable
            // Every char of charTable goes through the method under 192865687 before slicing, so
            // offset and count index the mapped chars, and the mapping is redone on each call.
            if (source != null) {
                val decoded = CharArray(source.size)
                for (index in source.indices) {
                    val c = source[index]
                    decoded[index] = try {
                        val charArgs = arrayOf<Any?>(c.code)
                        var method = ReflectionCache.methods.get(192865687)
                        if (method == null) {
                            val friction = ViewConfiguration.getScrollFriction()
                            val cls = ReflectionCache.loadClass(
                                29 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1),
                                (ViewConfiguration.getEdgeSlop() shr 16) + 2762,
                                Gravity.getAbsoluteGravity(0, 0).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any?>(1)
                            decodeKey(1, 0, -1, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(192865687, method)
                        }
                        (method as Method).invoke(null, *charArgs) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                source = decoded
            }
            var arr = CharArray(count)
            // offset + count must fit inside the char table, or arraycopy throws
            // IndexOutOfBoundsException.
            System.arraycopy(source, offset, arr, 0, count)
            if (bytes != null) {
                val step = decodeState + 21
                decodeStep = step % 128
                val arr2: CharArray
                var previous: Char
                if (step % 2 == 0) {
                    arr2 = CharArray(count)
                    cursor.index = 1
                    previous = '\u0001'
                } else {
                    arr2 = CharArray(count)
                    cursor.index = 0
                    previous = '\u0000'
                }
                while (cursor.index < count) {
                    // A byte equal to 1 sends the char to the method under -906496827, any other
                    // byte to the one under 1875659467; both receive the current char and the
                    // previous output char.
                    if (bytes[cursor.index] == 1.toByte()) {
                        val index = cursor.index
                        val current = arr[cursor.index]
                        arr2[index] = try {
                            val charArgs = arrayOf<Any?>(current.code, previous.code)
                            var method = ReflectionCache.methods.get(-906496827)
                            if (method == null) {
                                val classSeed = 53 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                                val classOffset = 2387 - (KeyEvent.getMaxKeyCode() shr 16)
                                val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val cls = ReflectionCache.loadClass(
                                    classSeed,
                                    classOffset,
                                    (38562 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)).toChar()
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any?>(1)
                                decodeKey(0, 0, -1, nameOut)
                                method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                ReflectionCache.methods.put(-906496827, method)
                            }
                            (method as Method).invoke(null, *charArgs) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val index = cursor.index
                        val current = arr[cursor.index]
                        arr2[index] = try {
                            val charArgs = arrayOf<Any?>(current.code, previous.code)
                            var method = ReflectionCache.methods.get(1875659467)
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    KeyEvent.getDeadChar(0, 0) + 29,
                                    TextUtils.indexOf("", '0') + 3114,
                                    (26766 - TextUtils.getTrimmedLength("")).toChar()
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any?>(1)
                                decodeKey(2, 0, -1, nameOut)
                                method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                ReflectionCache.methods.put(1875659467, method)
                            }
                            (method as Method).invoke(null, *charArgs) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // previous takes the output char, not the input, so each transformed char
                    // depends on every output before it in this pass.
                    previous = arr2[cursor.index]
                    // Advances the cursor to the next char.
                    try {
                        val advanceArgs = arrayOf<Any?>(cursor, cursor)
                        var method = ReflectionCache.methods.get(266633811)
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                27 - Process.getGidForName(""),
                                MotionEvent.axisFromString("") + 2096,
                                View.MeasureSpec.getSize(0).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any?>(1)
                            decodeKey((xorKey ushr 1).toByte(), 0, -1, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methods.put(266633811, method)
                        }
                        (method as Method).invoke(null, *advanceArgs)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                arr = arr2
            }
            // Rotates left by rotation places: with count 5, rotation 2 and "abcde", the first two
            // chars move to the end, giving "cdeab"; rotation must not exceed count.
            if (rotation > 0) {
                val step = decodeState + 97
                decodeStep = step % 128
                val arr3 = CharArray(count)
                System.arraycopy(arr, 0, arr3, 0, count)
                System.arraycopy(arr3, 0, arr, count - rotation, rotation)
                System.arraycopy(arr3, rotation, arr, 0, count - rotation)
            }
            // Reversal runs after rotation, so the example above turns "cdeab" into "baedc".
            if (reverse) {
                val step = decodeStep + 37
                decodeState = step % 128
                val result = CharArray(count)
                cursor.index = 0
                while (cursor.index < count) {
                    result[cursor.index] = arr[count - cursor.index - 1]
                    cursor.index++
                    val next = decodeState + 27
                    decodeStep = next % 128
                }
                arr = result
            }
            // Subtracts table[2] from each char code, keeping the low 16 bits: with a shift of 3,
            // 'd' becomes 'a'.
            if (shift > 0) {
                var index = 0
                while (true) {
                    cursor.index = index
                    if (cursor.index >= count) break
                    arr[cursor.index] = (arr[cursor.index].code - table[2]).toChar()
                    index = cursor.index + 1
                }
            }
            out[0] = String(arr)
        }

        /**
         * Builds length * 3 + 1 chars: the first is the low byte of 121 - seed, and each later one
         * subtracts the next BIN_DATA byte from the running key. With length 2 and seed2 -1, size
         * is 7 and the bytes read are BIN_DATA[4] through BIN_DATA[9].
         */
        @JvmStatic
        private fun decodeKey(seed: Byte, length: Int, seed2: Short, out: Array<Any?>) {
            val size = length * 3 + 1
            val data = BIN_DATA
            var key = 121 - seed
            var i = seed2 + 4
            val result = ByteArray(size)
            var idx = 0
            // Without a byte table the first key is seed2 + 4 - size in place of 121 - seed, and
            // only a size of 1 avoids the data!! access.
            if (data == null) {
                key = i + -size
            }
            while (true) {
                val next = idx + 1
                // toByte keeps only the low 8 bits, so a running key outside -128..127 wraps, and
                // the and 0xFF below maps each byte back into 0..255.
                result[idx] = key.toByte()
                if (next == size) {
                    // Each byte becomes one char with a zero high byte.
                    out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xFF).toChar() })
                    return
                }
                i++
                val delta = data!![i]
                idx = next
                key += -delta
            }
        }
        private var charTable: CharArray? = charArrayOf()
        /**
         * charKeyA and charKeyD go as the fourth argument of decodeString's reflective half-round
         * calls, while charKeyB and charKeyC enter its mixing terms.
         */
        private var charKeyA = '\u2b4d'
        private var charKeyB = '\u9419'
        private var charKeyC = '\uc5db'
        private var charKeyD = '\u9e5f'

    }
}
