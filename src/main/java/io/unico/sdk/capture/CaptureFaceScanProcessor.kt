/*
 * Runs a face-scan session through the JalvoLia SDK and turns its outcome into callbacks:
 * construction updates the SelfieSetup index and launches the session right away, and the SDK
 * later hands each session result to processSessionWhileJalvoLiaSDKWaits. A successful result with
 * a positive index starts a step flow on the dispatcher, in which a FlowListener relays payload
 * requests to titleFn and step responses back to the SDK callback. Any other result cancels the
 * SDK callback and reports at once. The companion object rebuilds metadata strings with a pair
 * cipher whose helper methods are looked up by reflection and cached.
 */
package io.unico.sdk.capture

import android.content.Context
import com.jalvolia.sdk.JalvoLiaFaceScanProcessor
import com.jalvolia.sdk.JalvoLiaFaceScanResultCallback
import com.jalvolia.sdk.JalvoLiaSessionActivity
import com.jalvolia.sdk.JalvoLiaSessionResult
import com.jalvolia.sdk.JalvoLiaSessionStatus
import java.lang.reflect.Method
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CaptureFaceScanProcessor(
    sessionToken: String,
    private val context: Context,
    private val position: SelfieSetup,
    private val index: Int,
    private val titleFn: suspend (EncryptionRequest) -> String?,
    private val onFailure: (CaptureResult) -> Unit,
    private val onCancel: (Boolean) -> Unit,
    private val onResult: (JalvoLiaSessionResult, LivenessData) -> Unit,
    private val locales: LocaleProvider,
    private val label: String,
    dispatcher: CoroutineDispatcher = Dispatchers.IO
) : JalvoLiaFaceScanProcessor, CoroutineScope {

    /**
     * The context holds only the dispatcher and no Job, so coroutines started by launch have no
     * parent job in this scope.
     */
    override val coroutineContext: CoroutineContext = dispatcher

    /**
     * Null until the SDK first delivers a result; every later delivery overwrites it, whatever its
     * status.
     */
    private var lastResult: JalvoLiaSessionResult? = null

    fun getLastResult() = lastResult

    /**
     * Built fresh on each report; an attempt count of zero becomes null, so count 0 gives null
     * while count 3 gives 3.
     */
    fun createResult(): LivenessData {
        val count = position.attemptCount()
        val flag = position.statusFlag()
        return LivenessData(
            ResultMetadata(decode(7, "", 108), decode(8, "", 29), decode(6, "", 4)),
            index,
            if (count == 0) null else count,
            flag
        )
    }

    /**
     * Any exception thrown while starting the session is reported as CaptureResult.Code(37)
     * instead of escaping the constructor.
     */
    private fun launchSession(sessionToken: String) {
        try {
            JalvoLiaSessionActivity.createAndLaunchSession(context, this, sessionToken)
        } catch (e: Exception) {
            onFailure(CaptureResult.Code(37))
        }
    }

    /**
     * Hands the session result, together with a freshly built capture result, to the result callback.
     */
    private fun reportResult(sessionResult: JalvoLiaSessionResult) {
        onResult(sessionResult, createResult())
    }

    /**
     * The try in processSessionWhileJalvoLiaSDKWaits only covers starting this coroutine;
     * exceptions thrown inside the flow are not caught there.
     */
    private fun dispatchSession(sessionResult: JalvoLiaSessionResult, faceScanResultCallback: JalvoLiaFaceScanResultCallback) = launch(coroutineContext) {
        position.start(label, object : FlowListener {
            override fun onReady() {
                // No action is needed at this point.
            }

            // A null from titleFn becomes an empty payload, so the flow always receives a String.
            override suspend fun requestPayload(): String = titleFn(locales.create(sessionResult)) ?: ""

            override fun onAbort(abort: Boolean) {
                onCancel(abort)
            }

            // Same order as the direct path: the SDK callback is cancelled before the result is
            // reported.
            override fun onFinished() {
                faceScanResultCallback.cancel()
                reportResult(sessionResult)
            }

            override fun onResponse(response: StepResponse) {
                faceScanResultCallback.proceedToNextStep(response.getPayload().getScanResultBlob())
            }

            // The failure is reported before the SDK callback is cancelled.
            override fun onError(error: StepError) {
                onFailure(CaptureResult.Code(37))
                faceScanResultCallback.cancel()
            }
        })
    }

    /**
     * This block follows the property initializers, so coroutineContext and lastResult are set
     * before the session that receives this object is launched.
     */
    init {
        position.updateIndex(index)
        launchSession(sessionToken = sessionToken)
    }

    override fun processSessionWhileJalvoLiaSDKWaits(sessionResult: JalvoLiaSessionResult, faceScanResultCallback: JalvoLiaFaceScanResultCallback) {
        lastResult = sessionResult
        val success = sessionResult.status == JalvoLiaSessionStatus.SESSION_COMPLETED_SUCCESSFULLY
        // For example, index 0 always takes the direct cancel-and-report path, while index 1 with
        // a successful status runs the step flow.
        val hasNextStep = index > 0
        try {
            if (success && hasNextStep) {
                dispatchSession(sessionResult, faceScanResultCallback)
            } else {
                faceScanResultCallback.cancel()
                reportResult(sessionResult)
            }
        } catch (e: Exception) {
            onFailure(CaptureResult.Code(37))
        }
    }

    companion object {
        private val nameBytes: ByteArray? = byteArrayOf()

        private val cipherTable: CharArray? = charArrayOf()

        private const val CIPHER_KEY = '\ue9a6'

        /**
         * These public fields are decoded once when the companion is initialized, with the same
         * arguments createResult passes on every call.
         */
        @Deprecated("")
        @JvmField
        var trailingMetadata = decode(6, "", 4)

        @Deprecated("")
        @JvmField
        var middleMetadata = decode(8, "", 29)

        @Deprecated("")
        @JvmField
        var leadingMetadata = decode(7, "", 108)

        /**
         * Decodes an encrypted string literal with a pair cipher over [cipherTable].
         */
        private fun decode(length: Int, encoded: String?, key: Byte): String {
            // Each non-equal pair is looked up in a grid stored row by row in the table, whose
            // width is keyCode, so a cell sits at row * keyCode + column.
            try {
                val input = encoded?.toCharArray()
                val state = PairCipherState()
                val objectType = Any::class.java
                val intType = Int::class.javaPrimitiveType!!
                // Before use, every table character is mapped through the same reflected method
                // that yields keyCode.
                var table = cipherTable
                if (table != null) {
                    val mapped = CharArray(table.size)
                    for (i in table.indices) {
                        mapped[i] = resolveMethod(2012443835, 29, 3000, Char(0), 0, intType)
                            .invoke(null, table[i].code) as Char
                    }
                    table = mapped
                }
                val keyCode = (resolveMethod(2012443835, 29, 3000, Char(0), 0, intType)
                    .invoke(null, CIPHER_KEY.code) as Char).code
                val out = CharArray(length)
                // With an odd length the last character has no partner, so it is only shifted by
                // key and the pair loop stops one short.
                val pairLength = if (length % 2 != 0) {
                    out[length - 1] = input!![length - 1] - key.toInt()
                    length - 1
                } else {
                    length
                }
                if (pairLength > 1) {
                    state.index = 0
                    while (state.index < pairLength) {
                        state.first = input!![state.index]
                        state.second = input[state.index + 1]
                        // A pair of two equal characters is not looked up in the grid; each one is
                        // shifted by key.
                        if (state.first == state.second) {
                            out[state.index] = state.first - key.toInt()
                            out[state.index + 1] = state.second - key.toInt()
                        } else {
                            val column = resolveMethod(
                                -1628500186, 29, 3113, Char(26766), 0x38,
                                objectType, objectType, intType, objectType, objectType, intType, objectType,
                                objectType, intType, objectType, objectType, intType, objectType
                            ).invoke(
                                null, state, state, keyCode, state, state, keyCode, state,
                                state, keyCode, state, state, keyCode, state
                            ) as Int
                            // When the computed column equals the second column, a second
                            // reflected method supplies the row index for the first output
                            // character.
                            if (column == state.secondColumn) {
                                val row = resolveMethod(
                                    649808315, 27, 2633, Char(0), 0x33,
                                    objectType, objectType, intType, intType, objectType, objectType,
                                    intType, intType, objectType, intType, objectType
                                ).invoke(
                                    null, state, state, keyCode, keyCode, state, state,
                                    keyCode, keyCode, state, keyCode, state
                                ) as Int
                                val secondIndex = state.secondRow * keyCode + state.secondColumn
                                out[state.index] = table!![row]
                                out[state.index + 1] = table[secondIndex]
                            } else if (state.firstRow == state.secondRow) {
                                // Same row: both columns shift one step back.
                                state.firstColumn = (state.firstColumn + keyCode - 1) % keyCode
                                state.secondColumn = (state.secondColumn + keyCode - 1) % keyCode
                                out[state.index] = table!![state.firstRow * keyCode + state.firstColumn]
                                out[state.index + 1] = table[state.secondRow * keyCode + state.secondColumn]
                            } else {
                                // Different row and column: each character takes the other's
                                // column on its own row.
                                out[state.index] = table!![state.firstRow * keyCode + state.secondColumn]
                                out[state.index + 1] = table[state.secondRow * keyCode + state.firstColumn]
                            }
                        }
                        state.index += 2
                    }
                }
                // The final step XORs every output character with 0x359a, including the unpaired
                // last one.
                for (i in 0 until length) {
                    out[i] = Char(out[i].code xor 0x359a)
                }
                return String(out)
            } catch (e: Throwable) {
                // Reflective invoke wraps failures, so the underlying cause is rethrown when one
                // exists.
                throw e.cause ?: e
            }
        }

        private fun resolveMethod(
            cacheKey: Int,
            classId: Int,
            classOffset: Int,
            classSeed: Char,
            nameSeed: Int,
            vararg parameterTypes: Class<*>
        ): Method {
            // The cache key alone identifies the method, so each key must always be used with the
            // same class, name and parameter types.
            var method = DecoderRegistry.methodCache[cacheKey]
            if (method == null) {
                val owner = DecoderRegistry.loadClass(classId, classOffset, classSeed) as Class<*>
                // getMethod only finds public methods, and the parameter types must match exactly.
                method = owner.getMethod(methodName(0, nameSeed.toByte(), 0), *parameterTypes)
                DecoderRegistry.methodCache[cacheKey] = method
            }
            return method as Method
        }

        private fun methodName(lengthSeed: Int, valueSeed: Byte, offsetSeed: Int): String {
            var value = 122 - valueSeed
            val bytes = nameBytes
            // With lengthSeed 0 the size is one, so the loop writes a single byte and returns
            // before nameBytes is indexed.
            val size = 1 - lengthSeed * 3
            var offset = offsetSeed * 4 + 4
            val out = ByteArray(size)
            // When nameBytes is null, the start value drops by the size and the read offset moves
            // forward by one.
            if (bytes == null) {
                value -= size
                offset++
            }
            var position = 0
            while (true) {
                out[position] = value.toByte()
                if (++position == size) {
                    return String(out, Charsets.ISO_8859_1)
                }
                // Each later byte is the previous value minus the next byte of nameBytes;
                // ISO_8859_1 then maps every byte to one character.
                value -= bytes!![offset]
                offset++
            }
        }
    }
}
