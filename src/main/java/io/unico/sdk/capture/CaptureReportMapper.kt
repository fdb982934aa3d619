/*
 * Turns a CaptureResult into one of three report objects (process, status or errors) by copying
 * fields from its status, data and metadata. All three share builders for the metadata and
 * environment sub-reports. Some environment fields are fetched through
 * EnvironmentInfo.dispatchField, and three version strings pass through replaceDecoded, which
 * builds a search text and a replacement with decodeString. decodeString looks up helper methods
 * by reflection, names them with decodeName and caches each Method in ReflectionCache under an
 * integer key, so each lookup runs once. Every builder also updates mutable counters on this
 * singleton, and these values never reach the returned reports.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration

import java.lang.reflect.Method

/**
 * Maps a [CaptureResult] into the report models.
 */
object CaptureReportMapper {

    /**
     * Byte deltas that decodeName adds up, one per output byte after the first; assigned only by
     * initNameTable.
     */
    private var nameBytes: ByteArray? = null
    /**
     * Assigned together with nameBytes by initNameTable.
     */
    private var nameSalt = 0
    /**
     * decodeString writes this as a sum with decodeSeed modulo 128, so it stays in 0..127.
     */
    private var decodeCounter = 0
    /**
     * Assigned only in init, so it stays 1; the parity checks in decodeString that add constants
     * to it therefore always give the same answer.
     */
    private var decodeSeed = 0
    /**
     * flowCounter and flowSeed feed each other: each builder reads one, adds a constant and stores
     * the result modulo 128 in the other.
     */
    private var flowCounter = 0
    private var flowSeed = 0
    /**
     * Character grid read by decodeString; each entry is first mapped through a reflected char
     * method, then picked by row * width + column.
     */
    private var cipherAlphabet: CharArray? = null
    /**
     * Its mapped character code is the grid width used as row stride and column modulus in
     * decodeString.
     */
    private var gridKey = '\u0000'

    /**
     * initNameTable must run first so nameBytes is set before any decodeName call.
     */
    init {
        initNameTable()
        decodeCounter = 0
        decodeSeed = 1
        flowCounter = 0
        flowSeed = 1
        cipherAlphabet = charArrayOf()
        gridKey = '\ue9a0'
    }

    /**
     * Reflective entry point; only the first element of [args] is used.
     */
    @JvmStatic
    fun dispatchProcessReport(args: Array<Any?>, key: Int, check: Int, salt: Int): Any {
        // A first element that is not a CaptureResult throws ClassCastException here.
        val p = args[0] as CaptureResult
        // Each nested accessor is chained with ?., so a missing data, process, details or error
        // object gives null, and orEmpty turns the string fields into empty strings instead of
        // failing.
        val view = p.data()?.process()
        val model = view?.details()
        val err = model?.error()?.details()
        val bigBoss = view?.identifier().orEmpty()
        val customer = model?.state().orEmpty()
        val theme = model?.description().orEmpty()
        val datetime = err?.code().orEmpty()
        val collection = err?.message().orEmpty()
        val contentTimestamp = err?.detail().orEmpty()
        val hasBeenCaptured = p.status().isSuccessful()
        val status = p.status().message()
        // Besides returning the metadata report, this also rewrites flowSeed.
        val failureTrialId = buildMetadataReport(p.metadata())
        val failureTrial = p.status().code()
        // When data or environment is null, a default EnvironmentReport is used rather than a
        // partly filled one.
        val devInfo = p.data()?.environment()?.let { buildEnvironmentReport(it) } ?: EnvironmentReport()
        // Arguments are positional, so their order must match the ProcessReport constructor
        // exactly.
        return ProcessReport(
            bigBoss, customer, theme,
            datetime, collection, contentTimestamp,
            hasBeenCaptured, status,
            failureTrialId, failureTrial, devInfo
        )
    }

