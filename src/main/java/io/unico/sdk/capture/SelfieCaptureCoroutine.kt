/*
 * Runs the capture start sequence as a suspend call. Host info is resolved and applied, and the
 * decrypted host key is checked. A token is then requested, and only after that is the key saved,
 * the session started, a monitor coroutine launched in the caller's scope, and capture started
 * with the same host info and key. Each early exit publishes one event and returns without
 * touching storage or the session. The private companion holds two helpers: decryptString runs a
 * 16-round Feistel-style block decode whose steps are Methods resolved by reflection and cached by
 * integer id, and decodeString builds those method names.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.privora.acessobio_android.onboarding.models.AcessoBioConfig
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Starts the capture flow:
 * reads the host key and host info from [AcessoBioConfig], requests a token for the key,
 * stores the key, starts the capture session and hands over to the controller.
 *
 * A missing host key or a failed token request is published through the controller's events.
 */
internal class SelfieCaptureCoroutine(
    private val config: AcessoBioConfig,
    private val controller: CaptureController
) {
    /**
     * Order matters here: host info is applied before the key check, so it takes effect even when
     * the flow stops at a missing key.
     */
    suspend operator fun invoke(hostContext: CoroutineScope) {
        val apiKey = config.getDecryptedHostKey(controller.hostKeyAlias)
        val hostInfoJson = controller.resolveHostInfo(config.getHostInfo())
        controller.applyHostInfo(hostInfoJson)

        if (apiKey == null) {
            controller.events.publish(CaptureEvent.LivenessActivity)
            return
        }

        val tokenResult = controller.tokenRepository.requestToken(apiKey)
        if (tokenResult is TokenResult.Failure) {
            val events = controller.events
            // Falls back to the generic error's code when the failure carries none, so fromCode
            // always receives a code; a failure with a null code publishes the event mapped from
            // CaptureEvent.GenericError.code.
            val errorCode = tokenResult.error.code ?: CaptureEvent.GenericError.code
            events.publish(CaptureEvent.fromCode(errorCode))
            return
        }
        // Reached only after a successful token request, so a rejected key is never stored.
        controller.keyStorage.save(apiKey)

        // The session is started before the monitor is launched, and launch returns at once, so
        // monitorSession runs alongside startCapture in hostContext rather than before it.
        controller.captureSession.start()
        hostContext.launch {
            controller.monitorSession()
        }

        controller.startCapture(hostInfoJson, apiKey)
    }

    private companion object {
        /**
         * Both tables start empty; decryptString reads keySchedule and decodeString reads
         * nameTable.
         */
        private var nameTable: ByteArray? = byteArrayOf()
        private var keySchedule: IntArray? = intArrayOf()

        /**
         * Decodes [encoded] block by block with round keys derived from [keySchedule];
         * the first [param] chars are written to `output[0]`.
         */
        private fun decryptString(encoded: IntArray, param: Int, output: Array<Any?>) {
            var tmp: Int
            val state = CipherState()
            val block = CharArray(4)
            val result = CharArray(encoded.size * 2)

            // Each key-schedule entry is passed through a static int-to-int Method found by
            // reflection; the Method is resolved on the first cache miss and stored in
            // ReflectionCache.methods under its id, so later entries and later calls reuse it.
            var keys = keySchedule
            if (keys != null) {
                val transformed = IntArray(keys.size)
                for (i in keys.indices) {
                    val key = keys[i]
                    val value = try {
                        var method = ReflectionCache.methods.get(317792223)
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val classIndex =
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 52
                            val classOffset = 2122 - ImageFormat.getBitsPerPixel(0)
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val owner = ReflectionCache.resolveClass(
                                classIndex, classOffset,
                                (1 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeString(0, 0, 1, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(317792223, method)
                        }
                        (method as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target in
                        // InvocationTargetException; rethrowing the cause surfaces the original
                        // exception to the caller.
                        throw e.cause ?: e
                    }
                    transformed[i] = value
                }
                keys = transformed
            }

            // The transformed schedule from the first pass only supplies the round-key count here.
            val length = keys!!.size
            val roundKeys = IntArray(length)
            // A second pass transforms the schedule again with the same cached Method, and the
            // result is copied into roundKeys, which needs at least 18 entries for the 16 rounds
            // plus the two final keys.
            var source = keySchedule
            if (source != null) {
                val transformed = IntArray(source.size)
                for (i in source.indices) {
                    val key = source[i]
                    val value = try {
                        var method = ReflectionCache.methods.get(317792223)
                        if (method == null) {
                            val classIndex = 52 - KeyEvent.normalizeMetaState(0)
                            val classOffset = 2123 - TextUtils.getCapsMode("", 0, 0)
                            val maxVolume = AudioTrack.getMaxVolume()
                            val owner = ReflectionCache.resolveClass(
                                classIndex, classOffset,
                                (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeString(0, 0, 1, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(317792223, method)
                        }
                        (method as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    transformed[i] = value
                }
                source = transformed
            }
            System.arraycopy(source, 0, roundKeys, 0, length)

            state.index = 0
            // Each pass reads two ints, so encoded must have an even size or reading index + 1
            // runs past the end.
            while (state.index < encoded.size) {
                // Each int holds two 16-bit chars, high half first: 0x00480069 splits into 0x0048
                // and 0x0069.
                block[0] = (encoded[state.index] shr 16).toChar()
                block[1] = encoded[state.index].toChar()
                block[2] = (encoded[state.index + 1] shr 16).toChar()
                block[3] = encoded[state.index + 1].toChar()

                with(state) {
                    // Rejoins the four chars into two 32-bit halves, which equal the two ints just
                    // read.
                    left = (block[0].code shl 16) + block[1].code
                    right = (block[2].code shl 16) + block[3].code
                }
                // roundKeys is reordered in place before and after each block, so every block sees
                // the key order left by the block before it.
                CipherState.reorderKeys(roundKeys)

                // Sixteen Feistel rounds: the left half is mixed with a round key and passed
                // through roundFunction, a reflected Method combines that value with the state
                // into the new right half, and the old right half moves to the left.
                for (i in 0..15) {
                    state.left = state.left xor roundKeys[i]
                    val mixed = CipherState.roundFunction(state.left)
                    val next = try {
                        var method = ReflectionCache.methods.get(2090314269)
                        if (method == null) {
                            val classIndex = 46 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val owner = ReflectionCache.resolveClass(
                                classIndex,
                                (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 1938,
                                (Gravity.getAbsoluteGravity(0, 0) + 61820).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeString(0, 0, 0, name)
                            method = owner.getMethod(
                                name[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java
                            )
                            ReflectionCache.methods.put(2090314269, method)
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = next
                }

                // Undoes the swap made by the last round, then mixes the halves with keys 16 and
                // 17.
                tmp = state.left
                state.left = state.right
                state.right = tmp
                state.right = state.right xor roundKeys[16]
                state.left = state.left xor roundKeys[17]
                // ushr and toChar split each half back into two chars; a left half of 0x00410042
                // gives 0x0041 and then 0x0042.
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                CipherState.reorderKeys(roundKeys)
                // The four chars are written from index * 2 onward, which matches result holding
                // two chars per input int.
                result[state.index * 2] = block[0]
                result[state.index * 2 + 1] = block[1]
                result[state.index * 2 + 2] = block[2]
                result[state.index * 2 + 3] = block[3]

                // Advances the state to the next block.
                try {
                    var method = ReflectionCache.methods.get(-354853043)
                    if (method == null) {
                        val classIndex = View.MeasureSpec.getSize(0) + 61
                        val minVolume = AudioTrack.getMinVolume()
                        method = (ReflectionCache.resolveClass(
                            classIndex,
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 3289,
                            (43567 - AndroidCharacter.getMirror('0').code).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(-354853043, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first param chars are kept, so param must not exceed encoded.size * 2.
            output[0] = String(result, 0, param)
        }

        /** Builds a name from [nameTable]; `output[0]` receives the result. */
        private fun decodeString(offset: Byte, length: Int, seed: Byte, output: Array<Any?>) {
            // The offset moves the table start back two entries per unit, and the seed lowers the
            // first byte by three per unit.
            var tableIndex = 4 - offset * 2
            val lastIndex = length * 2
            var value = 118 - seed * 3
            val table = nameTable
            val result = ByteArray(lastIndex + 1)
            var index = 0
            if (table == null) {
                value += -lastIndex
                tableIndex++
            }
            // Each byte after the first is the previous one minus the next table entry, with byte
            // wraparound, and length * 2 + 1 bytes are written in total. With length 0, as in
            // every call here, the loop returns after the first byte and never reads the table.
            while (true) {
                result[index] = value.toByte()
                if (index == lastIndex) {
                    // ISO-8859-1 maps each byte to one char, so the name has exactly lastIndex + 1
                    // chars.
                    output[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                index++
                value += -table!![tableIndex]
                tableIndex++
            }
        }
    }
}
