/*
 * Supplies an AppMetadata on demand. invoke delegates to createMetadata, which wraps the
 * ApplicationInfo that ServiceLocator resolves, or otherwise throws a NotImplementedError whose
 * message is assembled at runtime by decodeString. decodeString finds helper methods by
 * reflection, caches them in ReflectionCache.methods under fixed integer keys, and builds text as
 * a running sum of characters read backwards from cipherBytes or keyWords. decodeMethodName builds
 * those reflective method names from nameBytes. All state lives in this singleton's fields, which
 * init sets by calling initNames before initSeeds.
 */
package io.unico.sdk.capture

import android.content.pm.ApplicationInfo
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError
import kotlin.jvm.internal.Lambda

/**
 * Extending Lambda with arity 0 and implementing Function0 lets this single instance be passed
 * wherever a () -> AppMetadata is expected.
 */
internal object AppInfoLambda : Lambda<AppMetadata>(0), Function0<AppMetadata> {

    /**
     * Every seed and table value is XORed with this mask and truncated before use, so the stored
     * numbers differ from the values the arithmetic actually works on.
     */
    private const val XOR_MASK = 0x7b7b95aab8e3683dL

    /**
     * Filled by initNames and read only by decodeMethodName; keySeed's low two bits become
     * nameBase in the byte-helper lookup.
     */
    private var nameBytes: ByteArray? = null
    private var keySeed: Int = 0

    /**
     * Passed as the extra integer argument to the reflective helpers, or XORed with XOR_MASK to
     * offset indexes and lengths.
     */
    private var seedA: Int = 0
    private var seedB: Int = 0
    private var seedC: Int = 0

    /**
     * Selects the decoding path: while cipherBytes is non-null, decodeString reads bytes from it,
     * otherwise it reads keyWords.
     */
    private var cipherBytes: ByteArray? = null
    private var keyWords: ShortArray? = null

    /**
     * Rewritten modulo 128 inside decodeString; they only feed parity checks and each other's
     * updates.
     */
    private var counterA: Int = 0
    private var counterB: Int = 0

    /**
     * Same pattern as the counters, but used by init and invoke.
     */
    private var flagA: Int = 0
    private var flagB: Int = 0

    /**
     * keySeed is set to 0 and then to 13 by initNames, so the value that decodeString reads is 13.
     */
    init {
        keySeed = 0
        initNames()
        counterA = 0
        counterB = 1
        flagA = 0
        flagB = 1
        initSeeds()
        val next = flagB + 39
        flagA = next % 128
        // With flagB set to 1 just above, next is 40, flagA becomes 40, and the even parity skips
        // this branch.
        if (next % 2 != 0) {
            val unreachable = 53 / 0
        }
    }

    /**
     * On the first call, first is 26 and flagA becomes 26, then second is 63, so flagB becomes 63,
     * the branch below is skipped and the metadata is returned.
     */
    override fun invoke(): AppMetadata {
        val unused = 2 % 2
        val first = flagB + 25
        flagA = first % 128
        val parity = first % 2
        val metadata = createMetadata()
        val second = flagA + 37
        flagB = second % 128
        if (second % 2 == 0) {
            throw NullPointerException()
        }
        return metadata
    }