    /**
     * Fills a StatusReport from the success flag, message, metrics and metadata; the metrics come
     * from the StatusDetails that CaptureStatus.dispatchDetails returns, and any other return type
     * throws ClassCastException.
     */
    @JvmStatic
    fun buildStatusReport(it: CaptureResult): StatusReport {
        val unused = 2 % 2
        val report = StatusReport(
                it.status().isSuccessful(),
                it.status().message(),
                it.status().let { stack ->
                    CaptureStatus.dispatchDetails(arrayOf<Any?>(stack), 162160767, -162160767,
                            System.identityHashCode(stack)) as StatusDetails
                }.metrics(),
                buildMetadataReport(it.metadata())
        )
        // Metadata is built while the arguments are evaluated, so flowSeed changes first. From the
        // init values: buildMetadataReport sets flowSeed = (0 + 75) % 128 = 75, then this sets
        // flowCounter = (75 + 113) % 128 = 60.
        val step = flowSeed + 113
        flowCounter = step % 128
        val stepParity = step % 2
        return report
    }

    /**
     * Each validation item becomes a CaptureErrorReport; a missing data, validation or item list
     * gives an empty list, and the summary's label and value become the TermsReport strings, or
     * empty when absent.
     */
    @JvmStatic
    fun buildErrorsReport(fit: CaptureResult): ErrorsReport {
        val errors = fit.data()?.validation()?.items()
                ?.map { CaptureErrorReport(it.code(), it.field(), it.message()) }.orEmpty()
        val clientId = fit.status().message()
        val termsOfUse = fit.data()?.validation()?.summary()?.label()
                .orEmpty()
        return ErrorsReport(
            errors,
            clientId,
            TermsReport(
                    termsOfUse,
                    fit.data()?.validation()?.summary()?.value().orEmpty()
            ),
            buildMetadataReport(fit.metadata()),
            fit.status().code(),
            fit.data()?.environment()?.let { buildEnvironmentReport(it) } ?: EnvironmentReport()
        )
    }

    /**
     * Copies the four metadata fields as they are, then moves the counter pair along.
     */
    private fun buildMetadataReport(source: CaptureMetadata): MetadataReport {
        val unused = 2 % 2
        val report = MetadataReport(
                source.infoMessages(),
                source.networkStatuses(),
                source.deviceInfo(),
                source.failureTrial()
        )
        // flowSeed always ends up in 0..127; with flowCounter 60 it becomes (60 + 75) % 128 = 7.
        val step = flowCounter + 75
        flowSeed = step % 128
        val stepParity = step % 2
        return report
    }

    /**
     * Arguments are positional and must follow the EnvironmentReport constructor order. Each
     * dispatchField call selects a field by its integer pair and is cast to String?, so a
     * non-string result throws ClassCastException. The bundle, runtime and configuration versions
     * are rewritten by replaceDecoded.
     */
    private fun buildEnvironmentReport(it: EnvironmentInfo): EnvironmentReport {
        val unused = 2 % 2
        val report = EnvironmentReport(
                it.deploymentUuid(),
                it.clientId(),
                EnvironmentInfo.dispatchField(arrayOf<Any?>(it), -1263998988, 1263998992,
                        System.identityHashCode(it)) as String?,
                it.devInfo(),
                it.actionId(),
                it.sdkConfigUrl(),
                it.osVersion(),
                it.deviceModel(),
                it.availDeviceStorage(),
                it.sdkCpuName(),
                it.diskFreeSpace(),
                EnvironmentInfo.dispatchField(arrayOf<Any?>(it), 1199561630, -1199561627,
                        System.identityHashCode(it)) as String?,
                EnvironmentInfo.dispatchField(arrayOf<Any?>(it), -523704333, 523704341,
                        System.identityHashCode(it)) as String?,
                it.manufacturer(),
                it.debug(),
                it.networkType(),
                it.platform(),
                it.resolution(),
                it.network(),
                it.carrierName(),
                EnvironmentInfo.dispatchField(arrayOf<Any?>(it), -529970913, 529970918,
                        System.identityHashCode(it)) as String?,
                it.timestamp(),
                it.traceId(),
                it.sdkVersion(),
                it.sdkFlavor(),
                it.model(),
                it.sdkArchitecture(),
                it.appVersion(),
                it.appDebuggable(),
                EnvironmentInfo.dispatchField(arrayOf<Any?>(it), -1910190034, 1910190035,
                        System.identityHashCode(it)) as String?,
                EnvironmentInfo.dispatchField(arrayOf<Any?>(it), -999944134, 999944141,
                        System.identityHashCode(it)) as String?,
                it.roaming(),
                it.networkAvailable(),
                it.devIsEmulator(),
                EnvironmentInfo.dispatchField(arrayOf<Any?>(it), -664668231, 664668233,
                        System.identityHashCode(it)) as String?,
                it.devManufacturer(),
                it.devScreenWidth(),
                EnvironmentInfo.dispatchField(arrayOf<Any?>(it), -152385633, 152385633,
                        System.identityHashCode(it)) as String?,
                it.devFontScale(),
                it.networkCarrier(),
                it.networkCountry(),
                replaceDecoded(it.bundleVersion()),
                it.modelTag(),
                replaceDecoded(it.onnxRuntimeVersion()),
                replaceDecoded(it.productConfigurationVersion()),
                it.apk(),
                EnvironmentInfo.dispatchField(arrayOf<Any?>(it), 262276573, -262276564,
                        System.identityHashCode(it)) as String?,
                EnvironmentInfo.dispatchField(arrayOf<Any?>(it), 2013257634, -2013257628,
                        System.identityHashCode(it)) as String?,
                it.flavor(),
                it.architecture(),
                it.computeInUiThread(),
                it.showLogs(),
                it.showText(),
                it.deploymentKey()
        )
        // As in the other builders, only flowSeed changes: for example, flowCounter 60 gives (60 +
        // 3) % 128 = 63.
        val step = flowCounter + 3
        flowSeed = step % 128
        val stepParity = step % 2
        return report
    }

