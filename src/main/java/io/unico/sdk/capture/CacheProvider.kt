/*
 * Builds a CaptureCache from the CaptureAdapter and CaptureConfig found in ServiceLocator, and
 * reports a missing one with a NotImplementedError. Its message is the type's simple name followed
 * by text produced at run time by decode. decode turns characters of the shared chars array into a
 * string, using static helper methods looked up by reflection through ReflectionCache and kept in
 * its methodCache. decodeName supplies the names of two of those helpers, built from cipherBytes.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Builds a [CaptureCache] from the [CaptureAdapter] and [CaptureConfig] registered in [ServiceLocator].
 */
internal class CacheProvider private constructor() : () -> Any {

    /**
     * Lets the shared instance act as a no-argument factory function; each call goes through
     * getInstance, so it yields a new cache every time.
     */
    override operator fun invoke(): Any {
        return getInstance()
    }

    /**
     * Resolves the adapter before the config, so when both are missing only the adapter's error is
     * raised; no created cache is kept or shared.
     */
    fun getInstance(): CaptureCache {
        // A null from resolve throws; a registered object of another type fails the cast with
        // ClassCastException instead.
        val adapter = (ServiceLocator.resolve(CaptureAdapter::class)
            ?: throw NotImplementedError(
                CaptureAdapter::class.simpleName + decode(
                    (ExpandableListView.getPackedPositionType(0L) + 9016).toChar(),
                    88 - CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        .let { if (it > 0.0) 1 else if (it == 0.0) 0 else -1 },
                    Color.alpha(0) + 28
                )
            )) as CaptureAdapter
        val config = (ServiceLocator.resolve(CaptureConfig::class)
            ?: throw NotImplementedError(
                CaptureConfig::class.simpleName + decode(
                    (9016 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                    (Process.myTid() shr 22) + 88,
                    28 - (ViewConfiguration.getTapTimeout() shr 16)
                )
            )) as CaptureConfig

        return CaptureCacheImpl(adapter, config)
    }

    /**
     * Shared state read by decode and decodeName; decode reads chars from offset to offset +
     * length - 1, so that range must lie inside the array.
     */
    companion object {
        /*
         * Encoded contents.
         */
        private var cipherBytes: ByteArray? = ByteArray(0)
        private var cipherBase = 178
        private var chars = CharArray(0)
        /**
         * Passed unchanged as the seed argument to the second helper for every character.
         */
        private var cipherKey = 7625207012768979637L

        /**
         * The only instance, since the constructor is private.
         */
        @JvmField
        val instance: CacheProvider = CacheProvider()

        /**
         * Decodes [length] characters of [chars] starting at [offset], using helpers loaded through [ReflectionCache].
         */
        private fun decode(key: Char, offset: Int, length: Int): String {
            // index is the loop counter, but nothing in this loop changes it except the reflective
            // call at the end of each pass, which receives the holder.
            val holder = IndexHolder()
            val values = LongArray(length)
            holder.index = 0
            while (holder.index < length) {
                // The slot is taken before the helper calls so the value lands at the index this
                // pass started with.
                val position = holder.index
                val encoded = chars[offset + holder.index]
                // Looks up a static Int-to-Long helper once and stores it in methodCache under a
                // fixed key, so later characters and later decode calls skip the class load and
                // getMethod.
                val mixed: Long = try {
                    var method = ReflectionCache.methodCache.get(1526814333)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 51,
                            867 - TextUtils.getOffsetBefore("", 0),
                            (30725 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar()
                        ) as Class<*>
                        method = type.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache.put(1526814333, method)
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    // Reflective calls wrap the target's own exception, so its cause is rethrown
                    // to surface the real failure; lookup errors have no cause and are rethrown as
                    // they are.
                    throw e.cause ?: e
                }
                val index = holder.index.toLong()
                val seed = cipherKey
                // Combines the first helper's result with the character's index, cipherKey and the
                // key character's code to get the output value.
                val value: Long = try {
                    var method = ReflectionCache.methodCache.get(790308448)
                    if (method == null) {
                        val delay = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 47
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val type = ReflectionCache.loadClass(
                            delay,
                            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 645,
                            (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1).toChar()
                        ) as Class<*>
                        method = type.getMethod(
                            decodeName(0, 1, 0),
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methodCache.put(790308448, method)
                    }
                    (method as Method).invoke(null, mixed, index, seed, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[position] = value
                // Shares its cache key with the call in the second loop, so whichever runs first
                // does the lookup.
                try {
                    var method = ReflectionCache.methodCache.get(-1779552714)
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 55,
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 52,
                            (16897 - View.combineMeasuredStates(0, 0)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(-1779552714, method)
                    }
                    (method as Method).invoke(null, holder, holder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Truncates each Long to Int and then to Char, keeping the low 16 bits; for example
            // 0x10041 becomes 65601, then 0x0041.
            val result = CharArray(length)
            holder.index = 0
            // The counter is reset and again moves only through the helper call, which reuses the
            // cached method.
            while (holder.index < length) {
                result[holder.index] = values[holder.index].toInt().toChar()
                try {
                    var method = ReflectionCache.methodCache.get(-1779552714)
                    if (method == null) {
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        method = (ReflectionCache.loadClass(
                            54 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1),
                            52 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                            (TextUtils.lastIndexOf("", '0', 0) + 16898).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(-1779552714, method)
                    }
                    (method as Method).invoke(null, holder, holder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(result)
        }

        /**
         * Decodes a method name from [cipherBytes].
         */
        private fun decodeName(seed: Int, step: Byte, length: Byte): String {
            // Produces length * 3 + 1 chars: the first is 101 - step * 4, and each later one adds
            // the next signed byte of cipherBytes, starting at seed * 2 + 4; for seed 0 and length
            // 2 that gives 7 chars using bytes 4 to 9.
            val source = cipherBytes
            var value = 101 - step * 4
            var position = seed * 2 + 4
            val size = length * 3 + 1
            val out = ByteArray(size)
            var count = 0
            // Without a byte array, the start value is shifted by the start position and the
            // position moves on by one.
            if (source == null) {
                value = position++ + value
            }
            while (true) {
                val next = count + 1
                // toByte keeps only the low 8 bits, so running sums wrap modulo 256 before each
                // one is read back as an unsigned char.
                out[count] = value.toByte()
                if (next == size) {
                    // high byte 0: each byte becomes the char of its unsigned value
                    return String(CharArray(size) { (out[it].toInt() and 0xff).toChar() })
                }
                // The delta is a signed byte, so a step can lower the value as well as raise it.
                val delta = source!![position]
                position++
                value += delta
                count = next
            }
        }
    }

}