    /**
     * Returns the metadata when an ApplicationInfo is registered; the remaining lines run only
     * when none is, and they always end in a throw.
     */
    fun createMetadata(): AppMetadata {
        val app = ServiceLocator.resolve(ApplicationInfo::class)
        if (app != null) {
            return ApplicationInfoMetadata(app as ApplicationInfo) as AppMetadata
        }
        // The arguments to decodeString come from platform calls with fixed inputs:
        // PointF.length(0, 0) is 0, so prefixKey is 366756405, and TextUtils.indexOf("", '0') is
        // -1, so lengthKey is -44.
        val simpleName = ApplicationInfo::class.simpleName
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val mask = (43 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)).toByte()
        val pointLength = PointF.length(0.0f, 0.0f)
        val prefixKey = 366756405 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
        val start = View.getDefaultSize(0, 0) - 1178434201
        val lengthKey = -45 - TextUtils.indexOf("", '0')
        val shift = TextUtils.indexOf("", "", 0).toShort()
        val message = arrayOfNulls<Any>(1)
        decodeString(mask, prefixKey, start, lengthKey, shift, message)
        // The message is the class's simple name followed by the decoded text, interned.
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    // Decodes an obfuscated string into out[0]
    @JvmStatic
    private fun decodeString(xorMask: Byte, prefixKey: Int, start: Int, lengthKey: Int, shift: Short, out: Array<Any?>) {
        // Builds one string in out[0], reading its length first and then its characters, with the
        // first character supplied by a reflective helper.
        val unused = 2 % 2
        val state = DecodeState()
        val builder = StringBuilder()
        val lengthSeed = seedA
        var length: Int = try {
            val args = arrayOfNulls<Any>(2)
            args[1] = lengthSeed
            args[0] = lengthKey
            // Resolved once and then reused from the cache; the same key is used again for the
            // index lookup below, so both places must resolve an identical two-int method.
            var method = ReflectionCache.methods[-788997336]
            if (method == null) {
                val typeId = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 55
                val typeOffset = TextUtils.indexOf("", "", 0, 0) + 1037
                val minVolume = AudioTrack.getMinVolume()
                val type = ReflectionCache.loadClass(
                    typeId, typeOffset,
                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()
                ) as Class<*>
                val nameBase: Byte = 2
                val nameOffset = (nameBase - 3).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeMethodName(nameBase.toInt(), nameOffset, (nameOffset + 1).toByte(), name)
                method = type.getMethod(name[0] as String, Int::class.java, Int::class.java)
                ReflectionCache.methods.put(-788997336, method)
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            // Rethrowing the cause makes the helper's own exception reach the caller instead of
            // the reflection wrapper.
            throw e.cause ?: e
        }
        // A length of -1 means it must be recomputed from the tables; marker also adds 1 to the
        // start index below.
        val marker = if (length == -1) 1 else 0
        if (marker != 0) {
            val next = counterB + 113
            var counter = next % 128
            counterA = counter
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            // Each byte goes through a one-int reflective helper into a new array; only the local
            // copy changes, and cipherBytes stays as stored.
            var bytes = cipherBytes
            if (bytes != null) {
                counter += 87
                counterB = counter % 128
                val size = bytes.size
                val decoded = ByteArray(size)
                for (k in 0 until size) {
                    val value = bytes[k]
                    val byteValue = try {
                        val args = arrayOf<Any?>(value.toInt())
                        var method = ReflectionCache.methods[1731179746]
                        if (method == null) {
                            val typeId = 28 - View.MeasureSpec.getSize(0)
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val type = ReflectionCache.loadClass(
                                typeId,
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 2688,
                                (android.os.Process.myPid() shr 22).toChar()
                            ) as Class<*>
                            val nameBase = (keySeed and 3).toByte()
                            val nameOffset = (-nameBase).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(nameBase.toInt(), nameOffset, (nameOffset + 1).toByte(), name)
                            method = type.getMethod(name[0] as String, Int::class.java)
                            ReflectionCache.methods.put(1731179746, method)
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[k] = byteValue
                }
                bytes = decoded
            }
            if (bytes != null) {
                val source = cipherBytes
                val indexSeed = seedB
                val index = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = indexSeed
                    args[0] = start
                    var method = ReflectionCache.methods[-788997336]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 55,
                            TextUtils.getOffsetAfter("", 0) + 1037,
                            ExpandableListView.getPackedPositionGroup(0L).toChar()
                        ) as Class<*>
                        val nameBase: Byte = 2
                        val nameOffset = (nameBase - 3).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(nameBase.toInt(), nameOffset, (nameOffset + 1).toByte(), name)
                        method = type.getMethod(name[0] as String, Int::class.java, Int::class.java)
                        ReflectionCache.methods.put(-788997336, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The table byte and seedA, both unmasked, are added and truncated to a byte, so
                // the length falls in -128..127.
                length = ((source!![index].toLong() xor XOR_MASK).toInt().toByte() +
                        (seedA.toLong() xor XOR_MASK).toInt()).toByte().toInt()
            } else {
                // keyWords path: same sum but truncated to a short.
                length = ((keyWords!![start + (seedB.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK).toInt().toShort() +
                        (seedA.toLong() xor XOR_MASK).toInt()).toShort().toInt()
            }
        }
        // A length of zero or less appends nothing, so out[0] receives an empty string.
        if (length > 0) {
            // The index starts at the far end of the run and is decremented on each read, so
            // characters come from the table in reverse order.
            state.index = start + length - 2 + (seedB.toLong() xor XOR_MASK).toInt() + marker
            val appendSeed = seedC
            // The four-argument helper receives the shared state, prefixKey, seedC and the
            // builder; its result is used as the builder, and state.current after the call becomes
            // the first character.
            val appended = try {
                val args = arrayOfNulls<Any>(4)
                args[3] = builder
                args[2] = appendSeed
                args[1] = prefixKey
                args[0] = state
                var method = ReflectionCache.methods[-1387297828]
                if (method == null) {
                    val typeId = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 28
                    val minVolume = AudioTrack.getMinVolume()
                    val type = ReflectionCache.loadClass(
                        typeId,
                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 3029,
                        (32616 - KeyEvent.normalizeMetaState(0)).toChar()
                    ) as Class<*>
                    val nameBase: Byte = 0
                    val nameOffset = (nameBase - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(nameBase.toInt(), nameOffset, (nameOffset + 1).toByte(), name)
                    method = type.getMethod(name[0] as String, Any::class.java, Int::class.java, Int::class.java, Any::class.java)
                    ReflectionCache.methods.put(-1387297828, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (appended as StringBuilder).append(state.current)
            state.previous = state.current
            // This unmasked copy only decides whether useBytes is set; the loop below reads
            // cipherBytes directly.
            var bytes = cipherBytes
            if (bytes != null) {
                val next = counterA + 53
                counterB = next % 128
                val size = bytes.size
                val decoded = ByteArray(size)
                for (k in 0 until size) {
                    decoded[k] = (bytes[k].toLong() xor XOR_MASK).toInt().toByte()
                }
                bytes = decoded
            }
            val useBytes = if (bytes != null) 1 else 0
            // Position starts at 1 because the first character is already appended, so the loop
            // adds length - 1 more.
            state.position = 1
            while (state.position < length) {
                if (useBytes != 0) {
                    val value = (cipherBytes!![state.index--].toLong() xor XOR_MASK).toInt().toByte()
                    // Each character is the previous code plus the truncated (value + shift) XOR
                    // xorMask; for example, a previous code of 65 and a term of 2 give 67.
                    state.current = (state.previous.code + ((value + shift).toByte().toInt() xor xorMask.toInt())).toChar()
                } else {
                    val value = (keyWords!![state.index--].toLong() xor XOR_MASK).toInt().toShort()
                    state.current = (state.previous.code + ((value + shift).toShort().toInt() xor xorMask.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.position++
            }
        }
        out[0] = builder.toString()
    }

    @JvmStatic
    private fun initSeeds() {
        // Runs after initNames in init; the empty cipherBytes array still counts as non-null, so
        // decodeString takes the byte path.
        seedC = 1388369366
        seedA = -1193056139
        seedB = -19000606
        cipherBytes = byteArrayOf()
    }

    // Builds a reflective method name into out[0]
    @JvmStatic
    private fun decodeMethodName(base: Int, offset: Byte, count: Byte, out: Array<Any?>) {
        // Every call site passes count = offset + 1 with offset = -1, so size is 1 and the loop
        // writes a single byte and returns before it reads the table.
        var position = offset + 4
        var value = base + 103
        val table = nameBytes
        val size = 1 - count * 4
        val result = ByteArray(size)
        var written = 0
        if (table == null) {
            // With no table, the first byte comes from size and position instead of base.
            value = size + position
        }
        while (true) {
            position++
            val next = written + 1
            result[written] = value.toByte()
            if (next == size) {
                // Each byte is masked with 0xff and widened to a char, so values map one-to-one
                // onto code points 0..255.
                out[0] = String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
                return
            }
            value += table!![position]
            written = next
        }
    }

    @JvmStatic
    private fun initNames() {
        // Sets keySeed to 13, so keySeed and 3 yields nameBase 1 in decodeString.
        nameBytes = byteArrayOf()
        keySeed = 13
    }
}
