/*
 * Registers four factories with ServiceLocator and defines the one that builds BreakStrategy.
 * inject binds Friction, BreakStrategy, ImageBitmap and FallbackLineSpacing to function objects,
 * and the BreakStrategy factory keeps a reference to this module so create can read its Context.
 * Dependencies are looked up when a factory's create runs, not when it is registered:
 * BreakStrategy needs Friction, ImageBitmap needs BreakStrategy, and FallbackLineSpacing needs
 * ImageBitmap. When a lookup yields null, create throws NotImplementedError whose message is the
 * dependency name plus text from decryptString, whose reflected helpers are cached in
 * ClassResolver.methods.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * The Context is private to this class and reaches BreakStrategy only through BreakStrategyLambda,
 * which reads it each time create runs.
 */
class CaptureModule(private val context: Context) : Filters {
    override fun inject() {
        // BitmapLambda and LineSpacingLambda are objects, so every registration shares them, while
        // each inject call makes a new BreakStrategyLambda bound to this module.
        ServiceLocator.register(Friction::class, FrictionLambda)
        ServiceLocator.register(BreakStrategy::class, BreakStrategyLambda(this))
        ServiceLocator.register(ImageBitmap::class, BitmapLambda)
        ServiceLocator.register(FallbackLineSpacing::class, LineSpacingLambda)
    }

    /**
     * Function object producing BreakStrategy; module is kept to reach the private context.
     */
    private class BreakStrategyLambda(private val module: CaptureModule) : () -> BreakStrategy {
        override fun invoke(): BreakStrategy {
            val check = 2 % 2
            // callCounterA is never written in this companion, so entry is 73 and exit is 49, and
            // callCounterB ends each call at 49.
            val entry = callCounterA + 73
            callCounterB = entry % 128
            val entryParity = entry % 2
            val strategy = create()
            val exit = callCounterA + 49
            callCounterB = exit % 128
            val exitParity = exit % 2
            return strategy
        }

        fun create(): BreakStrategy {
            // Read from the module on every call, so it is always the Context the module was built
            // with.
            val context = module.context
            val instance = ServiceLocator.resolve(Friction::class)
            if (instance != null) {
                // A resolved Friction is cast and paired with the Context in ScrollBarStyleHolder.
                return ScrollBarStyleHolder(context, instance as Friction)
            }
            val simpleName = Friction::class.simpleName
            // Color.argb(0, 0, 0, 0) is 0, so the offset passed to decryptString is 127; the byte
            // path adds it to each byte before the table lookup.
            val offset = Color.argb(0, 0, 0, 0) + 127
            val out = arrayOfNulls<Any>(1)
            // codes and chars are null, so only the byte path of decryptString can serve this
            // call, and decodeFromBytes selects that path first.
            decryptString(null, offset, null, "", out)
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }

