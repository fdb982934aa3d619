/*
 * Reports throwables to Sentry through a Hub. initialize takes options from the provider, sets the
 * DSN to a decoded string, lets the configurator adjust the options and builds the hub. report
 * builds an event from the throwable, fills in platform, message and timestamp, sends it through
 * the hub and tells the listener when capture returns an id. initialize must run before report;
 * until then hub is null and report drops every event without notice. The companion decodes
 * strings character by character through helper methods that are loaded by reflection and cached
 * in DecoderRuntime.methodCache, and it keeps modulo-128 counters whose parity picks branches.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import io.sentry.Hub
import io.sentry.protocol.Message

import java.lang.reflect.Method
import java.util.Date

class SentryErrorReporter(
    private val optionsConfigurator: SentryOptionsConfigurator,
    private val optionsProvider: SentryOptionsProvider,
    private val hubFactory: SentryHubFactory,
    private val eventFactory: SentryEventFactory,
    private val reportListener: ErrorReportListener
) : ErrorReporter {

    @Suppress("LocalVariableName")
    companion object {

        /**
         * Table read by decodeMethodName, plus a salt that is set but not read by any code here.
         */
        private var methodNameBytes: ByteArray? = null
        private var methodNameSalt = 0
        private var decodeMask = 0L
        private var decodeStep = 0
        private var decodeTurn = 0
        /**
         * callStep and callTurn are stepped by initialize and report, and decodeStep and
         * decodeTurn by decodeString; every update is reduced modulo 128.
         */
        private var callStep = 0
        private var callTurn = 0

        lateinit var platform: String

        /**
         * Runs once, when the companion is first used, so platform is ready before any instance
         * reports.
         */
        init {
            initMethodNameBytes()
            decodeStep = 0
            decodeTurn = 1
            callStep = 0
            callTurn = 1
            initDecodeMask()
            val length = PointF.length(0.0f, 0.0f)
            // PointF.length(0, 0) is 0, so the sign term is 0 and the key is 61463, the same key
            // report derives.
            val key = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 61463
            val out = arrayOfNulls<Any>(1)
            decodeString("", key, out)
            platform = (out[0] as String).intern()
            // With callStep reset to 0, step is 23, so callTurn becomes 23 and the even-step
            // branch is skipped.
            val step = callStep + 23
            callTurn = step % 128
            if (step % 2 == 0) {
                66 / 0
            }
        }

        // Decodes an encoded string through reflectively loaded helper methods
        private fun decodeString(encoded: String?, key: Int, out: Array<Any?>) {
            val chars: CharArray?
            if (encoded != null) {
                val step = decodeStep + 99
                decodeTurn = step % 128
                chars = encoded.toCharArray()
                val nextStep = decodeTurn + 75
                decodeStep = nextStep % 128
            } else {
                chars = null
            }
            // The cursor carries the key and the current position, and it is handed to the
            // reflective helpers, which read and move it.
            val cursor = DecoderCursor()
            cursor.key = key
            // encoded must be non-null; a null input leaves chars null, and the !! throws.
            val length = chars!!.size
            val decoded = LongArray(length)
            val result = CharArray(length)
            cursor.position = 0
            try {
                // First pass: each character is turned into a long by the transform helper and
                // then mixed with decodeMask and a fixed constant.
                while (cursor.position < chars.size) {
                    val step = decodeStep + 5
                    decodeTurn = step % 128
                    val index = cursor.position
                    val c = chars[cursor.position]
                    // The parity of step chooses between OR mixing and XOR mixing.
                    if (step % 2 == 0) {
                        // Helpers are looked up by a fixed int key and loaded only on a cache
                        // miss, so each reflective lookup happens at most once per key.
                        var transform = DecoderRuntime.methodCache[-1189392097]
                        if (transform == null) {
                            val loaded = DecoderRuntime.loadClass(
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 27,
                                ExpandableListView.getPackedPositionType(0L) + 2633,
                                (48 - AndroidCharacter.getMirror('0').code).toChar()
                            ) as Class<*>
                            val seed: Byte = 1
                            val offset = (seed - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            // Length and offset are both 0, so last is 0 and the name is one
                            // character, computed from 68 minus seed, without reading the table.
                            decodeMethodName(seed.toInt(), offset, offset, name)
                            transform = loaded.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            DecoderRuntime.methodCache[-1189392097] = transform
                        }
                        // The helper is static, so the receiver is null; the character code and
                        // the cursor are its arguments, and its result must be a Long.
                        val value = (transform as Method).invoke(null, c.code, cursor, cursor) as Long
                        decoded[index] = value or (decodeMask or -0x4ee68405edf88e56L)
                        var advance = DecoderRuntime.methodCache[-731638236]
                        if (advance == null) {
                            val classId = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 46
                            val memberId = (Process.myTid() shr 22) + 2716
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val loaded = DecoderRuntime.loadClass(
                                classId,
                                memberId,
                                (45118 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)).toChar()
                            ) as Class<*>
                            val seed: Byte = 0
                            val offset = seed
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(seed.toInt(), offset, offset, name)
                            advance = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            DecoderRuntime.methodCache[-731638236] = advance
                        }
                        (advance as Method).invoke(null, cursor, cursor)
                    } else {
                        var transform = DecoderRuntime.methodCache[-1189392097]
                        if (transform == null) {
                            val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val loaded = DecoderRuntime.loadClass(
                                27 - (if (convertQuartSecToDecDegrees > 0.0) 1 else if (convertQuartSecToDecDegrees == 0.0) 0 else -1),
                                2633 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                TextUtils.indexOf("", "", 0, 0).toChar()
                            ) as Class<*>
                            val seed: Byte = 1
                            val offset = (seed - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(seed.toInt(), offset, offset, name)
                            transform = loaded.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            DecoderRuntime.methodCache[-1189392097] = transform
                        }
                        val value = (transform as Method).invoke(null, c.code, cursor, cursor) as Long
                        decoded[index] = value xor (decodeMask xor -0x4ee68405edf88e56L)
                        var advance = DecoderRuntime.methodCache[-731638236]
                        if (advance == null) {
                            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                            val maxVolume = AudioTrack.getMaxVolume()
                            val loaded = DecoderRuntime.loadClass(
                                47 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1),
                                2717 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 45117).toChar()
                            ) as Class<*>
                            val seed: Byte = 0
                            val offset = seed
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(seed.toInt(), offset, offset, name)
                            advance = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            DecoderRuntime.methodCache[-731638236] = advance
                        }
                        (advance as Method).invoke(null, cursor, cursor)
                    }
                }
                // Second pass: each long is narrowed with toInt().toChar(), which keeps its low 16
                // bits as the output character.
                cursor.position = 0
                while (cursor.position < chars.size) {
                    val step = decodeTurn + 117
                    decodeStep = step % 128
                    result[cursor.position] = decoded[cursor.position].toInt().toChar()
                    var advance = DecoderRuntime.methodCache[-731638236]
                    if (advance == null) {
                        val loaded = DecoderRuntime.loadClass(
                            45 - TextUtils.indexOf("", '0'),
                            ExpandableListView.getPackedPositionChild(0L) + 2717,
                            (45116 - MotionEvent.axisFromString("")).toChar()
                        ) as Class<*>
                        val seed: Byte = 0
                        val offset = seed
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(seed.toInt(), offset, offset, name)
                        advance = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        DecoderRuntime.methodCache[-731638236] = advance
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                }
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's exception in InvocationTargetException, so the
                // cause is rethrown to surface the helper's own exception.
                throw e.cause ?: e
            }
            val text = String(result)
            val step = decodeTurn + 5
            decodeStep = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            // The text is returned through out[0]; callers cast it to String and intern it.
            out[0] = text
        }

        /**
         * A fixed mask that is combined with every transformed character in both mixing branches.
         */
        private fun initDecodeMask() {
            decodeMask = 4088650638906671888L
        }

        // Builds a reflective method name from the method name table
        private fun decodeMethodName(seed: Int, length: Byte, offset: Byte, out: Array<Any?>) {
            var value = 68 - seed
            val bytes = methodNameBytes
            // Reading starts at offset * 3 + 4, and last is length * 2, so the name has length * 2
            // + 1 bytes.
            var position = offset * 3 + 4
            val last = length * 2
            val result = ByteArray(last + 1)
            var index = -1
            // Only a null table shifts the start value by -last and skips one table position.
            if (bytes == null) {
                value += -last
                position++
            }
            while (true) {
                index++
                result[index] = value.toByte()
                if (index == last) {
                    // Each byte is masked with 0xff, so characters take unsigned values from 0 to
                    // 255.
                    out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                // Any length above 0 reads the table, so the table must hold enough bytes from
                // position onward; every call in this class passes length 0.
                value += -bytes!![position]
                position++
            }
        }

        private fun initMethodNameBytes() {
            // The table starts empty, so only calls with length 0 can complete.
            methodNameBytes = byteArrayOf()
            methodNameSalt = 170
        }
    }

    /**
     * Null until initialize assigns the hub that createHub returns.
     */
    private var hub: Hub? = null

    override fun initialize() {
        val step = callTurn + 71
        callStep = step % 128
        val options = optionsProvider.provideOptions()
        // The key adds 26393 to getFadingEdgeLength() shifted right by 16.
        val key = (ViewConfiguration.getFadingEdgeLength() shr 16) + 26393
        val out = arrayOfNulls<Any>(1)
        decodeString("", key, out)
        // The DSN is set before configure runs, so the configurator sees it and may change it, and
        // the hub is built from the options as they stand afterwards.
        options.dsn = (out[0] as String).intern()
        optionsConfigurator.configure(options)
        hub = hubFactory.createHub(options)
        val nextStep = callStep + 77
        callTurn = nextStep % 128
    }

    override fun report(source: String, throwable: Throwable, timestamp: Date) {
        val sentryEvent = eventFactory.createEvent(throwable)
        val complexToFloat = TypedValue.complexToFloat(0)
        // complexToFloat(0) is 0, so the key is 61463, the same key used for the companion's
        // platform.
        val key = 61463 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
        val out = arrayOfNulls<Any>(1)
        decodeString("", key, out)
        sentryEvent.platform = (out[0] as String).intern()
        val message = Message()
        // throwable.message can be null, and it is passed through unchanged as the formatted text.
        message.formatted = throwable.message
        sentryEvent.message = message
        sentryEvent.timestamp = timestamp
        // A local copy lets the null check smart-cast, because hub is a mutable property.
        val hub = this.hub
        // With no hub, the event is dropped and the listener is not called.
        if (hub != null) {
            val step = callStep + 105
            callTurn = step % 128
            // The listener is told only when captureEvent returns a non-null id.
            if (hub.captureEvent(sentryEvent) != null) {
                val nextStep = callStep + 103
                callTurn = nextStep % 128
                if (nextStep % 2 == 0) {
                    reportListener.onErrorReported(source)
                    throw NullPointerException()
                }
                reportListener.onErrorReported(source)
            }
        }
    }
}
