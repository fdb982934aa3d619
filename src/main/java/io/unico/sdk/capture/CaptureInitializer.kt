/*
 * Builds a CaptureFlags snapshot at construction by calling six static int-returning methods
 * through reflection and treating each nonzero result as true. All but the fourth take the
 * Context; the fourth takes no arguments. Each Method is resolved once, from a class returned by
 * ClassLoaderHelper.loadClass and a name rebuilt by decodeLookupKey, and is then kept in the
 * shared ClassLoaderHelper.methodCache under a fixed int key. After the flags are stored, a
 * ValueChangeObserver.Listener is registered through one more reflective call. It forwards each
 * previous/current pair to notifyChanged. Any reflective failure rethrows its underlying cause, so
 * construction fails instead of yielding partial flags.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal class CaptureInitializer(context: Context) {

    /**
     * Assigned in init only after all six reads succeed; the private setter keeps replacement
     * inside this class, and notifyChanged checks it for null before use.
     */
    var captureFlags: CaptureFlags? = null
        private set

    init {

        // Each flag is read through a reflectively resolved method, cached by key.
        val primaryEnabled = try {
            val args = arrayOf<Any?>(context)
            // The cache is consulted first; the class and name derivation below runs only on a
            // miss, normally on the first construction for this key.
            var method = ClassLoaderHelper.methodCache[-944439234]
            if (method == null) {
                // Thread priorities lie in -20..19, so adding 20 gives 0..39 and shifting right by
                // 6 gives 0, making classSeed 56 for any priority.
                val classSeed = ((Process.getThreadPriority(0) + 20) shr 6) + 56
                val versionSeed = KeyEvent.getDeadChar(0, 0) + 561
                val elapsedCpuTime = Process.getElapsedCpuTime()
                val type = ClassLoaderHelper.loadClass(classSeed, versionSeed,
                    (elapsedCpuTime.compareTo(0L) - 1).toChar()) as Class<*>
                val bs = encodedNames
                val names = arrayOfNulls<Any>(1)
                // decodeLookupKey writes the rebuilt name into names[0]; the one-element array
                // serves as an out parameter.
                decodeLookupKey((bs[5] + 1).toByte(), bs[25].toShort(), (-bs[34]).toByte(), names)
                // getMethod finds only public methods and needs an exact parameter list; a
                // mismatch throws NoSuchMethodException, which has no cause and is rethrown as is.
                method = type.getMethod(names[0] as String, Context::class.java)
                ClassLoaderHelper.methodCache[-944439234] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            // invoke wraps anything thrown by the target in InvocationTargetException; taking its
            // cause rethrows the original exception to the caller.
            throw e.cause ?: e
        }.isNonZero()

        val contentCaptureEnabled = try {
            val args = arrayOf<Any?>(context)
            var method = ClassLoaderHelper.methodCache[-173318408]
            if (method == null) {
                // A packed position of 0L has its top bit clear, so its type is the group type 0,
                // giving 57.
                val classSeed = ExpandableListView.getPackedPositionType(0L) + 57
                val versionSeed = 1401 - AndroidCharacter.getMirror('0').code
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val type = ClassLoaderHelper.loadClass(classSeed, versionSeed,
                    (30764 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar()) as Class<*>
                val seed = encodedNames[26]
                val lengthSeed = (seed - 1).toByte()
                val names = arrayOfNulls<Any>(1)
                decodeLookupKey(seed, lengthSeed.toShort(), lengthSeed, names)
                method = type.getMethod(names[0] as String, Context::class.java)
                ClassLoaderHelper.methodCache[-173318408] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }.isNonZero()

        val linksTestingEnabled = try {
            val args = arrayOf<Any?>(context)
            var method = ClassLoaderHelper.methodCache[-91366343]
            if (method == null) {
                val type = ClassLoaderHelper.loadClass(Color.green(0) + 44,
                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 517,
                    TextUtils.indexOf("", "", 0).toChar()) as Class<*>
                val bs = encodedNames
                val names = arrayOfNulls<Any>(1)
                // This read, the fourth and the sixth pass the same three seeds, so they look up
                // one name; the fourth differs only in taking no parameters.
                decodeLookupKey(bs[4], (-bs[16]).toByte().toShort(), bs[0], names)
                method = type.getMethod(names[0] as String, Context::class.java)
                ClassLoaderHelper.methodCache[-91366343] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }.isNonZero()

        val autofillDisableCapture = try {
            var method = ClassLoaderHelper.methodCache[257957299]
            if (method == null) {
                val type = ClassLoaderHelper.loadClass((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 44,
                    517 - View.getDefaultSize(0, 0),
                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()) as Class<*>
                val bs = encodedNames
                val names = arrayOfNulls<Any>(1)
                decodeLookupKey(bs[4], (-bs[16]).toByte().toShort(), bs[0], names)
                // With no parameter types and a null receiver, the target must be a static
                // no-argument method.
                method = type.getMethod(names[0] as String)
                ClassLoaderHelper.methodCache[257957299] = method
            }
            (method as Method).invoke(null) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }.isNonZero()

        val autofillInlinePresentationDisabled = try {
            val args = arrayOf<Any?>(context)
            var method = ClassLoaderHelper.methodCache[1864734351]
            if (method == null) {
                // Any long-press timeout under 65536 ms shifts to 0, leaving 36.
                val classSeed = 36 - (ViewConfiguration.getLongPressTimeout() shr 16)
                val versionSeed = 481 - KeyEvent.keyCodeFromString("")
                val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                val type = ClassLoaderHelper.loadClass(classSeed, versionSeed,
                    (packedPosition.compareTo(0L) + 47532).toChar()) as Class<*>
                val bs = encodedNames
                val seed = (bs[26] - 1).toByte()
                val lengthSeed = bs[0]
                val names = arrayOfNulls<Any>(1)
                // OR with 0xc sets bits 2 and 3 of the seed before it is widened to Short.
                decodeLookupKey(seed, (seed.toInt() or 0xc).toByte().toShort(), lengthSeed, names)
                method = type.getMethod(names[0] as String, Context::class.java)
                ClassLoaderHelper.methodCache[1864734351] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }.isNonZero()

        val extraEnabled = try {
            val args = arrayOf<Any?>(context)
            var method = ClassLoaderHelper.methodCache[187080671]
            if (method == null) {
                val classSeed = TextUtils.getCapsMode("", 0, 0) + 28
                val versionSeed = 617 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                val scrollFriction = ViewConfiguration.getScrollFriction()
                val type = ClassLoaderHelper.loadClass(classSeed, versionSeed,
                    (43248 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar()) as Class<*>
                val bs = encodedNames
                val names = arrayOfNulls<Any>(1)
                decodeLookupKey(bs[4], (-bs[16]).toByte().toShort(), bs[0], names)
                method = type.getMethod(names[0] as String, Context::class.java)
                ClassLoaderHelper.methodCache[187080671] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }.isNonZero()

        // The six booleans are passed in the order they were read; the seventh argument is fixed
        // to false.
        captureFlags = CaptureFlags(primaryEnabled, contentCaptureEnabled, linksTestingEnabled, autofillDisableCapture, autofillInlinePresentationDisabled, extraEnabled, false)

        // The listener captures this and is registered only after captureFlags is set, so
        // callbacks find a non-null snapshot.
        val bridge = ValueChangeObserver.Listener { previous, current ->
            notifyChanged(this, previous, current)
        }

        // Registration is a static call taking the Context and the listener; its return value is
        // ignored.
        try {
            val args = arrayOf<Any?>(context, bridge)
            var method = ClassLoaderHelper.methodCache[-1026686679]
            if (method == null) {
                val type = ClassLoaderHelper.loadClass(Color.red(0) + 44, 720 - (KeyEvent.getMaxKeyCode() shr 16),
                    (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()) as Class<*>
                val seed = encodedNames[26]
                val lengthSeed = (seed - 1).toByte()
                val names = arrayOfNulls<Any>(1)
                decodeLookupKey(seed, lengthSeed.toShort(), lengthSeed, names)
                method = type.getMethod(names[0] as String, Context::class.java, ValueChangeObserver.Listener::class.java)
                ClassLoaderHelper.methodCache[-1026686679] = method
            }
            (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }


    private companion object {

        private val encodedNames = byteArrayOf()
        private const val keyOffset = 148

        // Rebuilds a method name from the encoded table.
        private fun decodeLookupKey(indexSeed: Byte, valueSeed: Short, lengthSeed: Byte, arr: Array<Any?>) {
            // Produces keyLen + 4 bytes: the first is 115 - valueSeed, and each next adds the
            // following table byte minus 1 to the previous one, reading from index 40 - 3 *
            // indexSeed upward. For lengthSeed 1 this gives keyLen 3, limit 6, a 7-byte buffer and
            // six table reads.
            val offsetA = 115 - valueSeed
            val keyLen = lengthSeed * 3
            val tbl = encodedNames
            var offsetB = 39 - indexSeed * 3
            val buffer = ByteArray(keyLen + 4)
            val limit = keyLen + 3
            var index = 0
            var lastVal = offsetA
            if (tbl == null) {
                lastVal = limit + offsetB - 1
            }

            while (true) {
                offsetB++
                buffer[index] = lastVal.toByte()
                // The exit test comes after the write, so the byte at index limit is stored but no
                // table byte is read for it.
                if (index == limit) {
                    // toByte keeps only the low 8 bits, and ISO-8859-1 maps each byte to exactly
                    // one char.
                    arr[0] = String(buffer, Charsets.ISO_8859_1)
                    return
                }
                index++
                val delta = tbl[offsetB]
                lastVal = lastVal + delta - 1
            }
        }

        /**
         * Called from the registered listener with the reported previous and current ints. It
         * passes the flags object, whether the value changed, fixed constants and the flags'
         * identity hash code to CaptureFlags.setFlagGInternal. It does nothing while captureFlags
         * is null.
         */
        private fun notifyChanged(capture: CaptureInitializer, previous: Int, current: Int) {
            val updater = capture.captureFlags
            if (updater != null) {
                CaptureFlags.setFlagGInternal(arrayOf<Any?>(updater, previous != current)
                    , -1301177190, 1301177190, System.identityHashCode(updater))
            }
        }

        /**
         * Zero maps to false; every other value, negatives included, maps to true.
         */
        private fun Int.isNonZero() = this != 0
    }
}