        /**
         * State shared by all BreakStrategyLambda instances: the member-name source, flags that
         * choose the decode path, the char table and its seed.
         */
        companion object {
            private var decoderBytes: ByteArray? = null
            private var decoderOffset = 0
            private var cursorA = 0
            private var cursorB = 1
            private var callCounterA = 0
            private var callCounterB = 1
            /**
             * decodeFromBytes is checked before decodeFromChars, so the chars path runs only when
             * the byte flag is false, and the codes path only when both are false.
             */
            private var decodeFromChars = true
            private var decodeFromBytes = true
            private var charTable: CharArray? = charArrayOf()
            /**
             * tableSeed is not used directly; a reflected int function turns it into the key that
             * is applied to each table char.
             */
            private var tableSeed = 224900977

            init {
                initDecoder()
            }

            private fun initDecoder() {
                decoderBytes = byteArrayOf()
                decoderOffset = 227
            }

            // Decodes an obfuscated string into out[0] using a reflectively resolved key.
            private fun decryptString(
                codes: IntArray?,
                offset: Int,
                chars: String?,
                text: String?,
                out: Array<Any?>
            ) {
                val check = 2 % 2
                // cursorA is never written in this companion, so entry is 97, which is odd; the
                // throw is skipped, and cursorB becomes 97.
                val entry = cursorA + 97
                cursorB = entry % 128
                if (entry % 2 == 0) {
                    throw NullPointerException()
                }
                val bytes = text?.toByteArray(charset(""))
                val charArray: CharArray?
                if (chars != null) {
                    val step = cursorA + 39
                    cursorB = step % 128
                    if (step % 2 == 0) {
                        chars.toCharArray()
                        throw NullPointerException()
                    }
                    charArray = chars.toCharArray()
                } else {
                    charArray = null
                }
                // holder carries index and size; the byte and char loops never increment
                // holder.index themselves but pass holder to a reflected helper on every pass.
                val holder = IntHolder()
                // Each char of charTable goes through a reflected Int-to-Char function into a new
                // array; the mapped copy is the lookup table for every path, and charTable itself
                // is left unchanged.
                var table = charTable
                if (table != null) {
                    val length = table.size
                    val mapped = CharArray(length)
                    for (index in 0 until length) {
                        val step = cursorA + 33
                        cursorB = step % 128
                        val parity = step % 2
                        val c = table[index]
                        val value = try {
                            val args = arrayOf<Any?>(c.code)
                            var method = ClassResolver.methods[1989253885]
                            if (method == null) {
                                // The class-loading arguments come from platform calls instead of
                                // literals; the Method is fetched once and cached under
                                // 1989253885.
                                val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                                val nameLength = packed.compareTo(0L) + 28
                                val nameOffset = 2440 - TextUtils.getTrimmedLength("")
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val cls = ClassResolver.loadClass(
                                    nameLength,
                                    nameOffset,
                                    (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
                                ) as Class<*>
                                val first: Byte = 0
                                val second = (first + 2).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decryptBytes(first.toInt(), second.toInt(), (second - 3).toByte().toInt(), name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                ClassResolver.methods[1989253885] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[index] = value
                    }
                    table = mapped
                }
                val seed = tableSeed
                // key is subtracted from the looked-up table char in most branches and multiplied
                // into it in the even-step char branch, giving each output char.
                val key = try {
                    val args = arrayOf<Any?>(seed)
                    var method = ClassResolver.methods[2121126195]
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val cls = ClassResolver.loadClass(
                            59 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                            1722 - Color.red(0),
                            (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decryptBytes(first.toInt(), second.toInt(), (-second).toByte().toInt(), name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ClassResolver.methods[2121126195] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Byte path: bytes are read from the end, so output index i takes bytes[size - 1 -
                // i], and that byte plus offset indexes the table. For example, with size 3 and i
                // 0 it reads bytes[2], and a byte of 1 with offset 127 selects table slot 128.
                if (decodeFromBytes) {
                    holder.size = bytes!!.size
                    val result = CharArray(holder.size)
                    holder.index = 0
                    while (holder.index < holder.size) {
                        result[holder.index] =
                            (table!![bytes[holder.size - 1 - holder.index] + offset].code - key).toChar()
                        try {
                            // The holder is passed as both arguments to a two-Object helper cached
                            // under -511316555; all three loop call sites use the same key and
                            // signature.
                            val args = arrayOf<Any?>(holder, holder)
                            var method = ClassResolver.methods[-511316555]
                            if (method == null) {
                                val cls = ClassResolver.loadClass(
                                    KeyEvent.keyCodeFromString("") + 34,
                                    ImageFormat.getBitsPerPixel(0) + 2819,
                                    TextUtils.getOffsetAfter("", 0).toChar()
                                ) as Class<*>
                                val first: Byte = 0
                                val second = first
                                val name = arrayOfNulls<Any>(1)
                                decryptBytes(first.toInt(), second.toInt(), (second - 1).toByte().toInt(), name)
                                method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                ClassResolver.methods[-511316555] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    out[0] = String(result)
                    return
                }
                // Char path: cursorA stays 0, so step is 41, which is odd, and every pass takes
                // the else branch; that branch reads chars from the end like the byte path but
                // subtracts offset from the char code before the lookup.
                if (decodeFromChars) {
                    holder.size = charArray!!.size
                    val result = CharArray(holder.size)
                    holder.index = 0
                    while (holder.index < holder.size) {
                        val step = cursorA + 41
                        cursorB = step % 128
                        if (step % 2 == 0) {
                            result[holder.index] =
                                (table!![charArray[holder.size % 1 / holder.index].code + offset].code * key).toChar()
                            try {
                                val args = arrayOf<Any?>(holder, holder)
                                var method = ClassResolver.methods[-511316555]
                                if (method == null) {
                                    val nameLength = 34 - TextUtils.indexOf("", "")
                                    val nameOffset = TextUtils.getOffsetBefore("", 0) + 2818
                                    val uptime = SystemClock.uptimeMillis()
                                    val cls = ClassResolver.loadClass(
                                        nameLength,
                                        nameOffset,
                                        (1 - uptime.compareTo(0L)).toChar()
                                    ) as Class<*>
                                    val first: Byte = 0
                                    val second = first
                                    val name = arrayOfNulls<Any>(1)
                                    decryptBytes(first.toInt(), second.toInt(), (second - 1).toByte().toInt(), name)
                                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                    ClassResolver.methods[-511316555] = method
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        } else {
                            result[holder.index] =
                                (table!![charArray[holder.size - 1 - holder.index].code - offset].code - key).toChar()
                            try {
                                val args = arrayOf<Any?>(holder, holder)
                                var method = ClassResolver.methods[-511316555]
                                if (method == null) {
                                    val nameLength = TextUtils.getCapsMode("", 0, 0) + 34
                                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                    val cls = ClassResolver.loadClass(
                                        nameLength,
                                        2818 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                        (ViewConfiguration.getTouchSlop() shr 8).toChar()
                                    ) as Class<*>
                                    val first: Byte = 0
                                    val second = first
                                    val name = arrayOfNulls<Any>(1)
                                    decryptBytes(first.toInt(), second.toInt(), (second - 1).toByte().toInt(), name)
                                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                    ClassResolver.methods[-511316555] = method
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        val next = cursorA + 45
                        cursorB = next % 128
                        val nextParity = next % 2
                    }
                    out[0] = String(result)
                    return
                }
                // Codes path: the same reversed lookup over the int array with offset subtracted;
                // the loop advances holder.index itself through position.
                var position = 0
                holder.size = codes!!.size
                val result = CharArray(holder.size)
                while (true) {
                    holder.index = position
                    if (holder.index >= holder.size) {
                        break
                    }
                    result[holder.index] =
                        (table!![codes[holder.size - 1 - holder.index] - offset].code - key).toChar()
                    position = holder.index + 1
                }
                val decoded = String(result)
                val exit = cursorA + 29
                cursorB = exit % 128
                val exitParity = exit % 2
                out[0] = decoded
            }

            // Decodes a reflected member name into out[0].
            private fun decryptBytes(count: Int, base: Int, start: Int, out: Array<Any?>) {
                var position = start + 4
                val source = decoderBytes
                val last = count * 3
                var value = 111 - base
                val result = ByteArray(last + 1)
                var index = -1
                if (source == null) {
                    // Without a source array, the first value becomes start + 4 + count * 3
                    // instead of 111 - base.
                    value = position + last
                }
                while (true) {
                    index++
                    result[index] = value.toByte()
                    if (index == last) {
                        out[0] = String(result, Charsets.ISO_8859_1)
                        return
                    }
                    position++
                    value += source!![position]
                }
            }
        }
    }
}
