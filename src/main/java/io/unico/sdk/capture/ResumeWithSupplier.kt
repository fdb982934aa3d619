/*
 * Supplies a FilterTarget by wrapping the ResumeTarget that Scheduler.get() yields, and throws
 * NotImplementedError with a decoded message when it yields null. invoke() steps the counters and
 * delegates to init(), which either wraps the service or passes platform-derived arguments to
 * decodeString(). decodeString() gets a length from a reflectively resolved, cached method,
 * falling back to byteTable or shortTable when that method returns -1, then builds the text one
 * character at a time, each from the previous character plus a table-derived delta. decodeBytes()
 * builds the names of those methods from encodedData, and the init block sets encodedData, the
 * counters and the keys before any call.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * As a () -> FilterTarget it serves as a supplier; calling it runs invoke().
 */
internal object ResumeWithSupplier : () -> FilterTarget {

    /**
     * Counters kept in 0..127 by % 128; C and D belong to invoke() and the init block, A and B to
     * decodeString(), where their parity picks branches.
     */
    private var stateCounterA: Int = 0
    private var stateCounterB: Int = 0
    private var stateCounterC: Int = 0
    private var stateCounterD: Int = 0

    /**
     * Passed to the method that produces the first character.
     */
    private var initialKey: Int = 0
    /**
     * Passed to the length method and, xored with the 64-bit constant, added to a table entry when
     * the length comes from a table.
     */
    private var nextKey: Int = 0
    /**
     * Mixed into the table index and into the starting position of the character walk.
     */
    private var resetKey: Int = 0
    /**
     * Read in place of byteTable wherever byteTable is null.
     */
    private var shortTable: ShortArray? = null
    private var byteTable: ByteArray? = null

    private var stringKey: Int = 0
    private var encodedData: ByteArray? = null

    init {
        // Initialize encoded string data
        initEncodedData()

        // Reset state
        stateCounterA = 0
        stateCounterB = 1
        stateCounterC = 0
        stateCounterD = 1

        // Initialize resolution keys
        initKeys()

        // With stateCounterD at 1 this sets stateCounterC to 18.
        val next = stateCounterD + 17
        stateCounterC = next % 128
    }

    /**
     * Neither invoke() nor anything it calls writes stateCounterC, so next is 18 + 27 = 45 on
     * every call; 45 is odd, so stateCounterD becomes 45 and the result of init() is returned.
     */
    override fun invoke(): FilterTarget {
        val next = stateCounterC + 27
        stateCounterD = next % 128
        if (next % 2 == 0) {
            init()
            throw NullPointerException()
        }
        return init()
    }

