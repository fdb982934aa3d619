/*
 * Supplies a HavenService by fetching an SdkConfiguration and a LanleRex_2 from ServiceLocator and
 * wrapping them in HavenServiceImpl. If either is missing, it throws NotImplementedError, whose
 * message is the class's simple name plus a suffix built by decryptString. decryptString calls
 * reflectively loaded static methods, cached in ReflectionCache.methods under integer keys, to get
 * a character count and the first character. It then derives each later character from the
 * previous one and an entry read backwards from keyTable or shortKeys. init fills the tables and
 * offsets, and the counters change on every call; this state lives in a singleton object, so all
 * callers share it.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import br.com.brilerel.haven.LanleRex_2
import java.lang.reflect.Method

/**
 * Implements the function type () -> HavenService, so the object can be passed anywhere a
 * no-argument factory is expected.
 */
internal object DrawableProvider : () -> HavenService {

    /**
     * Read only by decryptString, and only when keyTable is null; its index and entries are XORed
     * with XOR_KEY first.
     */
    private var shortKeys: ShortArray? = null
    private var keyOffsetB: Int = 0
    private var keyOffset: Int = 0
    private var keyMaskA: Int = 0
    /**
     * Every table entry and offset is XORed with this Long and then narrowed to Int, Short or
     * Byte, so only its low bits affect results.
     */
    private const val XOR_KEY = 0x7b7b95aab8e3683dL
    /**
     * Each update of these four counters reduces it modulo 128, so they stay in 0..127.
     */
    private var stateCounterA = 0
    private var stateIndexA = 0
    private var stateCounterB = 1
    private var stateIndexB = 1
    /**
     * Non-null after init0, so decodeMethodName takes its non-null branch.
     */
    private var keyBytes: ByteArray? = null
    private var keyLength = 0
    private var keyTable: ByteArray? = null

    /**
     * init0 and setKeys must run before create or decryptString reads keyBytes, keyTable or the
     * offsets; the object initializer guarantees this ordering.
     */
    init {
        init0()
        stateCounterA = 0
        stateCounterB = 1
        stateIndexA = 0
        stateIndexB = 1

        setKeys()

        // With stateIndexB = 1, state is 80, so stateIndexA becomes 80 and the odd branch is
        // skipped.
        val state = stateIndexB + 79
        stateIndexA = state % 128
        if (state % 2 != 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val unused = 67 / 0
        }
    }

    /**
     * First call: 1 + 103 = 104 is even, so create runs once. Then 80 + 53 = 133 sets stateIndexB
     * to 5, and the even branch is skipped. Exceptions from create propagate unchanged.
     */
    override fun invoke(): HavenService {
        val state = stateIndexB + 103
        stateIndexA = state % 128
        if (state % 2 != 0) {
            create()
            throw NullPointerException()
        }
        val service = create()
        val next = stateIndexA + 53
        stateIndexB = next % 128
        if (next % 2 == 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val unused = 80 / 0
        }
        return service
    }

    /**
     * The configuration is looked up first; when it is absent, the LanleRex_2 lookup never happens
     * and the second error message is built instead.
     */
    fun create(): HavenService {
        val current = ServiceLocator.get(SdkConfiguration::class)
        if (current != null) {
            val configuration = current as SdkConfiguration
            val lanleRex = ServiceLocator.get(LanleRex_2::class)
            if (lanleRex != null) {
                return HavenServiceImpl(configuration, lanleRex as LanleRex_2)
            }
            // Each platform call here gets constant inputs. For example, View.getDefaultSize(0, 0)
            // gives 0, so byteMask is -97, and complexToFloat(0) is 0, so charSeed is 1629728134.
            val simpleName = LanleRex_2::class.simpleName
            val byteMask = (-97 - View.getDefaultSize(0, 0)).toByte()
            val complexToFloat = TypedValue.complexToFloat(0)
            val charSeed = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 1629728134
            val baseOffset = 715300796 - Color.argb(0, 0, 0, 0)
            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
            val lengthKey = (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) - 14
            val shortMask = (TextUtils.getOffsetBefore("", 0) + 64).toShort()
            val decoded = arrayOfNulls<Any>(1)
            decryptString(byteMask, charSeed, baseOffset, lengthKey, shortMask, decoded)
            throw NotImplementedError(simpleName + (decoded[0] as String).intern())
        }
        // This path also yields byteMask -97 and charSeed 1629728134, because
        // TextUtils.lastIndexOf("", '0') returns -1.
        val simpleName = SdkConfiguration::class.simpleName
        val byteMask = (View.getDefaultSize(0, 0) - 97).toByte()
        val charSeed = 1629728133 - TextUtils.lastIndexOf("", '0')
        val baseOffset = 715300795 - KeyEvent.getModifierMetaStateMask().toByte()
        val minVolume = AudioTrack.getMinVolume()
        val lengthKey = -13 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        val shortMask = ((ViewConfiguration.getTouchSlop() shr 8) + 64).toShort()
        val decoded = arrayOfNulls<Any>(1)
        decryptString(byteMask, charSeed, baseOffset, lengthKey, shortMask, decoded)
        throw NotImplementedError(simpleName + (decoded[0] as String).intern())
    }

