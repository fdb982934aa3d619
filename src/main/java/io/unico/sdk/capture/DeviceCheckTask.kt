/*
 * Runs a device check in three passes and reports what it finds. execute delegates to runChecks,
 * which fetches targets from targetsProvider and sends one CheckRequest per CheckType to
 * deviceChecker in PRIMARY, SECONDARY, TERTIARY order. Each CheckResult goes through handleResult,
 * which turns detections and failures into DeviceInfoEvents for eventReporter and entries for
 * CheckLogger. Event descriptions join the check type, a separator recovered at runtime by
 * decryptString, and the result detail. The companion counters stateIndex and stateStep are shared
 * by all instances and rewritten modulo 128 by the check methods.
 */
package io.unico.sdk.capture

import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

internal class DeviceCheckTask(
    private val deviceChecker: DeviceChecker,
    private val targetsProvider: CheckTargetsProvider,
    private val eventReporter: DeviceEventReporter
) :
    BackgroundTask {
    /**
     * Returns the Boolean from runChecks boxed as Any; the counter arithmetic here, as everywhere,
     * keeps stateIndex and stateStep in 0..127.
     */
    override fun execute(): Any {
        val step = stateIndex + 57
        stateStep = step % 128
        if (step % 2 == 0) {
            runChecks()
            throw NullPointerException()
        }
        return runChecks()
    }

    private fun runChecks(): Boolean {
        // A null target set skips deviceChecker entirely and yields false, so nothing is reported
        // or logged in that case.
        val targets = targetsProvider.targets()
        val checked: Boolean
        if (targets != null) {
            // The passes run in fixed order and each result is reported before the next check
            // starts; only the TERTIARY pass sets checked, and since handleResult returns true
            // whenever it returns, non-null targets give true.
            handleResult(deviceChecker.check(CheckRequest(CheckType.PRIMARY, targets)))
            handleResult(deviceChecker.check(CheckRequest(CheckType.SECONDARY, targets)))
            checked = handleResult(deviceChecker.check(CheckRequest(CheckType.TERTIARY, targets)))
            stateIndex = (stateStep + 5) % 128
        } else {
            checked = false
        }
        val step = stateStep + 43
        stateIndex = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return checked
    }

    /**
     * Companion state is shared across all instances: rotateIndex and rotateStep are touched only
     * by decryptString, stateIndex and stateStep only by the check methods.
     */
    companion object {
        /**
         * Increments that decodeName adds after the first byte; it is read only for names longer
         * than one byte.
         */
        private val nameBytes: ByteArray? = byteArrayOf()
        private val nameSeed: Int = 134
        private var rotateIndex: Int = 0
        private var rotateStep: Int = 1
        private var stateIndex: Int = 0
        private var stateStep: Int = 1
        /**
         * Round keys for decryptString: charKeyD and charKeyA go to the round function as they
         * are, while charKeyC and charKeyB are XORed with a 64-bit constant and truncated to a
         * char before entering the mixing term.
         */
        private var charKeyA: Char = '\u114f'
        private var charKeyB: Char = '\u2d50'
        private var charKeyC: Char = '\u00d0'
        private var charKeyD: Char = '\ua9be'


        /**
         * Maps each CheckType one-to-one onto its DeviceInfoResult counterpart, for example
         * SECONDARY gives SECONDARY_CHECK.
         */
        private fun toDeviceInfoResult(type: CheckType): DeviceInfoResult {
            stateStep = (stateIndex + 91) % 128
            val result = when (type) {
                CheckType.PRIMARY -> {
                    stateStep = (stateIndex + 103) % 128
                    DeviceInfoResult.PRIMARY_CHECK
                }
                CheckType.SECONDARY -> DeviceInfoResult.SECONDARY_CHECK
                CheckType.TERTIARY -> DeviceInfoResult.TERTIARY_CHECK
            }
            return result
        }


        /**
         * Joins the type name, the decoded separator and result.detail(); the separator is decoded
         * afresh on every call, and handleResult calls this twice per reported result.
         */
        private fun describe(result: CheckResult): String {
            val type = result.type().toString()
            // length is how many decoded chars are kept, since decryptString truncates its output
            // to it.
            val length = 2 - KeyEvent.getModifierMetaStateMask().toByte()
            val decoded = arrayOfNulls<Any>(1)
            decryptString("", length, decoded)
            val description = type + (decoded[0] as String).intern() + result.detail()
            val step = stateIndex + 35
            stateStep = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return description
        }

        // Runs 16 cipher rounds over each pair of chars; the round function is loaded reflectively and cached.
        private fun decryptString(source: String?, length: Int, result: Array<Any?>) {
            val chars: CharArray?
            if (source != null) {
                rotateStep = (rotateIndex + 95) % 128
                chars = source.toCharArray()
            } else {
                chars = null
            }
            val state = CipherState()
            val output = CharArray(chars!!.size)
            state.index = 0
            val pair = CharArray(2)
            // The source must have even length, because each pass reads chars[state.index + 1] as
            // the second half of the pair.
            while (state.index < chars.size) {
                pair[0] = chars[state.index]
                pair[1] = chars[state.index + 1]
                // sum starts at 58224 and drops by 40503 per round, so round r uses 58224 - 40503
                // * r: 17721 in round 1 and -22782 in round 2, staying negative after that.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    rotateIndex = (rotateStep + 33) % 128
                    val right = pair[1]
                    val left = pair[0]
                    // The left half is mixed as (left + sum) xor ((left shl 4) + a char derived
                    // from charKeyC) and also shifted right by 5; both values, plus charKeyD, go
                    // to the round function, which returns the new right half.
                    val mixedLeft = (left.code + sum) xor
                        ((left.code shl 4) + (charKeyC.code.toLong() xor 0xfcc25b32ffb13905uL.toLong()).toInt().toChar().code)
                    val shiftedLeft = left.code ushr 5
                    val newRight = try {
                        val args = arrayOf<Any?>(right.code, mixedLeft, shiftedLeft, charKeyD.code)
                        // The Method is cached under a fixed key, so class loading and name
                        // decoding run only on the first call; both halves of a round use this
                        // key, so the first half fills the cache for the second.
                        var method = ReflectionCache.methodCache.get(622510083)
                        if (method == null) {
                            val cipherClass = ReflectionCache.loadClass(
                                44 - ExpandableListView.getPackedPositionGroup(0L),
                                TextUtils.indexOf("", '0', 0) + 518,
                                (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                            ) as Class<*>
                            val base: Byte = 0
                            val next = (base + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(base, next.toShort(), (next - 1).toByte().toInt(), nameOut)
                            method = cipherClass.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methodCache.put(622510083, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps errors thrown by the target in
                        // InvocationTargetException; rethrowing the cause surfaces the underlying
                        // error and falls back to the caught one when there is no cause.
                        throw e.cause ?: e
                    }
                    pair[1] = newRight
                    val currentLeft = pair[0]
                    // The second half mirrors the first: the fresh right half, charKeyB and
                    // charKeyA produce the new left half, so each round updates both halves in
                    // turn.
                    val mixedRight = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (charKeyB.code.toLong() xor 0xfcc25b32ffb13905uL.toLong()).toInt().toChar().code)
                    val shiftedRight = newRight.code ushr 5
                    val newLeft = try {
                        val args = arrayOf<Any?>(currentLeft.code, mixedRight, shiftedRight, charKeyA.code)
                        var method = ReflectionCache.methodCache.get(622510083)
                        if (method == null) {
                            val cipherClass = ReflectionCache.loadClass(
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 44,
                                517 - KeyEvent.keyCodeFromString(""),
                                View.getDefaultSize(0, 0).toChar()
                            ) as Class<*>
                            val base: Byte = 0
                            val next = (base + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(base, next.toShort(), (next - 1).toByte().toInt(), nameOut)
                            method = cipherClass.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methodCache.put(622510083, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = newLeft
                    sum -= 40503
                    round++
                }
                // After 16 rounds the pair is written back at the same positions, so output
                // matches the input length.
                output[state.index] = pair[0]
                output[state.index + 1] = pair[1]
                try {
                    val args = arrayOf<Any?>(state, state)
                    // Nothing else in the loop changes state.index, so this call, given the same
                    // CipherState twice, must advance it for the loop to move to the next pair and
                    // end.
                    var method = ReflectionCache.methodCache.get(1070087820)
                    if (method == null) {
                        val cipherClass = ReflectionCache.loadClass(
                            28 - (ViewConfiguration.getTapTimeout() shr 16),
                            (ViewConfiguration.getLongPressTimeout() shr 16) + 2852,
                            (25905 - KeyEvent.getDeadChar(0, 0)).toChar()
                        ) as Class<*>
                        val base: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(base, base.toShort(), base.toInt(), nameOut)
                        method = cipherClass.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(1070087820, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars of output become the result, so length must not exceed
            // the source length.
            result[0] = String(output, 0, length)
        }

        // Builds a method name from the running sum over the name byte table.
        private fun decodeName(base: Byte, offset: Short, start: Int, result: Array<Any?>) {
            // The first byte is 100 - offset, and each further byte adds the next table entry at
            // index, starting at start * 3 + 4, to the running value.
            var index = start * 3 + 4
            var value = 100 - offset
            val table = nameBytes
            // base 0 gives length 1, so the loop writes one byte and returns before reading the
            // table; the table is read only when base is at least 1.
            val length = base * 3 + 1
            val bytes = ByteArray(length)
            var position: Int
            if (table == null) {
                position = 0
                value = length + value
                index++
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                if (++position == length) {
                    // ISO-8859-1 maps each byte to exactly one char, so the name has exactly
                    // length chars.
                    result[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += table!![index]
                index++
            }
        }
    }

    /**
     * Returns true whenever it completes; only DETECTED and FAILED statuses produce events and log
     * entries, and any other status is passed over.
     */
    private fun handleResult(result: CheckResult): Boolean {
        val step = stateStep + 9
        stateIndex = step % 128
        if (step % 2 != 0) {
            result.status().ordinal
            throw NullPointerException()
        }
        when (result.status()) {
            // A detection emits two events, a generic DETECTED flag and then one naming the check
            // that fired with its description, and logs that check with true.
            CheckStatus.DETECTED -> {
                eventReporter.report(DeviceInfoEvent(DeviceInfoResult.DETECTED, true))
                eventReporter.report(
                    DeviceInfoEvent(
                        toDeviceInfoResult(result.type()),
                        describe(result)
                    )
                )
                CheckLogger.log(
                    true,
                    CheckLogEntry(
                        toDeviceInfoResult(result.type()).name,
                        describe(result)
                    )
                )
                stateIndex = (stateStep + 31) % 128
            }

            // A failure emits a single CHECK_FAILED event and logs with null rather than true.
            CheckStatus.FAILED -> {
                eventReporter.report(
                    DeviceInfoEvent(
                        DeviceInfoResult.CHECK_FAILED,
                        describe(result)
                    )
                )
                CheckLogger.log(
                    null,
                    CheckLogEntry(
                        toDeviceInfoResult(result.type()).name,
                        describe(result)
                    )
                )
            }

            else -> {}
        }
        stateIndex = (stateStep + 107) % 128
        return true
    }
}
