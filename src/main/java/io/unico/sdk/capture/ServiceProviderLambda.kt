/*
 * A zero-argument function object that builds a ProvidedService from dependencies held by
 * ServiceLocator, with one shared instance created when the companion initializes. invoke
 * delegates to createService, which wraps a ServiceDependency and a Gson in ProvidedServiceImpl,
 * or throws NotImplementedError naming whichever lookup returned null. The error suffix comes from
 * decodeString, which runs character pairs through 16 rounds of reflectively loaded methods cached
 * in DynamicLoader.methodCache, whose names decodeText builds. The companion's counters are shared
 * mutable state rewritten on each call, and initBytes and initChars must run before any text is
 * produced.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.Gson
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Extends Lambda with arity 0 and implements ()->Any?, so the instance can be passed wherever a
 * no-argument function is expected.
 */
internal class ServiceProviderLambda internal constructor() : Lambda<Any?>(0), ()->Any? {
    override fun invoke(): Any? {
        val temp = 2 % 2
        // tempCounter is only ever assigned 0 in this class, so counter is 5 and tempIndex becomes
        // 5; being odd, this branch is skipped and execution continues to the normal path.
        val counter = tempCounter + 5
        tempIndex = counter % 128
        if (counter % 2 == 0) {
            createService()
            throw NullPointerException()
        }
        // Any NotImplementedError from a missing dependency propagates out of invoke unchanged.
        val service = createService()
        // With tempCounter at 0 this is 85, so tempIndex becomes 85 and the odd value lets the
        // service be returned.
        val counter2 = tempCounter + 85
        tempIndex = counter2 % 128
        if (counter2 % 2 == 0) {
            throw NullPointerException()
        }
        return service
    }

    // Builds the service from the dependencies registered in the service locator.
    fun createService(): ProvidedService {
        // A null result means nothing is registered for this type, which is handled by the else
        // branch below.
        val drawableState = ServiceLocator.get(ServiceDependency::class)
        if (null != drawableState) {
            val autoSizeIncrement = drawableState as ServiceDependency
            val drawableState3 = ServiceLocator.get(Gson::class)
            if (null != drawableState3) {
                val drawableState4 = drawableState3 as Gson
                // Reached only when both lookups succeed; each call builds a new
                // ProvidedServiceImpl.
                return ProvidedServiceImpl(autoSizeIncrement, drawableState4) as ProvidedService
            } else {
                // simpleName is nullable; Kotlin's String?.plus turns a null into the text "null"
                // at the start of the message.
                val desiredAssertionStatus = Gson::class.simpleName
                // For any jump-tap timeout below 65536 the shift yields 0, so the requested text
                // length is 28.
                val ifThrowMsg3 = (ViewConfiguration.getJumpTapTimeout() shr 16) + 28
                val result3 = arrayOfNulls<Any>(1)
                decodeString("", ifThrowMsg3, result3)
                val internedStr3 = (result3[0] as String).intern()
                // NotImplementedError is an Error, so callers catching only Exception will not
                // intercept it.
                throw NotImplementedError(desiredAssertionStatus + internedStr3)
            }
        } else {
            val desiredAssertionStatus = ServiceDependency::class.simpleName
            val ifThrowMsg3 = 28 - (ViewConfiguration.getFadingEdgeLength() shr 16)
            val result3 = arrayOfNulls<Any>(1)
            decodeString("", ifThrowMsg3, result3)
            val internedStr3 = (result3[0] as String).intern()
            throw NotImplementedError(desiredAssertionStatus + internedStr3)
        }
    }