    /**
     * keyTable is set non-null here, so decryptString reads keyTable rather than shortKeys.
     */
    private fun setKeys() {
        keyMaskA = 641677991
        keyOffset = -1193056236
        keyOffsetB = 1841170599
        keyTable = ByteArray(0)
    }

    // Monta o nome de um método a partir de keyBytes
    @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    private fun decodeMethodName(seed: Short, lengthParam: Int, startIndex: Int, result: Array<Any?>) {
        // The array length is 1 - 4 * lengthParam, and the loop stops once pos reaches -4 *
        // lengthParam. Every caller passes 0, so a single byte equal to seed + 103 is stored and
        // keyBytes is never read.
        var value = seed + 103
        val scaled = lengthParam * 4
        val table = keyBytes
        var index = startIndex + 4
        val bytes = ByteArray(1 - scaled)
        val last = 0 - scaled
        var pos: Int
        if (table == null) {
            value = last + index
            pos = 0
        } else {
            pos = 0
        }
        while (true) {
            index++
            bytes[pos] = value.toByte()
            val next = pos + 1
            if (pos == last) {
                // The deprecated String(bytes, hibyte) constructor with hibyte 0 maps each byte b
                // to the char (b and 0xff).
                result[0] = java.lang.String(bytes, 0).toString()
                return
            }
            value += table!![index]
            pos = next
        }
    }

    /**
     * keyBytes is given a non-null value here, which decodeMethodName relies on.
     */
    private fun init0() {
        keyBytes = ByteArray(0)
        keyLength = 184
    }

