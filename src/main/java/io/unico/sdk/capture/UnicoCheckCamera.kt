/*
 * When the camera is closed by hand, fetches a key list and, if one exists, sends three host-key
 * requests in a fixed order. Each result is turned into replies on the ReplyChannel and a
 * DocumentXActivity display. Accepted and rejected results are handled differently, and other
 * result types do nothing. The key text for each reply is built from the result and a decoded
 * constant. Decoding runs methods found by reflection and cached in ReflectionCache, and it
 * threads one CipherState through every character step.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class UnicoCheckCamera(
    private val requester: HostKeyRequester,
    private val keySource: HostKeySource,
    private val responder: ReplyChannel
) : CameraReadyListener {

    /**
     * Returns false only when keySource gives no list, and true otherwise.
     */
    override fun onUserClosedCameraManually() = checkHostKeys()

    private fun checkHostKeys(): Boolean {
        val dilaria: List<String>? = keySource.provideKeys()

        // The let block yields the last handleResult call, which is always true, so ?: false
        // applies only to a null list.
        return dilaria?.let {
            // Requests run FIRST, SECOND, THIRD, all with the same list, and each result's replies
            // go out before the next request.
            handleResult(requester.requestHostKey(HostKeyRequest(KeyType.FIRST, dilaria)))
            handleResult(requester.requestHostKey(HostKeyRequest(KeyType.SECOND, dilaria)))
            handleResult(requester.requestHostKey(HostKeyRequest(KeyType.THIRD, dilaria)))
        } ?: false
    }

    /**
     * The returned true does not depend on the result type.
     */
    private fun handleResult(result: HostKeyResult): Boolean {
        when(result.type()) {
            ResultType.ACCEPTED -> {
                // The FOURTH reply carrying true is sent before the reply from the source's origin
                // that carries the key.
                responder.send(Reply(Origin.FOURTH, true))
                responder.send(Reply(originFor(result.source()), buildKey(result)))

                DocumentXActivity.show(true,
                    ResultInfo(originFor(result.source()).name,buildKey(result),)
                )
            }
            ResultType.REJECTED -> {
                // A rejected result sends a single FIFTH reply and passes null as the display's
                // first argument.
                responder.send(Reply(Origin.FIFTH, buildKey(result)))
                DocumentXActivity.show(null,
                    ResultInfo(originFor(result.source()).name,buildKey(result),)
                )
            }
            else -> {
                // Do nothing
            }
        }
        return true
    }

    /**
     * Joins the source's text, the decoded constant and the result's suffix, in that order.
     */
    private fun buildKey(rez: HostKeyResult) = rez.source().toString() + decode("\u8177\ub985\uf089", TextUtils.lastIndexOf("", '0', 0) + 14592).intern() + rez.suffix()

    /**
     * This when has no else branch, so a new KeyType value needs its own branch here.
     */
    private fun originFor(source: KeyType) = when(source) {
        KeyType.FIRST -> Origin.FIRST
        KeyType.SECOND -> Origin.SECOND
        KeyType.THIRD -> Origin.THIRD
    }

    companion object {
        private const val DECODE_MASK = -4719067799303807942L

        // Decodes an obfuscated string constant through the shared cipher routines loaded by reflection.
        private fun decode(encoded: String, key: Int): String {
            // The first pass computes a value per character, and the second pass resets the index
            // and converts those values to chars; both loops end only if advance moves state.index
            // forward.
            val chars = encoded.toCharArray()
            val state = CipherState()
            state.key = key
            val length = chars.size
            val values = LongArray(length)
            state.index = 0
            while (state.index < chars.size) {
                // The position is taken before cipherValue runs because that call receives the
                // state and may change it.
                val position = state.index
                val c = chars[state.index]
                val value = cipherValue(c, state)
                values[position] = value xor (DECODE_MASK xor -0x3564c20d7c876293L)
                advance(state)
            }
            val decoded = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                // Only the low 16 bits of each value survive the toInt().toChar() conversion.
                decoded[state.index] = values[state.index].toInt().toChar()
                advance(state)
            }
            return String(decoded)
        }

        private fun cipherValue(c: Char, state: CipherState): Long {
            try {
                // The reflected method is looked up once under this cache key and reused on later
                // calls.
                var method: Any? = ReflectionCache.methodCache.get(2101996192)
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        (KeyEvent.getMaxKeyCode() shr 16) + 1145,
                        (18111 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(),
                        Color.red(0) + 51
                    ) as Class<*>).getMethod("l", Int::class.java, Any::class.java, Any::class.java)
                    ReflectionCache.methodCache.put(2101996192, method)
                }
                return (method as Method).invoke(null, c.code, state, state) as Long
            } catch (e: Throwable) {
                // Rethrows the cause so callers see the reflected method's own exception rather
                // than the reflection wrapper.
                throw e.cause ?: e
            }
        }

        // Moves the cipher state on to the next character.
        private fun advance(state: CipherState) {
            try {
                // The method is cached under its own key, separate from the one cipherValue uses.
                var method: Any? = ReflectionCache.methodCache.get(-443850152)
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        472 - View.resolveSizeAndState(0, 0, 0),
                        (Color.green(0) + 20552).toChar(),
                        93 - View.combineMeasuredStates(0, 0)
                    ) as Class<*>).getMethod("t", Any::class.java, Any::class.java)
                    ReflectionCache.methodCache.put(-443850152, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }
}