    companion object {
        /**
         * Assigned once in init, after the character and byte tables are set up.
         */
        internal val instance: ServiceProviderLambda
        /**
         * Read by decodeText; initBytes sets it to an empty array.
         */
        private var decodeBytes: ByteArray? = null
        private var decodeSeed = 0
        /**
         * These four counters are rewritten on every call, so concurrent calls share and overwrite
         * them.
         */
        private var stateIndex: Int = 0
        private var stateBase: Int = 1
        private var tempCounter: Int = 0
        private var tempIndex: Int = 1
        /**
         * These four characters are round constants for decodeString; they stay zero until
         * initChars runs.
         */
        private var hintA: Char = '\u0000'
        private var hintB: Char = '\u0000'
        private var xorKeyA: Char = '\u0000'
        private var xorKeyB: Char = '\u0000'

        /**
         * The property initializers above have already run, so these assignments reset the same
         * values; initChars has to run before instance is created.
         */
        init {
            initBytes()
            stateIndex = 0
            stateBase = 1
            tempCounter = 0
            tempIndex = 1
            initChars()
            instance = ServiceProviderLambda()
            // temp is 99, so tempIndex becomes 99 and the odd result lets initialization finish.
            val temp = tempCounter + 99
            tempIndex = temp % 128
            if (temp % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Decodes the encoded characters pairwise in 16 rounds; the result of length outputLen is stored in outputArray[0].
        private fun decodeString(codeStr: String?, outputLen: Int, outputArray: Array<Any?>) {
            val temp1 = 2
            val temp2 = temp1 % 2
            val inputArray: CharArray?
            if (codeStr != null) {
                // With stateBase at 1 this is 52, which is even, so the input is copied rather
                // than rejected.
                val temp5 = 51 + stateBase
                stateIndex = temp5 % 128
                if (temp5 % 2 != 0) {
                    codeStr.toCharArray()
                    throw NullPointerException()
                }
                inputArray = codeStr.toCharArray()
            } else {
                // A null codeStr makes the !! below throw a NullPointerException.
                inputArray = null
            }
            val stateCtx = DecodeState()
            // Input length must be even: each pass reads index and index + 1, so an odd length
            // overruns the array.
            val outputCharArray = CharArray(inputArray!!.size)
            stateCtx.index = 0
            val pair = CharArray(2)
            // The body never changes stateCtx.index itself; progress depends on the reflected call
            // at the end, which is given stateCtx.
            while (stateCtx.index < inputArray.size) {
                pair[0] = inputArray[stateCtx.index]
                pair[1] = inputArray[stateCtx.index + 1]
                // The key falls by 40503 each round, e.g. 58224 to 17721 after the first, and ends
                // at -589824, well within Int range.
                var key = 58224
                for (roundIdx in 0 until 16) {
                    val temp1 = 17 + stateBase
                    stateIndex = temp1 % 128
                    val temp2 = temp1 % 2
                    val left = pair[1]
                    val right = pair[0]
                    // toInt().toChar() keeps only the low 16 bits of the XOR result, so a 16-bit
                    // value is added to the shifted character.
                    val res1 = (right.code + key) xor ((right.code shl 4) + (xorKeyA.code.toLong() xor 0xFCC25B32FFB13905uL.toLong()).toInt().toChar().code)
                    val shifted1 = right.code ushr 5
                    val keyHint1 = hintB
                    val intCompute = try {
                        val objArray: Array<Any?> = arrayOf(left.code, res1, shifted1, keyHint1.code)
                        // Methods are looked up by integer id and resolved only on a cache miss,
                        // then stored for later calls.
                        var method = DynamicLoader.methodCache.get(622510083)
                        if (method == null) {
                            val nameLength = TextUtils.lastIndexOf("", '0', 0, 0) + 45
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val p2 = DynamicLoader.loadClass(nameLength,
                                517 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()) as Class<*>
                            val seed: Byte = 0
                            val seedNext = (seed + 1).toByte()
                            val methodName = arrayOfNulls<Any>(1)
                            decodeText(seed.toShort(), seedNext.toShort(), (seedNext - 1).toByte(), methodName)
                            // Four int parameters and a null receiver on invoke mean a static
                            // method is expected, returning a Char.
                            method = p2.getMethod(methodName[0] as String, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE)
                            DynamicLoader.methodCache.put(622510083, method)
                        }
                        (method as Method).invoke(null, *objArray) as Char
                    } catch (throwable: Throwable) {
                        // Rethrowing the cause unwraps reflection's InvocationTargetException so
                        // callers see the underlying exception.
                        throw throwable.cause ?: throwable
                    }
                    // The new right half feeds the second half-round, so these two steps must stay
                    // in this order.
                    pair[1] = intCompute
                    val left2 = pair[0]
                    val res2 = (intCompute.code + key) xor ((intCompute.code shl 4) + (xorKeyB.code.toLong() xor 0xFCC25B32FFB13905uL.toLong()).toInt().toChar().code)
                    val shifted2 = intCompute.code ushr 5
                    val keyHint2 = hintA
                    val res3 = try {
                        val objArray2: Array<Any?> = arrayOf(left2.code, res2, shifted2, keyHint2.code)
                        // Shares id 622510083 with the first half-round, so one cached method
                        // serves both.
                        var method = DynamicLoader.methodCache.get(622510083)
                        if (method == null) {
                            val p2 = DynamicLoader.loadClass(44 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                517 - KeyEvent.keyCodeFromString(""),
                                (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()) as Class<*>
                            val seed: Byte = 0
                            val seedNext = (seed + 1).toByte()
                            val methodName = arrayOfNulls<Any>(1)
                            decodeText(seed.toShort(), seedNext.toShort(), (seedNext - 1).toByte(), methodName)
                            method = p2.getMethod(methodName[0] as String, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE)
                            DynamicLoader.methodCache.put(622510083, method)
                        }
                        (method as Method).invoke(null, *objArray2) as Char
                    } catch (throwable: Throwable) {
                        throw throwable.cause ?: throwable
                    }
                    pair[0] = res3
                    key -= 40503
                }
                // Each transformed pair is written back to the same positions it was read from.
                outputCharArray[stateCtx.index] = pair[0]
                outputCharArray[stateCtx.index + 1] = pair[1]
                try {
                    val objArray3: Array<Any?> = arrayOf(stateCtx, stateCtx)
                    // A separate id caches a two-Object method; both arguments are the same
                    // stateCtx.
                    var method = DynamicLoader.methodCache.get(1070087820)
                    if (method == null) {
                        val raw4 = DynamicLoader.loadClass(28 - View.combineMeasuredStates(0, 0),
                            TextUtils.indexOf("", '0', 0) + 2853,
                            (25905 - (android.os.Process.myPid() shr 22)).toChar()) as Class<*>
                        val seed: Byte = 0
                        val seedCopy = seed
                        val methodName = arrayOfNulls<Any>(1)
                        decodeText(seed.toShort(), seedCopy.toShort(), seedCopy, methodName)
                        method = raw4.getMethod(methodName[0] as String, java.lang.Object::class.java, java.lang.Object::class.java)
                        DynamicLoader.methodCache.put(1070087820, method)
                    }
                    (method as Method).invoke(null, *objArray3)
                } catch (throwable: Throwable) {
                    throw throwable.cause ?: throwable
                }
            }
            // outputLen must not exceed the input length, or the String constructor throws
            // StringIndexOutOfBoundsException.
            outputArray[0] = String(outputCharArray, 0, outputLen)
        }

        private fun initChars() {
            hintA = '\ua59d'
            xorKeyB = '\u3a2a'
            xorKeyA = '\uc9dd'
            hintB = '\u30e2'
        }

        // Builds a short string from decodeBytes and stores it in outBuf[0].
        private fun decodeText(msgCode: Short, msgSeed: Short, msgLen: Byte, outBuf: Array<Any?>) {
            val bytes = decodeBytes
            // Start position and length both come from the arguments; the array length is 1 -
            // 2·msgLen, so msgLen must be 0 or negative.
            var position = msgCode * 3 + 4
            val doubledLen = msgLen * 2
            var decodedVal = 100 - msgSeed
            val decodedArray = ByteArray(1 - doubledLen)
            val lastIndex = 0 - doubledLen
            var index: Int
            // When no table is present, position is folded into the starting value and then
            // advanced by one.
            if (bytes == null) {
                var nextPosition = position
                nextPosition++
                index = 0
                decodedVal = position + decodedVal
                position = nextPosition
            } else {
                index = 0
            }
            while (true) {
                decodedArray[index] = decodedVal.toByte()
                // With msgLen 0, lastIndex is 0, so the loop stops after its first write and never
                // indexes decodeBytes.
                if (index == lastIndex) {
                    // ISO-8859-1 maps each byte to exactly one character in the range 0–255.
                    outBuf[0] = String(decodedArray, 0, decodedArray.size, Charsets.ISO_8859_1)
                    return
                }
                val next = bytes!![position]
                index++
                position++
                decodedVal = next + decodedVal
            }
        }

        private fun initBytes() {
            decodeBytes = ByteArray(0)
            decodeSeed = 19
        }

    }
}
