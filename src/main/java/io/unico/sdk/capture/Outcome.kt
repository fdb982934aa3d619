/*
 * Outcome is a sealed result: Success wraps a value of type T, Failure wraps a FailureReason, and
 * getValue on each returns its payload unchanged. Both subclasses compare and hash by payload
 * alone. Each toString builds a text prefix through its private companion: decodeText runs 16
 * rounds over each pair of chars, calling a static four-int method found by reflection.
 * decodeBytes builds the reflected method names from that companion's encodedData. Resolved
 * methods sit in ClassResolver.methodCache under integer ids that both companions use, so
 * whichever resolves first fills the entry the others reuse.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.SystemClock
import android.text.AndroidCharacter
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

// Holds either a value of type T or a FailureReason.
sealed class Outcome<T> {

    /**
     * Two failures match when their reasons are equal, whatever their type argument, because
     * equals checks against Failure<*> after erasure.
     */
    class Failure<T>(private val payload: FailureReason): Outcome<T>() {
        fun getValue(): FailureReason = payload

        /**
         * Reference identity short-circuits first. Any non-Failure, including null, is unequal,
         * and two Failures are equal exactly when their payloads are equal under FailureReason's
         * equals.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is Failure<*>) {
                return false
            }
            val failure: Failure<*> = other

            if (payload != failure.payload) return false

            return true
        }

        /**
         * Hashes only the payload, matching equals, so equal failures share a hash and behave as
         * one key in maps and sets.
         */
        override fun hashCode(): Int = payload.hashCode()

        /**
         * The result is a decoded prefix followed by the payload's own string form. The prefix
         * length depends on the sign of the platform scroll friction.
         */
        override fun toString(): String {
            val scrollFriction: Float = ViewConfiguration.getScrollFriction()
            // The sign of scrollFriction maps to 1, 0 or -1, and 11 is added: 12 for positive
            // friction, 11 for zero and 10 for negative.
            val length: Int = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 11
            // decodeText hands back its result through this one-slot array rather than a return
            // value.
            val output: Array<Any?> = arrayOfNulls(1)
            decodeText("", length, output)
            // intern() returns the pooled instance of the decoded prefix, and concatenating
            // payload uses its toString.
            return (output[0] as String).intern() + payload + ""
        }

        /**
         * Holds the byte table and the four round keys that decodeText reads. The init block runs
         * once, when the companion is first used, before any decodeText call.
         */
        private companion object {
            /**
             * Source of the byte deltas that decodeBytes walks; initEncodedData sets it during
             * init.
             */
            private var encodedData: ByteArray? = null

            private var seed: Int = 0

            /**
             * keyB and keyC are folded into the mixed terms of the first and second half-rounds.
             * keyA and keyD are passed as the last argument to the reflected round method.
             */
            private var keyD: Char = '\u4b22'

            private var keyC: Char = '\u9dad'

            private var keyB: Char = '\udd82'

            private var keyA: Char = '\uc80f'

            /**
             * initEncodedData runs first, so encodedData is non-null before the keys are assigned.
             */
            init {
                initEncodedData()

                keyD = '\u4b22'

                keyC = '\u9dad'

                keyB = '\udd82'

                keyA = '\uc80f'
            }

            private fun initEncodedData() {
                encodedData = byteArrayOf()
                seed = 14
            }

            // Decodes a string in two-char blocks; the round function and the cursor
            // advance are resolved reflectively and cached by id.
            private fun decodeText(`$encrypted_to_decode`: String?, `$text_size`: Int, `$callback`: Array<Any?>): Unit {
                // The !! throws NullPointerException on a null input before any work starts.
                val `$temp`: CharArray = `$encrypted_to_decode`!!.toCharArray()

                // No line in this loop writes cursor.index. The cursor is passed to the reflected
                // advance call, and the loop ends only once that call moves the index to or past
                // the input length.
                val cursor: CharCursor = CharCursor()
                // The output buffer has the input's length. Each pass writes the two slots at
                // cursor.index and cursor.index + 1.
                val `$decrypted_string`: CharArray = CharArray(`$temp`.size)

                cursor.index = 0
                val cpuTimeTwoChars: CharArray = CharArray(2)

                // Each pass needs two chars from cursor.index onward: the low half in slot 0 and
                // the high half in slot 1.
                while (cursor.index < `$temp`.size) {
                    cpuTimeTwoChars[0] = `$temp`[cursor.index]
                    cpuTimeTwoChars[1] = `$temp`[cursor.index + 1]
                    // The round constant starts at 58224 and drops by 40503 after every round:
                    // 17721 after the first, -22782 after the second and -589824 after all 16,
                    // well inside Int range.
                    var value: Int = 58224

                    // Each round updates the high char from the low one, then the low char from
                    // the new high. The two half-rounds therefore cannot be reordered or merged.
                    for (round in 0 until 16) {
                        val high: Char = cpuTimeTwoChars[1]
                        val low: Char = cpuTimeTwoChars[0]
                        // keyB is XORed with a 64-bit constant and narrowed through toChar, so
                        // only its low 16 bits (0 to 65535) are added to the low char shifted left
                        // by four.
                        val mixedLow: Int = (low.code + value) xor
                            ((low.code shl 4) + (keyB.code.toLong() xor 0xfcc25b32ffb13905UL.toLong()).toInt().toChar().code)
                        // For any char code, an unsigned shift by five leaves a value in 0..2047.
                        val shiftedLow: Int = low.code ushr 5
                        val roundKeyLow: Char = keyA

                        // The reflected method receives the current high char, the two mixed terms
                        // and keyA, all as ints, and its Char result becomes the new high char.
                        val newHigh: Char = try {
                            val args: Array<Any?> = arrayOfNulls(4)
                            args[3] = roundKeyLow.code
                            args[2] = shiftedLow
                            args[1] = mixedLow
                            args[0] = high.code
                            // Both half-rounds here and in Success's companion use id 622510083.
                            // The first resolution made anywhere fills the entry that every later
                            // round reuses.
                            var method: Any? = ClassResolver.methodCache.get(622510083)
                            if (method == null) {
                                // PointF.length(0, 0) is 0, so the sign expression gives 0 and the
                                // first argument is 44. For any pid below 4194304 the shift yields
                                // 0, so the second argument is 517.
                                val length: Float = PointF.length(0.0f, 0.0f)
                                val cls: Class<*> = ClassResolver.resolveClass(
                                    (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 44,
                                    517 - (android.os.Process.myPid() shr 22),
                                    (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                                ) as Class<*>
                                val nameHolder: Array<Any?> = arrayOfNulls(1)
                                // decodeBytes writes the method name into nameHolder, and
                                // getMethod then looks it up with four primitive int parameters.
                                decodeBytes(0, 0, 0, nameHolder)
                                // getMethod finds only public methods, and invoke with a null
                                // receiver requires the method to be static.
                                val resolved: Method = cls.getMethod(
                                    nameHolder[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ClassResolver.methodCache.put(622510083, resolved)
                                method = resolved
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            // Reflection wraps an exception thrown by the called method in
                            // InvocationTargetException. Rethrowing the cause surfaces the
                            // original exception, and a throwable with no cause is rethrown as is.
                            throw e.cause ?: e
                        }

                        cpuTimeTwoChars[1] = newHigh
                        val currentLow: Char = cpuTimeTwoChars[0]
                        // Same shape as the first half-round, but fed by the new high char, with
                        // keyC in the key term and keyD as the last argument.
                        val mixedHigh: Int = (newHigh.code + value) xor
                            ((newHigh.code shl 4) + (keyC.code.toLong() xor 0xfcc25b32ffb13905UL.toLong()).toInt().toChar().code)
                        val shiftedHigh: Int = newHigh.code ushr 5
                        val roundKeyHigh: Char = keyD

                        val newLow: Char = try {
                            val args: Array<Any?> = arrayOfNulls(4)
                            args[3] = roundKeyHigh.code
                            args[2] = shiftedHigh
                            args[1] = mixedHigh
                            args[0] = currentLow.code
                            var method: Any? = ClassResolver.methodCache.get(622510083)
                            if (method == null) {
                                // A long-press timeout below 65536 shifts to 0, giving 44.
                                // Color.rgb(0, 0, 0) is -16777216, so the second argument is 517,
                                // the same pair as in the first half-round.
                                val firstArgument: Int = 44 - (ViewConfiguration.getLongPressTimeout() shr 16)
                                val secondArgument: Int = -16776699 - Color.rgb(0, 0, 0)
                                // Uptime since boot is positive, so compareTo gives 1 and the
                                // third argument is char 0.
                                val uptimeMillis: Long = SystemClock.uptimeMillis()
                                val cls: Class<*> = ClassResolver.resolveClass(
                                    firstArgument,
                                    secondArgument,
                                    (1 - uptimeMillis.compareTo(0L)).toChar()
                                ) as Class<*>
                                val nameHolder: Array<Any?> = arrayOfNulls(1)
                                decodeBytes(0, 0, 0, nameHolder)
                                val resolved: Method = cls.getMethod(
                                    nameHolder[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ClassResolver.methodCache.put(622510083, resolved)
                                method = resolved
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }

                        cpuTimeTwoChars[0] = newLow
                        // value changes only after both halves have used it, so the two halves of
                        // a round share one constant.
                        value -= 40503
                    }
                    // After 16 rounds the pair is stored back at the positions it was read from.
                    `$decrypted_string`[cursor.index] = cpuTimeTwoChars[0]
                    `$decrypted_string`[cursor.index + 1] = cpuTimeTwoChars[1]

                    // A second reflected static method, taking two Object parameters, advances the
                    // cursor; the cursor is passed as both arguments.
                    try {
                        val args: Array<Any?> = arrayOfNulls(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method: Any? = ClassResolver.methodCache.get(1070087820)
                        if (method == null) {
                            // View.getDefaultSize(0, 0) returns 0 for an unspecified spec, so the
                            // arguments are 28, 2852 and char 25905.
                            val cls: Class<*> = ClassResolver.resolveClass(
                                View.getDefaultSize(0, 0) + 28,
                                2852 - Color.alpha(0),
                                (View.MeasureSpec.getSize(0) + 25905).toChar()
                            ) as Class<*>
                            val nameHolder: Array<Any?> = arrayOfNulls(1)
                            decodeBytes(1, 0, 0, nameHolder)
                            val resolved: Method = cls.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                            ClassResolver.methodCache.put(1070087820, resolved)
                            method = resolved
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }

                // Only the first $text_size chars of the decoded buffer are kept, so the requested
                // size must not exceed the input length or the String constructor throws.
                `$callback`[0] = String(`$decrypted_string`, 0, `$text_size`)
            }

            /**
             * The name comes from a running key: each output byte is the low 8 bits of the key,
             * and the key drops by each source byte read.
             */
            private fun decodeBytes(`$key_seed`: Short, `$shift_index`: Short, `$text_size`: Byte, `$callback`: Array<Any?>) {
                var `$key`: Int = `$key_seed` + 99
                // Reading starts at offset shift*4+4, so shift 0 starts at index 4 and shift 1 at
                // index 8.
                var `$encryption_index`: Int = `$shift_index` * 4 + 4
                val source: ByteArray? = encodedData
                val scaledSize: Int = `$text_size` * 4
                // The output length is 1 - 4*text_size and the last index is -4*text_size.
                // text_size 0, used by each call shown, gives a single byte; -1 would give five.
                val `$text`: ByteArray = ByteArray(1 - scaledSize)
                val lastIndex: Int = 0 - scaledSize
                var `$text_index`: Int
                // With no table, the start offset moves one further and the key is lowered by the
                // old offset before the loop.
                if (source == null) {
                    var nextIndex: Int = `$encryption_index`
                    nextIndex++
                    `$key` += -`$encryption_index`
                    `$encryption_index` = nextIndex
                    `$text_index` = 0
                } else {
                    `$text_index` = 0
                }

                while (true) {
                    `$text`[`$text_index`] = `$key`.toByte()
                    val nextTextIndex: Int = `$text_index` + 1
                    // The stop test comes after the write and before any read, so the loop reads
                    // lastIndex source bytes. With lastIndex 0 it returns without touching the
                    // source.
                    if (`$text_index` == lastIndex) {
                        `$callback`[0] = String(`$text`, Charsets.ISO_8859_1)
                        return
                    }
                    // Bytes are signed, so subtracting a negative byte raises the key.
                    val `$text_char`: Byte = source!![`$encryption_index`]
                    `$encryption_index`++
                    `$key` += -`$text_char`
                    `$text_index` = nextTextIndex
                }
            }
        }
    }

    /**
     * The payload may be null, since T is unbounded.
     */
    class Success<T>(private val payload: T): Outcome<T>() {
        fun getValue(): T = payload

        /**
         * Same contract as Failure.equals: identity first, then payload equality through !=, which
         * treats two null payloads as equal.
         */
        override fun equals(other: Any?): Boolean {
            
            if (this === other) {
                
                return true
            }
            if (other !is Success<*>) {
                
                return false
            }
            val selfie: Success<*> = other

            if (payload != selfie.payload) return false

            return true
        }

        /**
         * A null payload hashes to 0, which agrees with equals treating two nulls as equal.
         */
        override fun hashCode(): Int = payload?.hashCode() ?: 0

        /**
         * Same layout as Failure.toString, but the prefix length is 13 minus the bits per pixel
         * that ImageFormat reports for format code 0.
         */
        override fun toString(): String {
            val length: Int = 13 - ImageFormat.getBitsPerPixel(0)
            val output: Array<Any?> = arrayOfNulls(1)
            decodeText("", length, output)
            return (output[0] as String).intern() + payload + ""
        }

        /**
         * This companion keeps its own keys and table, separate from Failure's, but uses the same
         * ClassResolver cache ids.
         */
        private companion object {
            private var encodedData: ByteArray? = null

            private var seed: Int = 0

            /**
             * Here keyC and keyB feed the mixed terms of the first and second half-rounds, and
             * keyD and keyA are passed as the last reflected argument.
             */
            private var keyA: Char = '\u5cb0'

            private var keyB: Char = '\uaead'

            private var keyC: Char = '\u9dd8'

            private var keyD: Char = '\u3bcb'

            init {
                initEncodedData()

                keyA = '\u5cb0'

                keyB = '\uaead'

                keyC = '\u9dd8'

                keyD = '\u3bcb'
            }

            /**
             * Sets the table that the name lookups below read, starting from its first byte.
             */
            private fun initEncodedData() {
                encodedData = byteArrayOf()
                seed = 34
            }

            // Decodes a string in two-char blocks; the round function and the cursor
            // advance are resolved reflectively and cached by id.
            private fun decodeText(`$encrypted_to_decode`: String?, `$text_size`: Int, `$callback`: Array<Any?>): Unit {
                val `$temp`: CharArray = `$encrypted_to_decode`!!.toCharArray()

                val cursor: CharCursor = CharCursor()
                val `$decrypted_string`: CharArray = CharArray(`$temp`.size)

                cursor.index = 0
                val cpuTimeTwoChars: CharArray = CharArray(2)

                // The loop mirrors Failure's decodeText. Only the key assignment and the argument
                // expressions for first-time resolution differ.
                while (cursor.index < `$temp`.size) {
                    cpuTimeTwoChars[0] = `$temp`[cursor.index]
                    cpuTimeTwoChars[1] = `$temp`[cursor.index + 1]
                    var value: Int = 58224

                    for (round in 0 until 16) {
                        val high: Char = cpuTimeTwoChars[1]
                        val low: Char = cpuTimeTwoChars[0]
                        val mixedLow: Int = (low.code + value) xor
                            ((low.code shl 4) + (keyC.code.toLong() xor 0xfcc25b32ffb13905UL.toLong()).toInt().toChar().code)
                        val shiftedLow: Int = low.code ushr 5
                        val roundKeyLow: Char = keyD

                        val newHigh: Char = try {
                            val args: Array<Any?> = arrayOfNulls(4)
                            args[3] = roundKeyLow.code
                            args[2] = shiftedLow
                            args[1] = mixedLow
                            args[0] = high.code
                            var method: Any? = ClassResolver.methodCache.get(622510083)
                            if (method == null) {
                                // CPU time and uptime are positive while the process runs, so both
                                // compareTo calls give 1 and the first two arguments come to 44
                                // and 517, as in Failure's version.
                                val elapsedCpuTime: Long = android.os.Process.getElapsedCpuTime()
                                val uptimeMillis: Long = SystemClock.uptimeMillis()
                                val cls: Class<*> = ClassResolver.resolveClass(
                                    45 - elapsedCpuTime.compareTo(0L),
                                    518 - uptimeMillis.compareTo(0L),
                                    KeyEvent.getDeadChar(0, 0).toChar()
                                ) as Class<*>
                                // The first table byte supplies the shift, key seed and size
                                // passed to decodeBytes.
                                val nameByte: Byte = encodedData!![0]
                                val nameHolder: Array<Any?> = arrayOfNulls(1)
                                // This decodeBytes takes shift first and key seed second, the
                                // reverse of Failure's parameter order.
                                decodeBytes(nameByte.toInt(), nameByte.toShort(), nameByte.toInt(), nameHolder)
                                val resolved: Method = cls.getMethod(
                                    nameHolder[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ClassResolver.methodCache.put(622510083, resolved)
                                method = resolved
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }

                        cpuTimeTwoChars[1] = newHigh
                        val currentLow: Char = cpuTimeTwoChars[0]
                        val mixedHigh: Int = (newHigh.code + value) xor
                            ((newHigh.code shl 4) + (keyB.code.toLong() xor 0xfcc25b32ffb13905UL.toLong()).toInt().toChar().code)
                        val shiftedHigh: Int = newHigh.code ushr 5
                        val roundKeyHigh: Char = keyA

                        val newLow: Char = try {
                            val args: Array<Any?> = arrayOfNulls(4)
                            args[3] = roundKeyHigh.code
                            args[2] = shiftedHigh
                            args[1] = mixedHigh
                            args[0] = currentLow.code
                            var method: Any? = ClassResolver.methodCache.get(622510083)
                            if (method == null) {
                                // A fade duration below 65536 shifts to 0, giving 44, and
                                // getDefaultSize(0, 0) is 0, giving 517.
                                val cls: Class<*> = ClassResolver.resolveClass(
                                    44 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                    View.getDefaultSize(0, 0) + 517,
                                    Color.blue(0).toChar()
                                ) as Class<*>
                                val nameByte: Byte = encodedData!![0]
                                val nameHolder: Array<Any?> = arrayOfNulls(1)
                                decodeBytes(nameByte.toInt(), nameByte.toShort(), nameByte.toInt(), nameHolder)
                                val resolved: Method = cls.getMethod(
                                    nameHolder[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ClassResolver.methodCache.put(622510083, resolved)
                                method = resolved
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }

                        cpuTimeTwoChars[0] = newLow
                        value -= 40503
                    }
                    `$decrypted_string`[cursor.index] = cpuTimeTwoChars[0]
                    `$decrypted_string`[cursor.index + 1] = cpuTimeTwoChars[1]

                    try {
                        val args: Array<Any?> = arrayOfNulls(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method: Any? = ClassResolver.methodCache.get(1070087820)
                        if (method == null) {
                            // getMirror('0') returns '0' itself (code 48), so the first argument
                            // is 28. With Color.green(0) and Color.alpha(0) both 0, the triple
                            // matches Failure's: 28, 2852 and 25905.
                            val cls: Class<*> = ClassResolver.resolveClass(
                                AndroidCharacter.getMirror('0').code - 20,
                                2852 - Color.green(0),
                                (Color.alpha(0) + 25905).toChar()
                            ) as Class<*>
                            val nameByte: Byte = encodedData!![0]
                            val nameHolder: Array<Any?> = arrayOfNulls(1)
                            // The second argument is key_seed, so this name starts from a key one
                            // above the round method's name while reading the same offset. A first
                            // byte of 127 wraps to -128 when narrowed.
                            decodeBytes(nameByte.toInt(), (nameByte + 1).toByte().toShort(), nameByte.toInt(), nameHolder)
                            val resolved: Method = cls.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                            ClassResolver.methodCache.put(1070087820, resolved)
                            method = resolved
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }

                `$callback`[0] = String(`$decrypted_string`, 0, `$text_size`)
            }

            /**
             * Mirrors Failure's decodeBytes, except the key rises by each source byte and the
             * output length is 2*text_size + 1.
             */
            private fun decodeBytes(`$shift_index`: Int, `$key_seed`: Short, `$text_size`: Int, `$callback`: Array<Any?>) {
                var `$encryption_index`: Int = `$shift_index` * 4 + 4
                var `$key`: Int = `$key_seed` + 99
                // For text_size n the output holds 2n+1 bytes, and the loop reads 2n table bytes
                // before stopping.
                val lastIndex: Int = `$text_size` * 2
                val source: ByteArray? = encodedData
                val `$text`: ByteArray = ByteArray(lastIndex + 1)
                var `$text_index`: Int
                // With no table, the start offset moves one step and the key gains lastIndex
                // before the first byte is written.
                if (source == null) {
                    `$text_index` = 0
                    `$encryption_index`++
                    `$key` = lastIndex + `$key`
                } else {
                    `$text_index` = 0
                }

                // The order is write, then stop test, then read, as in Failure's loop, so the
                // final byte comes from the key with no further table read.
                while (true) {
                    `$text`[`$text_index`] = `$key`.toByte()
                    if (`$text_index` == lastIndex) {
                        `$callback`[0] = String(`$text`, Charsets.ISO_8859_1)
                        return
                    }
                    val `$text_char`: Byte = source!![`$encryption_index`]
                    `$text_index`++
                    `$encryption_index`++
                    `$key` += `$text_char`
                }
            }
        }
    }
}