    /**
     * Returns a ResumeTargetImpl around the ResumeTarget from Scheduler.get(); on null it throws
     * NotImplementedError whose message is the ResumeTarget simple name plus the decoded text.
     */
    fun init(): FilterTarget {
        val serviceInstance = Scheduler.get(ResumeTarget::class)
        if (serviceInstance != null) {
            return ResumeTargetImpl(serviceInstance as ResumeTarget) as FilterTarget
        }
        val simpleName = ResumeTarget::class.simpleName
        val elapsedCpuTime = Process.getElapsedCpuTime()
        // The five decode arguments are constants shifted by the sign (-1, 0 or 1) of platform
        // results or by platform calls on zero inputs; mask and shift are 1 minus such a sign.
        val mask = (1 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toByte()
        val threadTime = SystemClock.currentThreadTimeMillis()
        val seed = -229460549 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
        val start = -864172024 - Gravity.getAbsoluteGravity(0, 0)
        val lengthKey = View.resolveSizeAndState(0, 0, 0) - 49
        val realtimeNanos = SystemClock.elapsedRealtimeNanos()
        val shift = (1 - (if (realtimeNanos < 0L) -1 else if (realtimeNanos == 0L) 0 else 1)).toShort()
        val out = arrayOfNulls<Any>(1)
        decodeString(mask, seed, start, lengthKey, shift, out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    // Decodes a string from the byte or short table into var5[0]; the length and the
    // first character come from methods that are resolved reflectively and cached.
    private fun decodeString(
        var0: Byte,
        var1: Int,
        var2: Int,
        var3: Int,
        var4: Short,
        var5: Array<Any?>,
    ) {
        // level holds the index, count, current and previous character shared with the reflective
        // methods; builder collects the output and gets nothing appended when the length is not
        // positive.
        val level = CharDecodeState()
        val builder = StringBuilder()
        val key = nextKey

        // The first reflective call maps var3 and nextKey to a length; -1 means the length is
        // instead read from a table.
        var intResult = try {
            var method = ReflectionCache.methods.get(-788997336)
            if (method == null) {
                val first = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 55
                val scrollFriction = ViewConfiguration.getScrollFriction()
                val type = ReflectionCache.loadClass(
                    first,
                    1038 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                    TextUtils.getOffsetBefore("", 0).toChar(),
                ) as Class<*>
                val baseKey: Byte = 0
                val mixByte = (baseKey + 2).toByte()
                val name = arrayOfNulls<Any>(1)
                // Every decodeBytes() call here passes key3 of 0, so each name has one byte; the
                // key2 values 2 (this method), 1 and 0 give three different names.
                decodeBytes(baseKey.toInt(), mixByte.toShort(), (mixByte - 2).toByte(), name)
                method = type.getMethod(name[0] as String, Int::class.java, Int::class.java)
                ReflectionCache.methods.put(-788997336, method)
            }
            (method as Method).invoke(null, var3, key) as Int
        } catch (e: Throwable) {
            // Unwraps the exception raised inside the invoked method; one without a cause is
            // rethrown unchanged.
            throw e.cause ?: e
        }

        // fromTable records the table fallback and later adds 1 to the start position.
        val fromTable = if (intResult == -1) 1 else 0
        if (fromTable != 0) {
            var table = byteTable
            if (table != null) {
                val entry = stateCounterB + 105
                var counter = entry % 128
                stateCounterA = counter
                val length: Int
                val bytes: ByteArray
                var position: Int
                // Parity of entry decides whether conversion starts at index 0 or 1; with a start
                // of 1 the first byte of the copy stays 0.
                if (entry % 2 != 0) {
                    length = table.size
                    bytes = ByteArray(length)
                    position = 1
                } else {
                    length = table.size
                    bytes = ByteArray(length)
                    position = 0
                }
                counter += 105
                stateCounterB = counter % 128
                while (position < length) {
                    // Each byteTable byte goes through the method cached under 1731179746 and the
                    // converted value is stored at the same position in the copy.
                    val value = table[position]
                    val converted = try {
                        var method = ReflectionCache.methods.get(1731179746)
                        if (method == null) {
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val type = ReflectionCache.loadClass(
                                27 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
                                (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 2688,
                                (-1 - TextUtils.indexOf("", '0')).toChar(),
                            ) as Class<*>
                            val baseKey: Byte = 0
                            val mixByte = (baseKey + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(baseKey.toInt(), mixByte.toShort(), (mixByte - 1).toByte(), name)
                            method = type.getMethod(name[0] as String, Int::class.java)
                            ReflectionCache.methods.put(1731179746, method)
                        }
                        (method as Method).invoke(null, value.toInt()) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    bytes[position] = converted
                    position++
                }
                table = bytes
            }
            // table is non-null exactly when byteTable was, so this picks the byte source over
            // shortTable.
            if (table != null) {
                val next = stateCounterA + 115
                stateCounterB = next % 128
                val source = byteTable
                val reset = resetKey
                val tableIndex = try {
                    var method = ReflectionCache.methods.get(-788997336)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            55 - Drawable.resolveOpacity(0, 0),
                            1037 - View.MeasureSpec.getMode(0),
                            ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                        ) as Class<*>
                        val baseKey: Byte = 0
                        val mixByte = (baseKey + 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(baseKey.toInt(), mixByte.toShort(), (mixByte - 2).toByte(), name)
                        method = type.getMethod(name[0] as String, Int::class.java, Int::class.java)
                        ReflectionCache.methods.put(-788997336, method)
                    }
                    (method as Method).invoke(null, var2, reset) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The length is one table entry plus nextKey, each xored with the 64-bit constant;
                // toInt() keeps the low 32 bits and the sum is truncated to a signed byte, so this
                // path gives at most 127.
                intResult = ((source!![tableIndex].toLong() xor 0x7b7b95aab8e3683dL).toInt().toByte() +
                    (nextKey.toLong() xor 0x7b7b95aab8e3683dL).toInt()).toByte().toInt()
            } else {
                // Without byteTable, shortTable is indexed at var2 plus resetKey xored with the
                // constant, and the sum is truncated to a signed short, so the length is at most
                // 32767.
                intResult = ((shortTable!![var2 + (resetKey.toLong() xor 0x7b7b95aab8e3683dL).toInt()].toLong() xor
                    0x7b7b95aab8e3683dL).toInt().toShort() +
                    (nextKey.toLong() xor 0x7b7b95aab8e3683dL).toInt()).toShort().toInt()
            }
        }

        // Only a positive length produces characters; zero or a negative value leaves builder with
        // nothing appended.
        if (intResult > 0) {
            val branch = stateCounterA + 75
            stateCounterB = branch % 128
            val position: Int
            val adjust: Int
            // Parity of branch picks one of two start-position formulas; both add 1 when the
            // length came from a table.
            if (branch % 2 == 0) {
                position = ((var2 * intResult) ushr 4) * (resetKey.toLong() and 0x7b7b95aab8e3683dL).toInt()
                adjust = if (fromTable == 0) 0 else 1
            } else {
                position = var2 + intResult - 2 + (resetKey.toLong() xor 0x7b7b95aab8e3683dL).toInt()
                adjust = if (fromTable == 0) 0 else 1
            }
            level.index = position + adjust
            val initial = initialKey
            // The method cached under -1387297828 receives level, var1, initialKey and builder and
            // returns the builder, to which level.current is then appended as the first character.
            val result = try {
                var method = ReflectionCache.methods.get(-1387297828)
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        28 - KeyEvent.keyCodeFromString(""),
                        3029 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                        (32616 - TextUtils.getOffsetAfter("", 0)).toChar(),
                    ) as Class<*>
                    val baseKey: Byte = 0
                    val mixByte: Byte = baseKey
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(baseKey.toInt(), mixByte.toShort(), mixByte, name)
                    method = type.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.java,
                        Int::class.java,
                        Any::class.java,
                    )
                    ReflectionCache.methods.put(-1387297828, method)
                }
                (method as Method).invoke(null, level, var1, initial, builder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (result as StringBuilder).append(level.current)
            // previous seeds the chain of deltas in the loop below.
            level.previous = level.current

            // Copies byteTable with each byte xored by the constant; since the result is narrowed
            // with toInt().toByte(), only the constant's low 8 bits matter.
            var table = byteTable
            if (table != null) {
                val length = table.size
                val bytes = ByteArray(length)
                var index = 0
                while (index < length) {
                    val step = stateCounterA + 9
                    stateCounterB = step % 128
                    if (step % 2 == 0) {
                        bytes[index] = (table[index].toLong() xor 0x7b7b95aab8e3683dL).toInt().toByte()
                        continue
                    }
                    bytes[index] = (table[index].toLong() xor 0x7b7b95aab8e3683dL).toInt().toByte()
                    index++
                }
                table = bytes
            }
            // useTable chooses between byteTable and shortTable for the remaining characters.
            val useTable = if (table != null) 1 else 0
            // count starts at 1 because the first character is already appended, so the loop adds
            // intResult - 1 more.
            level.count = 1
            while (level.count < intResult) {
                if (useTable != 0) {
                    val step = stateCounterA + 19
                    stateCounterB = step % 128
                    // The index moves backward after each read, and each character is the previous
                    // one plus ((entry + var4) xor var0), truncated to a char; for example
                    // previous code 100, entry 3, var4 1 and var0 0 give 100 + 4 = 104.
                    val value = (byteTable!![level.index--].toLong() xor 0x7b7b95aab8e3683dL).toInt().toByte()
                    level.current = (level.previous.code + ((value + var4).toByte().toInt() xor var0.toInt())).toChar()
                    val after = stateCounterA + 33
                    stateCounterB = after % 128
                } else {
                    // Same rule with short entries, the sum truncated to a short before the xor.
                    val value = (shortTable!![level.index--].toLong() xor 0x7b7b95aab8e3683dL).toInt().toShort()
                    level.current = (level.previous.code + ((value + var4).toShort().toInt() xor var0.toInt())).toChar()
                }
                builder.append(level.current)
                level.previous = level.current
                level.count++
            }
        }

        // The caller reads var5[0] and casts it to String.
        var5[0] = builder.toString()
    }

    /**
     * Called from the init block; sets the three keys and byteTable, and leaves shortTable at its
     * initial null.
     */
    private fun initKeys() {
        this.initialKey = -1253170597
        this.nextKey = -1193056243
        this.resetKey = -1956556715
        this.byteTable = byteArrayOf()
    }

    // Builds a short method name from the encoded data into buf[0].
    private fun decodeBytes(
        key1: Int,
        key2: Short,
        key3: Byte,
        buf: Array<Any?>,
    ) {
        val data = encodedData
        // Output is key3 * 3 + 1 bytes; with key3 of 0 a single byte, key2 + 103, is written and
        // the loop returns on its first pass without reading encodedData.
        val last = key3 * 3
        // position starts at 3 - key1 * 4 and is incremented before every write, so the first
        // encodedData entry read is at 4 - key1 * 4.
        var position = 3 - key1 * 4
        var value = key2 + 103
        val bytes = ByteArray(last + 1)
        var index: Int
        // With encodedData null the start value is lowered by last.
        if (data == null) {
            index = 0
            value += -last
        } else {
            index = 0
        }
        while (true) {
            position++
            bytes[index] = value.toByte()
            if (index == last) {
                // The hibyte constructor with 0 maps each byte to the char with its unsigned
                // value.
                buf[0] = java.lang.String(bytes, 0).toString()
                return
            }
            val next = data!![position]
            index++
            value += -next
        }
    }

    /**
     * Sets encodedData, which decodeBytes() reads, and stringKey; the init block runs it first.
     */
    private fun initEncodedData() {
        this.encodedData = byteArrayOf()
        stringKey = 102
    }
}
