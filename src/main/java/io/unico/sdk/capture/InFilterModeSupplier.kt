/*
 * Supplies a FilterMode built around the FilterTarget that Scheduler.get() yields, and throws
 * NotImplementedError with a decoded message when it yields null. invoke() advances the parity
 * counters and delegates to init(), which either wraps the target or builds the message with
 * decodeString(). decodeString() turns a run of keyTable characters into text through three
 * methods resolved by reflection and cached in ReflectionCache.methods, and decodeBytes() builds
 * the names of two of those methods. The init block sets stringKey and encodedData, then the
 * counters, then keyTable and seedKey, before invoke() can run.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * As a () -> FilterMode it can be passed wherever a supplier of FilterMode is expected, and
 * calling it runs invoke().
 */
internal object InFilterModeSupplier : () -> FilterMode {

    /**
     * Four counters, each kept in 0..127 by % 128; C and D are written by invoke() and the init
     * block, A and B by decodeString(), and their parity picks branches.
     */
    private var stateCounterA: Int = 0
    private var stateCounterB: Int = 0
    private var stateCounterC: Int = 0
    private var stateCounterD: Int = 0

    /**
     * Passed unchanged to the mixing method for every character decodeString() produces.
     */
    private var seedKey: Long = 0
    /**
     * Source characters that decodeString() reads at positions derived from its offset argument;
     * set by initTables().
     */
    private var keyTable: CharArray = charArrayOf()

    /**
     * Its low two bits (stringKey and 3) set key1 for the name of the mixing method.
     */
    private var stringKey: Int = 0
    /**
     * Bytes subtracted from the running value in decodeBytes() when a name is longer than one
     * byte.
     */
    private var encodedData: ByteArray? = null

    init {
        // Initialize encoded string data
        stringKey = 0
        // stringKey is cleared here and then set by initEncodedData(), so the value that call
        // leaves is the one decodeBytes() sees.
        initEncodedData()

        // Reset state
        stateCounterA = 0
        stateCounterB = 1
        stateCounterC = 0
        stateCounterD = 1

        // Initialize resolution keys
        initTables()

        // With stateCounterC at 0 this sets stateCounterD to 71, the odd value the first invoke()
        // reads.
        val next = stateCounterC + 71
        stateCounterD = next % 128
    }

    /**
     * From the starting value, first is 71 + 63 = 134, so stateCounterC becomes 6 and, 134 being
     * even, no exception is thrown; second is 6 + 25 = 31, odd, so stateCounterD becomes 31 and
     * the mode is returned. An odd stateCounterD always gives an even first and hence an odd
     * second, so the parity carries into the next call.
     */
    override fun invoke(): FilterMode {
        val first = stateCounterD + 63
        stateCounterC = first % 128
        if (first % 2 != 0) {
            init()
            throw NullPointerException()
        }
        val mode = init()
        val second = stateCounterC + 25
        stateCounterD = second % 128
        if (second % 2 == 0) {
            throw NullPointerException()
        }
        return mode
    }