    /**
     * Decodes two strings with decodeString, a search text and its replacement, and returns
     * encoded with every occurrence of the first replaced by the second. Both are interned, so the
     * pooled instance is used.
     */
    private fun replaceDecoded(encoded: String): String {
        val unused = 2 % 2
        val step = flowCounter + 19
        flowSeed = step % 128
        val stepParity = step % 2
        // Length and offset are computed from platform values, not written as constants.
        val length = KeyEvent.getDeadChar(0, 0) + 2
        val offset = (15 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toByte()
        val decodedOut = arrayOfNulls<Any>(1)
        decodeString(length, "", offset, decodedOut)
        val decoded = (decodedOut[0] as String).intern()
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // Maps the sign of elapsedRealtime to -1, 0 or 1. Time since boot is positive, so this is
        // normally 1, and the offset on the next lines is 1 + 95 = 96.
        val replacementLength = if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1
        val elapsedRealtime1 = SystemClock.elapsedRealtime()
        val replacementOffset = ((if (elapsedRealtime1 < 0L) -1 else if (elapsedRealtime1 == 0L) 0 else 1) + 95).toByte()
        val replacementOut = arrayOfNulls<Any>(1)
        decodeString(replacementLength, "", replacementOffset, replacementOut)
        val result = encoded.replace(decoded, (replacementOut[0] as String).intern())
        // Moves flowCounter on from flowSeed, mirroring the update at the top of the method.
        val endStep = flowSeed + 13
        flowCounter = endStep % 128
        val endParity = endStep % 2
        return result
    }

    /**
     * Decodes [encoded] pair by pair with a character grid whose width comes from [gridKey],
     * then unmasks every character.
     */
    private fun decodeString(length: Int, encoded: String?, offset: Byte, out: Array<Any?>) {
        // Results come back through out[0], which callers cast to String.
        val unused = 2 % 2
        var seed = decodeSeed
        val step = seed + 51
        decodeCounter = step % 128
        val stepParity = step % 2
        val chars: CharArray?
        if (encoded != null) {
            seed += 91
            decodeCounter = seed % 128
            // seed is decodeSeed + 91 = 92, which is even, so this throw is not reached while
            // decodeSeed stays 1.
            if (seed % 2 != 0) {
                encoded.toCharArray()
                throw NullPointerException()
            }
            chars = encoded.toCharArray()
        } else {
            chars = null
        }
        // state carries the current pair position and characters into the reflected methods; the
        // row and column fields read later are never assigned in this method.
        val state = CipherState()
        var alphabet = cipherAlphabet
        // Builds a mapped copy of the grid so that cipherAlphabet itself stays unchanged.
        if (alphabet != null) {
            val copyStep = decodeSeed + 113
            decodeCounter = copyStep % 128
            val copyParity = copyStep % 2
            val size = alphabet.size
            val mapped = CharArray(size)
            for (k in 0 until size) {
                val c = alphabet[k]
                val mappedChar = try {
                    val args = arrayOf<Any?>(c.code)
                    // Key 2012443835 is shared with the gridKey lookup below, so whichever runs
                    // first loads and caches the Method, and later calls reuse it.
                    var method = ReflectionCache.methods.get(2012443835)
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val type = ReflectionCache.loadClass(
                                30 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                Color.green(0) + 3000,
                                (android.os.Process.myTid() shr 22).toChar()) as Class<*>
                        val zero = 0.toByte()
                        val zeroCopy = zero
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), zeroCopy.toShort(), zeroCopy.toInt(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methods.put(2012443835, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the callee's exception; rethrowing its cause makes the
                    // original exception reach the caller, and with no cause the exception is
                    // rethrown as it is.
                    throw e.cause ?: e
                }
                mapped[k] = mappedChar
            }
            alphabet = mapped
        }
        val key = gridKey
        // Maps gridKey through the same cached char method; keyValue.code is the grid width w.
        val keyValue = try {
            val args = arrayOf<Any?>(key.code)
            var method = ReflectionCache.methods.get(2012443835)
            if (method == null) {
                val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                val type = ReflectionCache.loadClass(
                        (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 28,
                        3000 - TextUtils.indexOf("", "", 0),
                        (Color.rgb(0, 0, 0) + 16777216).toChar()) as Class<*>
                val zero = 0.toByte()
                val zeroCopy = zero
                val name = arrayOfNulls<Any>(1)
                decodeName(zero.toShort(), zeroCopy.toShort(), zeroCopy.toInt(), name)
                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                ReflectionCache.methods.put(2012443835, method)
            }
            (method as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Odd lengths decode their last character alone by subtracting offset, and pairs cover the
        // rest: length 5 gives pairLimit 4, result[4] = chars[4] - offset, and pairs at 0-1 and
        // 2-3.
        val result = CharArray(length)
        val pairLimit: Int
        if (length % 2 != 0) {
            pairLimit = length - 1
            result[pairLimit] = (chars!![pairLimit].code - offset).toChar()
        } else {
            pairLimit = length
        }
        // A pair needs two characters, so with pairLimit 0 no grid lookup runs.
        if (pairLimit > 1) {
            state.position = 0
            while (state.position < pairLimit) {
                state.firstChar = chars!![state.position]
                state.secondChar = chars[state.position + 1]
                // Equal characters skip the grid: decodeSeed + 27 = 28 is even, so the else branch
                // runs and subtracts offset from both.
                if (state.firstChar == state.secondChar) {
                    val sameStep = decodeSeed + 27
                    decodeCounter = sameStep % 128
                    if (sameStep % 2 != 0) {
                        result[state.position] = (state.firstChar.code + offset).toChar()
                        result[state.position] = (state.secondChar.code * offset).toChar()
                    } else {
                        result[state.position] = (state.firstChar.code - offset).toChar()
                        result[state.position + 1] = (state.secondChar.code - offset).toChar()
                    }
                } else {
                    // Resolves a 13-argument static method, cached under -1628500186, that
                    // receives state and the width and returns a column.
                    val column = try {
                        val args = arrayOf<Any?>(
                                state, state, keyValue.code, state, state, keyValue.code, state,
                                state, keyValue.code, state, state, keyValue.code, state)
                        var method = ReflectionCache.methods.get(-1628500186)
                        if (method == null) {
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val classLength = (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 28
                            val classOffset = 3113 - (ViewConfiguration.getTapTimeout() shr 16)
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val type = ReflectionCache.loadClass(classLength, classOffset,
                                    ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
                                            + 26765).toChar()) as Class<*>
                            val zero = 0.toByte()
                            val zeroCopy = zero
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero.toShort(), zeroCopy.toShort(), (zeroCopy.toInt() or 0x38).toByte().toInt(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java)
                            ReflectionCache.methods.put(-1628500186, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // When the returned column equals secondColumn, a second reflected method
                    // (cached under 649808315) supplies the index of the first character, and the
                    // second character comes from secondRow * w + secondColumn.
                    if (column == state.secondColumn) {
                        val row = try {
                            val args = arrayOf<Any?>(
                                    state, state, keyValue.code, keyValue.code, state, state,
                                    keyValue.code, keyValue.code, state, keyValue.code, state)
                            var method = ReflectionCache.methods.get(649808315)
                            if (method == null) {
                                val classLength = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 27
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val type = ReflectionCache.loadClass(classLength,
                                        2633 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                        (-1 - android.os.Process.getGidForName("")).toChar()) as Class<*>
                                val zero = 0.toByte()
                                val zeroCopy = zero
                                val name = arrayOfNulls<Any>(1)
                                decodeName(zero.toShort(), zeroCopy.toShort(), (zeroCopy.toInt() or 0x33).toByte().toInt(), name)
                                method = type.getMethod(name[0] as String, Any::class.java, Any::class.java,
                                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType, Any::class.java,
                                        Int::class.javaPrimitiveType, Any::class.java)
                                ReflectionCache.methods.put(649808315, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val second = state.secondRow * keyValue.code + state.secondColumn
                        result[state.position] = alphabet!![row]
                        result[state.position + 1] = alphabet[second]
                    } else if (state.firstRow == state.secondRow) {
                        val rowStep = decodeSeed + 99
                        decodeCounter = rowStep % 128
                        val rowParity = rowStep % 2
                        state.firstColumn = (state.firstColumn + keyValue.code - 1) % keyValue.code
                        state.secondColumn = (state.secondColumn + keyValue.code - 1) % keyValue.code
                        val first = state.firstRow * keyValue.code + state.firstColumn
                        val second = state.secondRow * keyValue.code + state.secondColumn
                        result[state.position] = alphabet!![first]
                        result[state.position + 1] = alphabet[second]
                    } else {
                        val first = state.firstRow * keyValue.code + state.secondColumn
                        val second = state.secondRow * keyValue.code + state.firstColumn
                        result[state.position] = alphabet!![first]
                        result[state.position + 1] = alphabet[second]
                    }
                }
                state.position += 2
            }
        }
        // The XOR runs on every character, including the odd tail and equal pairs, so it is the
        // last step of decoding.
        for (k in 0 until length) {
            result[k] = (result[k].code xor 0x359a).toChar()
        }
        out[0] = String(result)
    }

    /**
     * Wraps the single argument in an array and casts the dispatcher's result back to
     * ProcessReport.
     */
    @JvmStatic
    fun buildProcessReport(color: CaptureResult): ProcessReport {
        return dispatchProcessReport(arrayOf<Any?>(color), -1927453863, 1927453863,
                System.currentTimeMillis().toInt()) as ProcessReport
    }

    /**
     * Builds a reflective method name from [nameBytes].
     */
    private fun decodeName(start: Short, count: Short, base: Int, out: Array<Any?>) {
        // Writes last + 1 bytes: the first is 122 - base and each later one adds the next table
        // delta. Every call site passes count 0, so last is 0, exactly one byte is written and the
        // table is never read.
        val last = count * 3
        var value = 122 - base
        val table = nameBytes
        // The table is read from index 4 - start * 4; start 0 begins at index 4.
        var index = 4 - start * 4
        val bytes = ByteArray(last + 1)
        var position: Int
        // With no table, the first value is raised by last and the index moves on, but any last
        // above 0 still reaches table!! in the loop and throws NullPointerException.
        if (table == null) {
            position = 0
            index++
            value = last + value
        } else {
            position = 0
        }
        while (true) {
            bytes[position] = value.toByte()
            if (position == last) {
                // This String constructor takes a high byte of 0, so each byte becomes the
                // character with the same code from 0 to 255, and negative bytes map to 128 to
                // 255.
                out[0] = java.lang.String(bytes, 0).toString()
                return
            }
            position++
            val delta = table!![index]
            index++
            value += delta
        }
    }

    /**
     * Called from init before decodeString can run; being internal, other code in the module can
     * call it to reassign nameBytes and nameSalt.
     */
    @JvmStatic
    internal fun initNameTable() {
        nameBytes = byteArrayOf()
        nameSalt = 179
    }
}