    private fun decryptString(
            byteMask: Byte,
            charSeed: Int,
            baseOffset: Int,
            lengthKey: Int,
            shortMask: Short,
            result: Array<Any?>
    ) {
        // Carries index, current, previous and count between this loop and the reflective method,
        // which receives it as its first argument.
        val posCtx = DecodeState()

        // Cria o builder que construirá a string final char a char.
        val builder = StringBuilder()

        // This snapshot of keyOffset is passed as the second argument of the count method.
        val offset = keyOffset

        // Quantidade de caracteres, obtida por um método carregado via reflexão e guardado em cache.
        var decodedOffset: Int = try {
            val args = arrayOfNulls<Any>(2)
            args[1] = offset
            args[0] = lengthKey
            // Key -788997336 is also used at the second lookup below, so whichever lookup runs
            // first fills the cache for the other.
            var method = ReflectionCache.methods[-788997336]
            if (method == null) {
                val cls = ReflectionCache.loadClass(
                        Color.green(0) + 55,
                        TextUtils.indexOf("", '0', 0, 0) + 1038,
                        (-1 - TextUtils.indexOf("", '0')).toChar()
                ) as Class<*>
                val nameSeed: Byte = 2
                val nameLength = (nameSeed - 2).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeMethodName(nameSeed.toShort(), nameLength.toInt(), (nameLength - 1).toByte().toInt(), name)
                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                ReflectionCache.methods[-788997336] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            // Rethrows the wrapped cause, so callers see the target method's own exception rather
            // than InvocationTargetException.
            throw e.cause ?: e
        }

        // Retorno -1 indica que o tamanho deve ser lido das tabelas de chaves.
        val isSpecialCase = decodedOffset == -1
        if (isSpecialCase) {
            // This special-case path updates only stateCounterB; later steps read that value.
            val counter = stateCounterA + 87
            stateCounterB = counter % 128
            var tbl = keyTable
            // The converted copy replaces only the local tbl, and the keyTable field is left
            // unchanged for the reads below.
            if (tbl != null) {
                val length = tbl.size
                val copy = ByteArray(length)
                for (i in 0 until length) {
                    val source = tbl[i]
                    val value: Byte = try {
                        val args = arrayOf<Any?>(source.toInt())
                        var method = ReflectionCache.methods[1731179746]
                        if (method == null) {
                            val first = TextUtils.indexOf("", "", 0, 0) + 28
                            val second = 2687 - ImageFormat.getBitsPerPixel(0)
                            val maxVolume = AudioTrack.getMaxVolume()
                            val cls = ReflectionCache.loadClass(
                                    first,
                                    second,
                                    ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar()
                            ) as Class<*>
                            val nameSeed: Byte = 1
                            val nameLength = (nameSeed - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(nameSeed.toShort(), nameLength.toInt(), (nameLength - 1).toByte().toInt(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods[1731179746] = method
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    copy[i] = value
                }
                tbl = copy
            }
            // tbl is non-null exactly when keyTable is, which selects the byte table over
            // shortKeys.
            if (tbl != null) {
                val table = keyTable
                val offsetB = keyOffsetB
                val index: Int = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = offsetB
                    args[0] = baseOffset
                    var method = ReflectionCache.methods[-788997336]
                    if (method == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val cls = ReflectionCache.loadClass(
                                (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 55,
                                1037 - TextUtils.indexOf("", ""),
                                (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                        ) as Class<*>
                        val nameSeed: Byte = 2
                        val nameLength = (nameSeed - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(nameSeed.toShort(), nameLength.toInt(), (nameLength - 1).toByte().toInt(), name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.methods[-788997336] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The count is narrowed to a Byte, so it falls in -128..127. A value of zero or
                // below skips decoding altogether.
                decodedOffset = ((table!![index].toLong() xor XOR_KEY).toInt().toByte()
                        + (keyOffset.toLong() xor XOR_KEY).toInt()).toByte().toInt()
            } else {
                // Same derivation as above, but it reads shortKeys and narrows to Short.
                decodedOffset = ((shortKeys!![baseOffset + (keyOffsetB.toLong() xor XOR_KEY).toInt()].toLong()
                        xor XOR_KEY).toInt().toShort()
                        + (keyOffset.toLong() xor XOR_KEY).toInt()).toShort().toInt()
            }
        }

        // A count of zero or less leaves builder empty, so result receives "".
        if (decodedOffset > 0) {
            // In the special case extra is 1, so reading starts one entry further back.
            val startPos = baseOffset + decodedOffset - 2 + (keyOffsetB.toLong() xor XOR_KEY).toInt()
            val extra: Int
            if (isSpecialCase) {
                val counter = stateCounterB + 123
                stateCounterA = counter % 128
                extra = 1
            } else {
                extra = 0
            }
            // Posição inicial para ler as tabelas de trás para frente.
            posCtx.index = startPos + extra

            // keyMaskA becomes the third argument of the first-character method.
            val loaded = keyMaskA

            // Grava o primeiro caractere no builder por meio de outro método obtido via reflexão.
            val appended: Any? = try {
                val args = arrayOfNulls<Any>(4)
                args[3] = builder
                args[2] = loaded
                args[1] = charSeed
                args[0] = posCtx
                // The method takes (Object, int, int, Object) and is cached under its own key.
                var method = ReflectionCache.methods[-1387297828]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                            TextUtils.getOffsetAfter("", 0) + 28,
                            3029 - View.resolveSizeAndState(0, 0, 0),
                            (32616 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()
                    ) as Class<*>
                    val nameSeed: Byte = 0
                    val nameLength = nameSeed
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(nameSeed.toShort(), nameLength.toInt(), (nameLength - 1).toByte().toInt(), name)
                    method = cls.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                    )
                    ReflectionCache.methods[-1387297828] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (appended as StringBuilder).append(posCtx.current)
            // Each next character is built by adding to this code, which chains every character to
            // the one before it.
            posCtx.previous = posCtx.current.code

            // When counter is odd, copying starts at 1 and copy[0] stays 0. The copy is used only
            // to decide usedTable; the loop reads keyTable directly.
            var tbl = keyTable
            if (tbl != null) {
                val counter = stateCounterB + 7
                stateCounterA = counter % 128
                val length: Int
                val copy: ByteArray
                var i: Int
                if (counter % 2 != 0) {
                    length = tbl.size
                    copy = ByteArray(length)
                    i = 1
                } else {
                    length = tbl.size
                    copy = ByteArray(length)
                    i = 0
                }
                while (i < length) {
                    copy[i] = (tbl[i].toLong() xor XOR_KEY).toInt().toByte()
                    i++
                }
                tbl = copy
            }

            val usedTable = tbl != null

            // Starts at 1 because the first character has already been appended.
            posCtx.count = 1

            while (posCtx.count < decodedOffset) {
                val counter = stateCounterB + 15
                stateCounterA = counter % 128
                if (counter % 2 != 0) {
                    throw NullPointerException()
                }

                if (usedTable) {
                    // index-- reads the tables backwards. Example: with b1 = 10, shortMask 64 and
                    // byteMask -97, 74 xor -97 is -43, so a previous code of 100 gives code 57.
                    val b1 = (keyTable!![posCtx.index--].toLong() xor XOR_KEY).toInt().toByte()

                    posCtx.current = (
                            posCtx.previous + ((b1 + shortMask).toByte().toInt()
                            xor byteMask.toInt())
                            ).toChar()
                } else {
                    // Same step using 16-bit entries, narrowed to Short before the XOR.
                    val s1 = (shortKeys!![posCtx.index--].toLong() xor XOR_KEY).toInt().toShort()

                    posCtx.current = (
                            posCtx.previous + ((s1 + shortMask).toShort().toInt()
                            xor byteMask.toInt())
                            ).toChar()
                }

                builder.append(posCtx.current)

                posCtx.previous = posCtx.current.code

                posCtx.count++
            }
        }
        // The string goes into slot 0 of the caller's array.
        result[0] = builder.toString()
    }
}