    /**
     * Returns a FilterMode around the FilterTarget from Scheduler.get(); on null it does not
     * return but throws NotImplementedError whose message is the FilterTarget simple name followed
     * by the text decodeString() writes into out[0].
     */
    fun init(): FilterMode {
        val serviceInstance = Scheduler.get(FilterTarget::class)
        if (serviceInstance != null) {
            return FilterMode(serviceInstance as FilterTarget)
        }
        val simpleName = FilterTarget::class.simpleName
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        // Each decode argument is a constant shifted by the sign (-1, 0 or 1) of a platform
        // result: key by the converted degrees, offset by getOffsetBefore, length by
        // elapsedRealtime.
        val key = (26733 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar()
        val offset = TextUtils.getOffsetBefore("", 0) + 115
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val length = (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 27
        val out = arrayOfNulls<Any>(1)
        decodeString(key, offset, length, out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    // Decodes `length` characters of the key table starting at `offset` into out[0],
    // using methods that are resolved reflectively and cached.
    private fun decodeString(
        key: Char,
        offset: Int,
        length: Int,
        out: Array<Any?>,
    ) {
        // level carries the index shared with the reflectively invoked advance method; the first
        // loop fills decodedChars with raw Long values and the second narrows them, so length
        // sizes both arrays.
        val level = DecodeState()
        val decodedChars = LongArray(length)
        level.index = 0
        val entry = stateCounterA + 13
        stateCounterB = entry % 128

        while (level.index < length) {
            val branch = stateCounterA + 27
            stateCounterB = branch % 128
            // Both branches run the same three reflective steps and differ in the keyTable
            // position read (offset ushr index here, offset + index below) and in the constant
            // expressions used to load classes on a cache miss. stateCounterA is not written
            // inside this loop, so one call takes the same branch for every character.
            if (branch % 2 == 0) {
                val position = level.index
                val tableChar = keyTable[offset ushr level.index]
                val charValue = try {
                    // Each method is looked up in ReflectionCache.methods under a fixed integer id
                    // and loaded only on a miss; both branches use the same ids, so whichever runs
                    // first fills the cache for the other.
                    var method = ReflectionCache.methods.get(1526814333)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            51 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            -16776349 - Color.rgb(0, 0, 0),
                            (30725 - TextUtils.getOffsetBefore("", 0)).toChar(),
                        ) as Class<*>
                        val baseKey: Byte = 0
                        val mixByte: Byte = baseKey
                        val name = arrayOfNulls<Any>(1)
                        // Every decodeBytes() call in this file passes key3 of 0, which yields a
                        // one-byte name; here key1 is 0.
                        decodeBytes(baseKey.toInt(), mixByte, mixByte.toInt(), name)
                        method = type.getMethod(name[0] as String, Int::class.java)
                        ReflectionCache.methods.put(1526814333, method)
                    }
                    (method as Method).invoke(null, tableChar.code) as Long
                } catch (e: Throwable) {
                    // Unwrapping the cause rethrows the exception raised inside the invoked method
                    // instead of the reflection wrapper; a Throwable with no cause is rethrown as
                    // is.
                    throw e.cause ?: e
                }
                val index = level.index.toLong()
                val seed = seedKey
                val mixed = try {
                    var method = ReflectionCache.methods.get(790308448)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            Drawable.resolveOpacity(0, 0) + 47,
                            645 - TextUtils.indexOf("", "", 0, 0),
                            View.combineMeasuredStates(0, 0).toChar(),
                        ) as Class<*>
                        // stringKey is 173 after initialization and 173 and 3 is 1, so mixByte is
                        // 0 and this name differs from the first only through key1.
                        val baseKey = (stringKey and 3).toByte()
                        val mixByte = (baseKey - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(baseKey.toInt(), mixByte, mixByte.toInt(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Long::class.java,
                            Long::class.java,
                            Long::class.java,
                            Int::class.java,
                        )
                        ReflectionCache.methods.put(790308448, method)
                    }
                    (method as Method).invoke(null, charValue, index, seed, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // position was captured before the advance call, so a moved index cannot change
                // where this result lands.
                decodedChars[position] = mixed
                // Nothing else in the loop body changes level.index, so progress through the loop
                // depends on this call, which receives level as both arguments.
                try {
                    var method = ReflectionCache.methods.get(-1779552714)
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            55 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            (Process.myTid() shr 22) + 52,
                            (-16760319 - Color.rgb(0, 0, 0)).toChar(),
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(-1779552714, method)
                    }
                    (method as Method).invoke(null, level, level)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                val position = level.index
                // In this branch characters are read consecutively starting at keyTable[offset].
                val tableChar = keyTable[offset + level.index]
                val charValue = try {
                    var method = ReflectionCache.methods.get(1526814333)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            51 - Color.blue(0),
                            867 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                            (30725 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                        ) as Class<*>
                        val baseKey: Byte = 0
                        val mixByte: Byte = baseKey
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(baseKey.toInt(), mixByte, mixByte.toInt(), name)
                        method = type.getMethod(name[0] as String, Int::class.java)
                        ReflectionCache.methods.put(1526814333, method)
                    }
                    (method as Method).invoke(null, tableChar.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val index = level.index.toLong()
                val seed = seedKey
                val mixed = try {
                    var method = ReflectionCache.methods.get(790308448)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            View.resolveSizeAndState(0, 0, 0) + 47,
                            645 - Color.red(0),
                            Gravity.getAbsoluteGravity(0, 0).toChar(),
                        ) as Class<*>
                        val baseKey = (stringKey and 3).toByte()
                        val mixByte = (baseKey - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(baseKey.toInt(), mixByte, mixByte.toInt(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Long::class.java,
                            Long::class.java,
                            Long::class.java,
                            Int::class.java,
                        )
                        ReflectionCache.methods.put(790308448, method)
                    }
                    (method as Method).invoke(null, charValue, index, seed, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decodedChars[position] = mixed
                try {
                    var method = ReflectionCache.methods.get(-1779552714)
                    if (method == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        method = (ReflectionCache.loadClass(
                            (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 55,
                            52 - (ViewConfiguration.getScrollBarSize() shr 8),
                            (ImageFormat.getBitsPerPixel(0) + 16898).toChar(),
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(-1779552714, method)
                    }
                    (method as Method).invoke(null, level, level)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // The second pass narrows each Long to Int and then to Char, keeping only its low 16 bits.
        val chars = CharArray(length)
        // The index is reset so the same advance method can walk the second pass; again only that
        // call moves it.
        level.index = 0
        val copy = stateCounterB + 93
        stateCounterA = copy % 128

        while (level.index < length) {
            chars[level.index] = decodedChars[level.index].toInt().toChar()
            try {
                var method = ReflectionCache.methods.get(-1779552714)
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        55 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                        52 - Gravity.getAbsoluteGravity(0, 0),
                        (Process.getGidForName("") + 16898).toChar(),
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    ReflectionCache.methods.put(-1779552714, method)
                }
                (method as Method).invoke(null, level, level)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // The caller reads the result from out[0] and casts it to String.
        out[0] = String(chars)
    }

    /**
     * Called from the init block after the counters are reset; sets the table read by
     * decodeString() and the seed given to its mixing method.
     */
    private fun initTables() {
        this.keyTable = charArrayOf()
        this.seedKey = 8523317230534904647L
    }

    // Builds a short method name from the encoded data into buf[0].
    private fun decodeBytes(
        key1: Int,
        key2: Byte,
        key3: Int,
        buf: Array<Any?>,
    ) {
        // Output length is 1 - key3 * 4 bytes and the loop stops when index reaches last = -key3 *
        // 4; with key3 of 0, as at every call here, one byte is written and the loop returns on
        // its first pass.
        val scaled = key3 * 4
        var position = 3 - key2 * 3
        val data = encodedData
        // Start value is 101 - key1 * 4, so key1 of 0 and of 1 give first bytes that differ by 4.
        var value = 101 - key1 * 4
        val bytes = ByteArray(1 - scaled)
        val last = 0 - scaled
        var index = -1
        // When encodedData is null the start value is replaced by position - last.
        if (data == null) {
            value = position + -last
        }
        while (true) {
            index++
            bytes[index] = value.toByte()
            if (index == last) {
                // The hibyte constructor with 0 turns each byte into the char with its unsigned
                // value, with no charset involved.
                buf[0] = java.lang.String(bytes, 0).toString()
                return
            }
            position++
            value += -data!![position]
        }
    }

    /**
     * Sets encodedData and the stringKey whose low bits decodeString() uses; the init block calls
     * it first.
     */
    private fun initEncodedData() {
        this.encodedData = byteArrayOf()
        stringKey = 173
    }
}
