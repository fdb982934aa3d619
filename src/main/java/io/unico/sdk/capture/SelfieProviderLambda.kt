/*
 * Supplies a SelfieProvider on demand: invoking this function object builds a SelfieProviderImpl
 * from a SelfieConfig and a UnicoCheckLoaderloadSdkInjections110 fetched from ServiceLocator. If
 * either dependency is missing, it throws NotImplementedError, with a message that joins the class
 * name to text made by decodeInto. decodeInto maps each character through helper methods that are
 * found by reflection, named by decodeName and cached in ReflectionCache.methodCache, then
 * optionally rotates and reverses the result. The mutable counters and dispatchKey are shared
 * object state that init sets up before any invoke, and they steer which branches run.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError

//Singleton class
internal object SelfieProviderLambda : () -> SelfieProvider {
    private var keyBytes: ByteArray? = null
    private var seed: Int = 0
    /**
     * Passed as the second int argument to the per-character helper in decodeInto; set once by
     * setDispatchKey during init.
     */
    private var dispatchKey: Int = 0
    /**
     * counterA and counterB feed each other modulo 128, so they stay in 0..127; their parity picks
     * a branch in the reverse loop.
     */
    private var counterA: Int = 0
    private var counterB: Int = 0
    private var indexX: Int = 0
    private var indexY: Int = 0

    // Decodes an obfuscated string through reflectively resolved helpers and stores it in output[0].
    private fun decodeInto(shift: Int, reverse: Boolean, theInput: String, offset: Int, length: Int, output: Array<Any?>) {
        var input = theInput.toCharArray()
        val secrets = DecodeState()
        var inputChars = CharArray(length)
        secrets.index = 0
        var localThrowable: Throwable? = null
        // The loop never increments secrets.index itself; it advances only through the second
        // reflected call, which receives secrets.
        while (secrets.index < length) {
            secrets.current = input[secrets.index]
            // Each character is first moved by offset, then replaced by the reflected helper's
            // result for that value and dispatchKey.
            inputChars[secrets.index] = (secrets.current.toInt() + offset).toChar()
            inputChars[secrets.index] = try {
                // The Method is looked up once and stored under a fixed cache key, so later
                // characters and later calls skip class resolution and getMethod.
                var func = ReflectionCache.methodCache[-636811389]
                if (func == null) {
                    val cls = ReflectionCache.resolveClass(
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 27,
                        2578 - (android.os.Process.myPid() shr 22),
                        (ImageFormat.getBitsPerPixel(0) + 1).toChar()
                    ) as Class<*>

                    val methodname = 1

                    val decodeNameArgs = arrayOfNulls<Any>(1)
                    decodeName(0, methodname, methodname - 1, decodeNameArgs)
                    func =
                        cls.getMethod(decodeNameArgs[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    ReflectionCache.methodCache[-636811389] = func
                }
                (func as Method).invoke(
                    null,
                    inputChars[secrets.index].toInt(),
                    dispatchKey
                ) as Char
            } catch (e: Throwable) {
                // The first failure stops the loop; it is rethrown after the loop so the remaining
                // steps never run on partial output.
                localThrowable = e
                break
            }
            try {
                var func = ReflectionCache.methodCache[698798718]
                if (func == null) {
                    val cls = ReflectionCache.resolveClass(
                        44 - View.getDefaultSize(0, 0),
                        1271 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                        (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                    ) as Class<*>

                    val methodname = 0
                    val setKeysArgs = arrayOfNulls<Any>(1)
                    decodeName(0, methodname, methodname, setKeysArgs)
                    func = cls.getMethod(
                        setKeysArgs[0] as String,
                        Any::class.java,
                        Any::class.java
                    )
                    ReflectionCache.methodCache[698798718] = func
                }
                (func as Method).invoke(null, secrets, secrets)
            } catch (e: Throwable) {
                localThrowable = e
                break
            }
            counterA = (counterB + 9) % 128
            continue
        }
        // Reflection wraps a helper's own exception as the cause, so the cause is unwrapped when
        // present and the original error reaches the caller.
        localThrowable?.let { throw it.cause ?: it }
        // Rotates left by shift: for length 5 and shift 2, "abcde" is copied as "cdeab", because
        // temp[0..2) moves to the end and temp[2..5) moves to the front.
        if (shift > 0) {
            secrets.shift = shift
            val temp = CharArray(length)
            System.arraycopy(inputChars, 0, temp, 0, length)
            System.arraycopy(temp, 0, inputChars, length - secrets.shift, secrets.shift)
            System.arraycopy(temp, secrets.shift, inputChars, 0, length - secrets.shift)
        }
        if (reverse) {
            val temp = CharArray(length)
            secrets.index = 0
            while (secrets.index < length) {
                val dispatch = counterA + 33
                counterB = dispatch % 128
                // The parity of counterA + 33 chooses the copy; on an odd value, position i takes
                // the character at length - i - 1, which mirrors the array.
                if (dispatch % 2 == 0) {
                    temp[secrets.index] = inputChars[length shl secrets.index]
                } else {
                    temp[secrets.index] = inputChars[length - secrets.index - 1]
                }
                try {
                    var func = ReflectionCache.methodCache[698798718]
                    if (func == null) {
                        val cls = ReflectionCache.resolveClass(
                            44 - View.resolveSizeAndState(0, 0, 0),
                            1271 - View.MeasureSpec.getMode(0),
                            CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0).toChar()
                        ) as Class<*>

                        val methodname = 0
                        val setKeysArgs = arrayOfNulls<Any>(1)
                        decodeName(0, methodname, methodname, setKeysArgs)
                        func = cls.getMethod(
                            setKeysArgs[0] as String,
                            Any::class.java,
                            Any::class.java
                        )
                        ReflectionCache.methodCache[698798718] = func
                    }
                    (func as Method).invoke(null, secrets, secrets)
                } catch (e: Throwable) {
                    localThrowable = e
                    break
                }
                counterA = (counterB + 87) % 128
            }
            // Failures in the reverse pass are unwrapped and rethrown the same way as in the first
            // loop, before inputChars is replaced.
            localThrowable?.let { throw it.cause ?: it }
            inputChars = temp
        }
        output[0] = String(inputChars)
    }

    /**
     * With indexY left at 1 by init, step is 26, which is even, so the provider from
     * createProvider is returned.
     */
    override fun invoke(): SelfieProvider {
        val step = indexY + 25
        indexX = step % 128
        if (step % 2 != 0) {
            createProvider()
            throw NullPointerException()
        }
        return createProvider()
    }

    /**
     * Each call builds a new SelfieProviderImpl; a missing dependency fails fast instead of
     * passing null into the constructor.
     */
    fun createProvider(): SelfieProvider {
        return SelfieProviderImpl(
            (ServiceLocator.resolve(SelfieConfig::class)
                ?: throw NotImplementedError(SelfieConfig::class.simpleName + run {
                    val output = arrayOfNulls<Any>(1)
                    decodeInto(12 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L), false, "",
                        ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 134,
                        KeyEvent.getModifierMetaStateMask().toByte() + 29, output)
                    (output[0] as String).intern() })) as SelfieConfig,
            (ServiceLocator.resolve(UnicoCheckLoaderloadSdkInjections110::class)
                ?: throw NotImplementedError(UnicoCheckLoaderloadSdkInjections110::class.simpleName + run {
                    val output = arrayOfNulls<Any>(1)
                    decodeInto(10 - ImageFormat.getBitsPerPixel(0), false, "",
                        (ViewConfiguration.getScrollBarSize() shr 8) + 133,
                        28 - CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0), output)
                    (output[0] as String).intern() })) as UnicoCheckLoaderloadSdkInjections110
        )
    }
    private fun setDispatchKey() {
        dispatchKey = -1870008788
    }

    // Builds a helper method name from the key bytes and stores it in out[0].
    private fun decodeName(s: Int, i: Int, i1: Int, out: Array<Any?>) {
        // i2 is the running byte value, i3 is the read position in keyBytes, and i4 is the output
        // length; with i1 = 0 the length is 1, so only the starting byte is stored and keyBytes is
        // never read.
        var i2 = 108 - i
        var i3 = 4 - s * 4
        val i4 = i1 * 4 + 1
        val localKeys = keyBytes
        val result = ByteArray(i4)
        // When keyBytes is null, the start value and read position both shift. The loop still
        // dereferences localKeys for any length above 1.
        if (localKeys == null) {
            i2 += i4
            i3 -= -1
        }
        var i5 = 0
        while (true) {
            val i6 = i5 + 1
            result[i5] = i2.toByte()
            if (i6 == i4) {
                break
            }
            i2 += localKeys!![i3]
            i3++
            i5 = i6
        }
        // ISO-8859-1 maps each byte to one char, so the name has exactly i4 characters.
        out[0] = String(result, Charsets.ISO_8859_1)
    }
    private fun initKeyBytes() {
        keyBytes = byteArrayOf()
        seed = 215
    }

    /**
     * Runs once when the object is first accessed; keys, counters and dispatchKey must be set here
     * before decodeInto or invoke use them.
     */
    init {
        initKeyBytes()
        counterA = 0
        counterB = 1
        indexX = 0
        indexY = 1
        setDispatchKey()
        // step is 1 + 55 = 56, which is even, so initialization finishes without throwing and
        // indexX becomes 56.
        val step = indexY + 55
        indexX = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }
}
