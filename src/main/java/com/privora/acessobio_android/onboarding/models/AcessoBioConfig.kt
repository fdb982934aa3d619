/*
 * Holds six string settings for an onboarding configuration (project number, project id, mobile
 * app id, bundle identifier, host info and host key) and gives data-class style access to them
 * through getters, componentN, copy, equals and hashCode. Every accessor also steps a pair of
 * shared companion counters modulo 128, and the parity of those sums picks the branch that runs.
 * getDecryptedHostKey passes the stored key to a HostKeyDecryptor through decryptWith unless
 * isAnyBlank reports the checked fields empty, and in that case it returns the stored key.
 * toString builds labels at runtime with decodeChars and decodeBytes, which fetch their helper
 * methods by reflection and keep them in ReflectionCache under fixed integer ids.
 */
package com.privora.acessobio_android.onboarding.models

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import io.unico.sdk.capture.ByteDecodeState
import io.unico.sdk.capture.CharDecodeState
import io.unico.sdk.capture.DecryptionMode
import io.unico.sdk.capture.DecryptionRequest
import io.unico.sdk.capture.HostKeyDecryptor
import io.unico.sdk.capture.ReflectionCache

import java.lang.reflect.Method

/**
 * The constructor copies each argument into a private backing field without checking it, so empty
 * strings are accepted and only affect the result of isAnyBlank.
 */
class AcessoBioConfig(
    projectNumber: String,
    projectId: String,
    mobileSdkAppId: String,
    bundleIdentifier: String,
    hostInfo: String,
    hostKey: String
) {
    /**
     * The backing fields never change after construction; the counter updates in the accessors
     * write only to companion state, so two instances built from equal strings stay equal.
     */
    private val projectNumberValue: String = projectNumber
    private val projectIdValue: String = projectId
    private val mobileSdkAppIdValue: String = mobileSdkAppId
    private val bundleIdentifierValue: String = bundleIdentifier
    private val hostInfoValue: String = hostInfo
    private val hostKeyValue: String = hostKey

    /**
     * Steps both counters without using them for the result. Example: with accessCount 0 the sum
     * is 11, so accessMark becomes 11, and then 11 + 97 = 108 is stored in accessCount.
     */
    fun getProjectNumber(): String {
        val divisor = 2
        val remainder = 2 % divisor
        val sum = accessCount + 11
        val mark = sum % 128
        accessMark = mark
        val parity = sum % 2
        val value = projectNumberValue
        val next = mark + 97
        accessCount = next % 128
        val nextParity = next % 2
        return value
    }

    /**
     * Reads accessMark and writes accessCount first, the reverse of getProjectNumber. Example:
     * with accessMark 1 the sum is 22, so accessCount becomes 22, and then 22 + 35 = 57 is stored
     * in accessMark.
     */
    fun getProjectId(): String {
        val divisor = 2
        val remainder = 2 % divisor
        val sum = accessMark + 21
        var mark = sum % 128
        accessCount = mark
        if (sum % 2 != 0) {
            throw NullPointerException()
        }
        val projectId = projectIdValue
        mark += 35
        accessMark = mark % 128
        val parity = mark % 2
        return projectId
    }

    /**
     * Example: with accessCount 108 the sum is 217, so accessMark becomes 89, and then 89 + 111 =
     * 200 leaves accessCount at 72.
     */
    fun getMobileSdkAppId(): String {
        val divisor = 2
        val remainder = 2 % divisor
        val sum = accessCount + 109
        val mark = sum % 128
        accessMark = mark
        val parity = sum % 2
        val mobileSdkAppId = mobileSdkAppIdValue
        val next = mark + 111
        accessCount = next % 128
        if (next % 2 != 0) {
            val trap = 42 / 0
        }
        return mobileSdkAppId
    }

    /**
     * Both counter writes go to accessMark, so the second one replaces the first and accessCount
     * is only read. Example: with count 72 the first write gives 159 % 128 = 31 and the second
     * gives 99.
     */
    fun getBundleIdentifier(): String {
        val divisor = 2
        val remainder = 2 % divisor
        var count = accessCount
        val sum = count + 87
        accessMark = sum % 128
        if (sum % 2 == 0) {
            throw NullPointerException()
        }
        val bundleIdentifier = bundleIdentifierValue
        // count is still the snapshot taken before the first write, so the second value does not
        // depend on sum.
        count += 27
        accessMark = count % 128
        val parity = count % 2
        return bundleIdentifier
    }

    /**
     * Returns the stored host info unchanged. Both writes compute from the same accessCount
     * snapshot, so accessMark ends at (accessCount + 51) % 128, for example 51 when accessCount is
     * 0.
     */
    val hostInfo: String
        get() {
            val divisor = 2
            val remainder = 2 % divisor
            val count = accessCount
            val sum = count + 49
            accessMark = sum % 128
            val parity = sum % 2
            val hostInfo = hostInfoValue
            val next = count + 51
            accessMark = next % 128
            val nextParity = next % 2
            return hostInfo
        }

    /**
     * Returns the stored host key exactly as it was passed in; getDecryptedHostKey gives the
     * decrypted form. Example: with accessMark 1 this sets accessCount to 22 and then accessMark
     * to 39.
     */
    val hostKey: String
        get() {
            val divisor = 2
            val remainder = 2 % divisor
            val sum = accessMark + 21
            val mark = sum % 128
            accessCount = mark
            val parity = sum % 2
            val hostKey = hostKeyValue
            val next = mark + 17
            accessMark = next % 128
            val nextParity = next % 2
            return hostKey
        }

    /**
     * Both parity branches call isAnyBlank and decrypt when it returns false, that is, when at
     * least one of project number, project id, app id or host info is non-empty. The bundle
     * identifier and the host key itself play no part in this check.
     */
    fun getDecryptedHostKey(seedExtraction: HostKeyDecryptor): String {
        val divisor = 2
        val remainder = 2 % divisor
        val sum = accessCount + 7
        accessMark = sum % 128
        if (sum % 2 == 0) {
            val anyBlank = isAnyBlank()
            val trap = 15 / 0
            if (!anyBlank) {
                return decryptWith(seedExtraction)
            }
        } else {
            if (!isAnyBlank()) {
                return decryptWith(seedExtraction)
            }
        }
        // Reached from the odd-parity branch when isAnyBlank returned true; the key is returned
        // without being passed to the decryptor.
        val hostKey = hostKeyValue
        val next = accessCount + 93
        accessMark = next % 128
        if (next % 2 == 0) {
            val trap = 77 / 0
        }
        return hostKey
    }

    // True only when project number, project id, app id and host info are all empty.
    private fun isAnyBlank(): Boolean {
        val divisor = 2
        val remainder = 2 % divisor
        // Slots are filled in the same order the scan below reads them, and slot 3 is taken from
        // hostInfoEmpty, so the counter step above it runs only when host info is empty.
        val flags = arrayOfNulls<Boolean>(4)
        val length = projectNumberValue.length
        var hostInfoEmpty = false
        var result = true
        flags[0] = length == 0
        flags[1] = projectIdValue.length == 0
        flags[2] = mobileSdkAppIdValue.length == 0
        if (hostInfoValue.length == 0) {
            val sum = accessCount + 9
            accessMark = sum % 128
            val parity = sum % 2
            hostInfoEmpty = true
        }
        flags[3] = hostInfoEmpty
        // The scan stops at the first false flag. found is reset to null at the top of every pass,
        // so running off the end of the list leaves it null and result keeps its starting value of
        // true. Example: empty number with a non-empty id gives flags [true, false, ...], so the
        // scan stops at index 1 with found set to false.
        val iterator = listOf(*flags).iterator()
        var found: Boolean? = null
        while (true) {
            val hasNext = iterator.hasNext()
            found = null
            if (!hasNext) {
                break
            }
            val sum = accessMark + 31
            accessCount = sum % 128
            if (sum % 2 != 0) {
                iterator.next()!!
                throw NullPointerException()
            }
            found = iterator.next()
            if (!found!!) {
                val hit = accessMark + 123
                accessCount = hit % 128
                val hitParity = hit % 2
                break
            }
        }
        // A non-null last means the scan broke on a false flag, so result becomes false; the
        // counter arithmetic that follows does not affect the return value.
        val last = found
        if (last != null) {
            result = last
            val sum = accessMark + 81
            accessCount = sum % 128
            val parity = sum % 2
        }
        return result
    }

    /**
     * Wraps the stored host key in a DecryptionRequest tagged HOST_KEY and returns what the
     * decryptor produces. There is no try block here, so anything decrypt throws reaches the
     * caller of getDecryptedHostKey.
     */
    private fun decryptWith(seedExtraction: HostKeyDecryptor): String {
        val divisor = 2
        val remainder = 2 % divisor
        val decrypted = seedExtraction.decrypt(
            DecryptionRequest(hostKeyValue, DecryptionMode.HOST_KEY)
        )
        val sum = accessMark + 75
        accessCount = sum % 128
        val parity = sum % 2
        return decrypted
    }

    /**
     * Compares all six backing fields with String equality. Every mismatch path returns false and
     * only a full match returns true, so the result agrees with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        val divisor = 2
        val remainder = 2 % divisor
        if (this === other) {
            return true
        }
        if (other !is AcessoBioConfig) {
            return false
        }
        // Only the project number and project id mismatch paths step the counters; the other
        // mismatches return without touching them.
        if (projectNumberValue != other.projectNumberValue) {
            val sum = accessCount + 53
            accessMark = sum % 128
            val parity = sum % 2
            return false
        }
        // In this nesting, a project id mismatch falls to the counter step at the bottom, while an
        // app id or host info mismatch reaches the inner return false.
        if (projectIdValue == other.projectIdValue) {
            if (mobileSdkAppIdValue == other.mobileSdkAppIdValue) {
                if (bundleIdentifierValue != other.bundleIdentifierValue) {
                    return false
                }
                if (hostInfoValue == other.hostInfoValue) {
                    if (hostKeyValue != other.hostKeyValue) {
                        return false
                    }
                    return true
                }
            }
            return false
        }
        val sum = accessCount + 11
        accessMark = sum % 128
        val parity = sum % 2
        return false
    }

    /**
     * Combines the six field hashes with the usual multiplier 31 in declaration order, so configs
     * that are equal under equals hash the same; overflow wraps as in any Kotlin Int arithmetic.
     */
    override fun hashCode(): Int {
        val divisor = 2
        val remainder = 2 % divisor
        val sum = accessCount + 125
        accessMark = sum % 128
        val parity = sum % 2
        val result = ((((projectNumberValue.hashCode() * 31 + projectIdValue.hashCode()) * 31 +
                mobileSdkAppIdValue.hashCode()) * 31 + bundleIdentifierValue.hashCode()) * 31 +
                hostInfoValue.hashCode()) * 31 + hostKeyValue.hashCode()
        // next is computed from accessCount and not from the first result, so the earlier
        // accessMark write is replaced. Example: with accessCount 0, accessMark is set to 125 and
        // then to 119.
        val next = accessCount + 119
        accessMark = next % 128
        val nextParity = next % 2
        return result
    }

    /**
     * Interleaves six labels decoded at runtime with the six field values in declaration order,
     * and the raw host key is included. Each label is produced by decodeChars or decodeBytes
     * writing into a one-element out array, which acts as the return slot.
     */
    override fun toString(): String {
        val divisor = 2
        val remainder = 2 % divisor
        // Decoder arguments mix constants with values that Android static helpers return for zero
        // or empty inputs, so they are computed at call time from whatever those helpers return on
        // the running platform.
        val firstLength = (ViewConfiguration.getTouchSlop() shr 8) + 30
        val firstShift = (18 - TextUtils.lastIndexOf("", '0')).toByte()
        val firstOut = arrayOfNulls<Any>(1)
        decodeChars(firstLength, "",
            firstShift, firstOut)
        // intern() returns the pooled String instance, so repeated toString calls share one object
        // for each decoded label.
        val decodedFirst = (firstOut[0] as String).intern()
        val numberValue = projectNumberValue
        val secondKey = (43 - TextUtils.getCapsMode("", 0, 0)).toByte()
        val origin = PointF.length(0.0f, 0.0f)
        // The nested if reduces the float to its sign (-1, 0 or 1) before the constant is added;
        // the same sign pattern is used for several other float and long values in this method and
        // in the decoders.
        val secondOffset = (if (origin > 0.0f) 1 else if (origin == 0.0f) 0 else -1) - 1101334226
        val secondLength = -36 - (ViewConfiguration.getLongPressTimeout() shr 16)
        val secondBuilderSeed = -224793652 + TextUtils.lastIndexOf("", '0', 0, 0)
        val secondMask = (1 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toShort()
        val secondOut = arrayOfNulls<Any>(1)
        decodeBytes(secondKey, secondOffset, secondLength, secondBuilderSeed, secondMask, secondOut)
        val decodedSecond = (secondOut[0] as String).intern()
        val idValue = projectIdValue
        val thirdKey = (116 - Drawable.resolveOpacity(0, 0)).toByte()
        val thirdOffset = -1101334214 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
        val thirdLength = -37 - TextUtils.indexOf("", '0', 0, 0)
        val thirdBuilderSeed = Color.green(0) - 224793653
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val thirdMask = (-85 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toShort()
        val thirdOut = arrayOfNulls<Any>(1)
        decodeBytes(thirdKey, thirdOffset, thirdLength, thirdBuilderSeed, thirdMask, thirdOut)
        val decodedThird = (thirdOut[0] as String).intern()
        val appIdValue = mobileSdkAppIdValue
        val fourthLength = 19 - TextUtils.indexOf("", "")
        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
        val fourthShift = (62 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)).toByte()
        val fourthOut = arrayOfNulls<Any>(1)
        decodeChars(fourthLength, "", fourthShift, fourthOut)
        val decodedFourth = (fourthOut[0] as String).intern()
        val bundleValue = bundleIdentifierValue
        val fifthLength = View.MeasureSpec.makeMeasureSpec(0, 0) + 11
        val fifthShift = (TextUtils.lastIndexOf("", '0', 0, 0) + 49).toByte()
        val fifthOut = arrayOfNulls<Any>(1)
        decodeChars(fifthLength, "", fifthShift, fifthOut)
        val decodedFifth = (fifthOut[0] as String).intern()
        val infoValue = hostInfoValue
        val sixthKey = (TextUtils.indexOf("", '0') - 106).toByte()
        val length = PointF.length(0.0f, 0.0f)
        val sixthOffset = -1101334197 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
        val sixthLength = -36 - Color.argb(0, 0, 0, 0)
        val maxVolume = AudioTrack.getMaxVolume()
        val sixthBuilderSeed = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 224793654
        val sixthMask = ((ViewConfiguration.getKeyRepeatTimeout() shr 16) - 92).toShort()
        val sixthOut = arrayOfNulls<Any>(1)
        decodeBytes(sixthKey, sixthOffset, sixthLength, sixthBuilderSeed, sixthMask, sixthOut)
        val text = decodedFirst + numberValue + decodedSecond + idValue + decodedThird + appIdValue +
                decodedFourth + bundleValue + decodedFifth + infoValue +
                (sixthOut[0] as String).intern() + hostKeyValue + ""
        // The counters are stepped only after the whole string has been built, so any exception
        // thrown by a decoder leaves them unchanged.
        val sum = accessCount + 55
        accessMark = sum % 128
        val parity = sum % 2
        return text
    }

    /**
     * Each parameter defaults to this instance's field, so copy(hostKey = k) keeps the other five
     * values and replaces only the key. The new instance is built before the counter step.
     */
    fun copy(
        projectNumber: String = this.projectNumberValue,
        projectId: String = this.projectIdValue,
        mobileSdkAppId: String = this.mobileSdkAppIdValue,
        bundleIdentifier: String = this.bundleIdentifierValue,
        hostInfo: String = this.hostInfoValue,
        hostKey: String = this.hostKeyValue
    ): AcessoBioConfig {
        val divisor = 2
        val remainder = 2 % divisor
        val config = AcessoBioConfig(projectNumber, projectId, mobileSdkAppId, bundleIdentifier, hostInfo, hostKey)
        val sum = accessCount + 89
        accessMark = sum % 128
        if (sum % 2 == 0) {
            throw NullPointerException()
        }
        return config
    }

    /**
     * The componentN operators let callers destructure a config in field order, for example val
     * (number, id, app, bundle, info, key) = config, and each of them also steps the shared
     * counters.
     */
    operator fun component1(): String {
        val divisor = 2
        val remainder = 2 % divisor
        val sum = accessCount + 33
        accessMark = sum % 128
        if (sum % 2 == 0) {
            throw NullPointerException()
        }
        return projectNumberValue
    }

    /**
     * Like getProjectId, this reads accessMark and writes accessCount, so the parity it checks
     * depends on the most recent accessMark writer.
     */
    operator fun component2(): String {
        val divisor = 2
        val remainder = 2 % divisor
        val sum = accessMark + 71
        accessCount = sum % 128
        if (sum % 2 != 0) {
            throw NullPointerException()
        }
        return projectIdValue
    }

    operator fun component3(): String {
        val divisor = 2
        val remainder = 2 % divisor
        val sum = accessCount + 117
        accessMark = sum % 128
        if (sum % 2 == 0) {
            throw NullPointerException()
        }
        return mobileSdkAppIdValue
    }

    /**
     * Both writes go to accessMark from the same count snapshot. Example: with count 0 the value
     * becomes 95 and then 115.
     */
    operator fun component4(): String {
        val divisor = 2
        val remainder = 2 % divisor
        val count = accessCount
        val sum = count + 95
        accessMark = sum % 128
        val parity = sum % 2
        val bundleIdentifier = bundleIdentifierValue
        val next = count + 115
        accessMark = next % 128
        if (next % 2 == 0) {
            val trap = 36 / 0
        }
        return bundleIdentifier
    }

    operator fun component5(): String {
        val divisor = 2
        val remainder = 2 % divisor
        val sum = accessCount + 17
        accessMark = sum % 128
        if (sum % 2 == 0) {
            throw NullPointerException()
        }
        return hostInfoValue
    }

    /**
     * Writes accessMark from the sum and then accessCount from mark + 31. Example: with
     * accessCount 0, accessMark becomes 13 and accessCount becomes 44.
     */
    operator fun component6(): String {
        val divisor = 2
        val remainder = 2 % divisor
        val sum = accessCount + 13
        var mark = sum % 128
        accessMark = mark
        if (sum % 2 == 0) {
            throw NullPointerException()
        }
        val hostKey = hostKeyValue
        mark += 31
        accessCount = mark % 128
        val parity = mark % 2
        return hostKey
    }

    /**
     * The counters and tables live here, so every AcessoBioConfig instance and both decoders share
     * the same state.
     */
    companion object {
        /**
         * The init block sits between property initializers, and Kotlin runs these in source
         * order, so initNameTable assigns nameTable after its null initializer has run. If the
         * block were moved above this declaration, the null initializer would overwrite that
         * assignment.
         */
        private var nameTable: ByteArray? = null
        private var nameSeed = 0

        init {
            initNameTable()
        }

        /**
         * Read by decodeBytes only as the fallback source when byteTable is null.
         */
        private var shortTable: ShortArray? = null

        // Rotating counters; only their parity is ever read.
        private var decodeCount = 0
        /**
         * The counter starts values are 0 and 1 and every update adds a positive constant and
         * reduces modulo 128, so each counter stays in 0..127.
         */
        private var decodeMark = 1
        private var accessCount = 0
        private var accessMark = 1

        /**
         * charKey is passed through a reflective helper in decodeChars to get the grid width;
         * builderKey goes to the first-character helper in decodeBytes, and byteKey and byteOffset
         * are mixed into its length and position lookups.
         */
        private var charTable: CharArray? = charArrayOf()
        private var charKey = '\ue9a4'
        private var builderKey = -1249543076
        private var byteKey = -1193056226
        private var byteOffset = -112824593
        private var byteTable: ByteArray? = byteArrayOf()

        // Decodes a string from byteTable (or shortTable) using reflectively loaded helpers.
        private fun decodeBytes(key: Byte, offset: Int, lengthSeed: Int, builderSeed: Int, mask: Short, out: Array<Any?>) {
            val divisor = 2
            val remainder = 2 % divisor
            val state = ByteDecodeState()
            val builder = StringBuilder()
            val byteKeyValue = byteKey
            // The first helper turns lengthSeed and byteKey into a length. A result of -1 switches
            // to reading the length from the tables, and any other value is used directly.
            var length = try {
                // Every reflective lookup follows this pattern. On a cache miss, the class is
                // loaded, decodeName builds the method name, and the Method is stored under the
                // same id, so later calls skip the loading. Several call sites fill the same id,
                // and whichever runs first provides the cached Method.
                var method = ReflectionCache.methods.get(-788997336)
                if (method == null) {
                    val classIndex = (KeyEvent.getMaxKeyCode() shr 16) + 55
                    val classOffset = 1037 - TextUtils.getOffsetBefore("", 0)
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val type = ReflectionCache.loadClass(
                        classIndex, classOffset,
                        (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
                    ) as Class<*>
                    val seed: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeName(seed.toShort(), seed, (seed.toInt() or 0x27).toByte().toShort(), name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    ReflectionCache.methods.put(-788997336, method)
                }
                (method as Method).invoke(null, lengthSeed, byteKeyValue) as Int
            } catch (e: Throwable) {
                // Rethrows the cause when there is one, which for Method.invoke's
                // InvocationTargetException is the helper's own exception; otherwise the caught
                // Throwable is rethrown itself.
                throw e.cause ?: e
            }
            val hasTable: Int
            if (length == -1) {
                val sum = decodeCount + 47
                decodeMark = sum % 128
                val parity = sum % 2
                hasTable = 1
            } else {
                hasTable = 0
            }
            // On the table path, byteTable is mapped entry by entry into a new array through a
            // reflective helper, and the field itself is not replaced.
            if (hasTable != 0) {
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    var index = 0
                    while (index < size) {
                        val sum = decodeMark + 67
                        decodeCount = sum % 128
                        if (sum % 2 != 0) {
                            val item = table[index]
                            val value = try {
                                var method = ReflectionCache.methods.get(1731179746)
                                if (method == null) {
                                    val type = ReflectionCache.loadClass(
                                        Color.green(0) + 28,
                                        2688 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                                        View.getDefaultSize(0, 0).toChar()
                                    ) as Class<*>
                                    val seed: Byte = 0
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(seed.toShort(), seed, (seed.toInt() or 0x26).toByte().toShort(), name)
                                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                    ReflectionCache.methods.put(1731179746, method)
                                }
                                (method as Method).invoke(null, item.toInt()) as Byte
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            decoded[index] = value
                            continue
                        }
                        val item = table[index]
                        val value = try {
                            var method = ReflectionCache.methods.get(1731179746)
                            if (method == null) {
                                val classIndex = 28 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                                val minVolume = AudioTrack.getMinVolume()
                                val type = ReflectionCache.loadClass(
                                    classIndex,
                                    2688 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                    TextUtils.indexOf("", "", 0, 0).toChar()
                                ) as Class<*>
                                val seed: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(seed.toShort(), seed, (seed.toInt() or 0x26).toByte().toShort(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methods.put(1731179746, method)
                            }
                            (method as Method).invoke(null, item.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = value
                        index++
                    }
                    table = decoded
                }
                // The length is read from byteTable at a position returned by the offset helper
                // and then narrowed with toByte, so it falls in -128..127.
                if (table != null) {
                    val sum = decodeCount + 61
                    decodeMark = sum % 128
                    val mixed: Int
                    if (sum % 2 == 0) {
                        val source = byteTable
                        val offsetKey = byteOffset
                        val position = try {
                            var method = ReflectionCache.methods.get(-788997336)
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    Color.red(0) + 55,
                                    (android.os.Process.myTid() shr 22) + 1037,
                                    View.MeasureSpec.getSize(0).toChar()
                                ) as Class<*>
                                val seed: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(seed.toShort(), seed, (seed.toInt() or 0x27).toByte().toShort(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                ReflectionCache.methods.put(-788997336, method)
                            }
                            (method as Method).invoke(null, offset, offsetKey) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mixed = (source!![position] * 8897870049279436861L).toInt().toByte().toInt() ushr
                                (byteKey.toLong() xor 0x7b7b95aab8e3683dL).toInt()
                    } else {
                        val source = byteTable
                        val offsetKey = byteOffset
                        val position = try {
                            var method = ReflectionCache.methods.get(-788997336)
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    View.combineMeasuredStates(0, 0) + 55,
                                    1037 - ExpandableListView.getPackedPositionType(0L),
                                    (ViewConfiguration.getScrollBarSize() shr 8).toChar()
                                ) as Class<*>
                                val seed: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(seed.toShort(), seed, (seed.toInt() or 0x27).toByte().toShort(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                ReflectionCache.methods.put(-788997336, method)
                            }
                            (method as Method).invoke(null, offset, offsetKey) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mixed = (source!![position].toLong() xor 0x7b7b95aab8e3683dL).toInt().toByte().toInt() +
                                (byteKey.toLong() xor 0x7b7b95aab8e3683dL).toInt()
                    }
                    length = mixed.toByte().toInt()
                } else {
                    length = ((shortTable!![offset + (byteOffset.toLong() xor 0x7b7b95aab8e3683dL).toInt()].toLong()
                            xor 0x7b7b95aab8e3683dL).toInt().toShort() +
                            (byteKey.toLong() xor 0x7b7b95aab8e3683dL).toInt()).toShort().toInt()
                }
            }
            // Lengths of zero or below skip decoding entirely, so nothing is appended before the
            // builder is written to out.
            if (length > 0) {
                val sum = decodeMark + 7
                var mark = sum % 128
                decodeCount = mark
                val start: Int
                val flagged: Boolean
                if (sum % 2 != 0) {
                    start = (offset shl length) * 5 shr (byteOffset / 8897870049279436861L).toInt()
                    flagged = hasTable != 0
                } else {
                    start = offset + length - 2 + (byteOffset.toLong() xor 0x7b7b95aab8e3683dL).toInt()
                    flagged = hasTable == 1
                }
                val extra: Int
                if (flagged) {
                    extra = 1
                } else {
                    mark += 15
                    decodeMark = mark % 128
                    val parity = mark % 2
                    extra = 0
                }
                // state.index is the read cursor into the table, and extra moves the start by one
                // slot when the table path set the length.
                state.index = start + extra
                val builderSeedKey = builderKey
                // This helper receives the state, builderSeed, builderKey and builder; the first
                // character is then taken from state.current, appended, and kept as previous for
                // the loop.
                val target = try {
                    var method = ReflectionCache.methods.get(-1387297828)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            28 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 3029,
                            (32616 - KeyEvent.normalizeMetaState(0)).toChar()
                        ) as Class<*>
                        val seed: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(seed.toShort(), seed, (seed.toInt() or 0x25).toByte().toShort(), name)
                        method = type.getMethod(
                            name[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Any::class.java
                        )
                        ReflectionCache.methods.put(-1387297828, method)
                    }
                    (method as Method).invoke(null, state, builderSeed, builderSeedKey, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (target as StringBuilder).append(state.current)
                state.previous = state.current
                // As before, only whether this copy is null matters below: it decides whether
                // characters are read from byteTable or from shortTable.
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        val step = decodeCount + 107
                        decodeMark = step % 128
                        val stepParity = step % 2
                        decoded[index] = (table[index].toLong() xor 0x7b7b95aab8e3683dL).toInt().toByte()
                    }
                    table = decoded
                }
                val useTable = if (table != null) 1 else 0
                state.count = 1
                // Produces characters 2..length, so a length of 3 runs two passes after the first
                // character. Each pass combines one table entry with mask and key and adds or
                // shifts against the previous character's code, so every character depends on the
                // one before it.
                while (state.count < length) {
                    if (useTable != 0) {
                        val step = decodeCount + 23
                        decodeMark = step % 128
                        val next: Char
                        if (step % 2 == 0) {
                            val source = byteTable
                            val position = state.index
                            state.index = 0
                            val item = (source!![position] - 8897870049279436861L).toInt().toByte()
                            next = (state.previous.code ushr ((item * mask).toByte().toInt() xor key.toInt())).toChar()
                        } else {
                            // The post-decrement moves the cursor one slot back for the next pass.
                            val item = (byteTable!![state.index--].toLong() xor 0x7b7b95aab8e3683dL).toInt().toByte()
                            next = (state.previous.code + ((item + mask).toByte().toInt() xor key.toInt())).toChar()
                        }
                        state.current = next
                    } else {
                        val entry = (shortTable!![state.index--].toLong() xor 0x7b7b95aab8e3683dL).toInt().toShort()
                        state.current = (state.previous.code + ((entry + mask).toShort().toInt() xor key.toInt())).toChar()
                    }
                    // The new character is appended and also becomes previous, which keeps the
                    // chain going; count is the only thing that ends the loop.
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            // The decoded text goes into out[0] for the caller to cast and intern, since this
            // function returns nothing.
            out[0] = builder.toString()
        }

        // Decodes a string stored as character pairs laid out over the charTable grid.
        private fun decodeChars(length: Int, source: String?, shift: Byte, out: Array<Any?>) {
            val divisor = 2
            val remainder = 2 % divisor
            val chars: CharArray?
            if (source != null) {
                val sum = decodeMark + 51
                decodeCount = sum % 128
                val parity = sum % 2
                chars = source.toCharArray()
            } else {
                chars = null
            }
            val state = CharDecodeState()
            // Each charTable entry is passed through the reflective helper into a new array, and
            // only that copy is indexed when grid cells are looked up.
            var table = charTable
            if (table != null) {
                val sum = decodeCount + 5
                decodeMark = sum % 128
                val parity = sum % 2
                val size = table.size
                val decoded = CharArray(size)
                for (index in 0 until size) {
                    val step = decodeCount + 79
                    decodeMark = step % 128
                    val stepParity = step % 2
                    val item = table[index]
                    val value = try {
                        var method = ReflectionCache.methods.get(2012443835)
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                28 - android.os.Process.getGidForName(""),
                                2999 - KeyEvent.getModifierMetaStateMask().toByte(),
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
                            ) as Class<*>
                            val seed: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(seed.toShort(), seed, (seed.toInt() or 0x38).toByte().toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(2012443835, method)
                        }
                        (method as Method).invoke(null, item.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = value
                }
                val after = decodeMark + 71
                decodeCount = after % 128
                val afterParity = after % 2
                table = decoded
            }
            val key = charKey
            // width is the row length of the charTable grid, and each cell position is row * width
            // + column.
            val width = try {
                var method = ReflectionCache.methods.get(2012443835)
                if (method == null) {
                    val uptime = SystemClock.uptimeMillis()
                    val type = ReflectionCache.loadClass(
                        (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 28,
                        Color.green(0) + 3000,
                        KeyEvent.keyCodeFromString("").toChar()
                    ) as Class<*>
                    val seed: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeName(seed.toShort(), seed, (seed.toInt() or 0x38).toByte().toShort(), name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    ReflectionCache.methods.put(2012443835, method)
                }
                (method as Method).invoke(null, key.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // For an odd length, the last character is handled alone by subtracting shift, so the
            // pair loop sees an even count. Example: length 5 gives even 4, result[4] comes from
            // chars[4] minus shift, and the pairs are (0,1) and (2,3).
            val result = CharArray(length)
            val even: Int
            if (length % 2 != 0) {
                even = length - 1
                result[even] = (chars!![even].code - shift).toChar()
            } else {
                even = length
            }
            if (even > 1) {
                state.index = 0
                while (state.index < even) {
                    val step = decodeMark + 71
                    decodeCount = step % 128
                    val same: Boolean
                    if (step % 2 != 0) {
                        state.first = chars!![state.index]
                        state.second = chars[state.index % 0]
                        same = state.first == state.second
                    } else {
                        state.first = chars!![state.index]
                        state.second = chars[state.index + 1]
                        same = state.first == state.second
                    }
                    // An identical pair is not looked up in the grid; both characters are only
                    // shifted down by shift.
                    if (same) {
                        result[state.index] = (state.first.code - shift).toChar()
                        result[state.index + 1] = (state.second.code - shift).toChar()
                    } else {
                        // This helper is given the state and width several times and fills the row
                        // and column fields; its return value is compared with secondColumn to
                        // choose one of three layouts.
                        val match = try {
                            var method = ReflectionCache.methods.get(-1628500186)
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    Gravity.getAbsoluteGravity(0, 0) + 29,
                                    3113 - TextUtils.getOffsetAfter("", 0),
                                    (26766 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar()
                                ) as Class<*>
                                val seed: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(seed.toShort(), seed, seed.toShort(), name)
                                method = type.getMethod(
                                    name[0] as String, Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType, Any::class.java,
                                    Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java
                                )
                                ReflectionCache.methods.put(-1628500186, method)
                            }
                            (method as Method).invoke(
                                null, state, state, width.code, state, state, width.code, state, state,
                                width.code, state, state, width.code, state
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        if (match == state.secondColumn) {
                            val position = try {
                                var method = ReflectionCache.methods.get(649808315)
                                if (method == null) {
                                    val classIndex = 27 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                                    val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                                    val type = ReflectionCache.loadClass(
                                        classIndex,
                                        (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) + 2632,
                                        (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar()
                                    ) as Class<*>
                                    val seed: Byte = 0
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(seed.toShort(), seed, (seed + 5).toByte().toShort(), name)
                                    method = type.getMethod(
                                        name[0] as String, Any::class.java, Any::class.java,
                                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java,
                                        Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                        Any::class.java, Int::class.javaPrimitiveType, Any::class.java
                                    )
                                    ReflectionCache.methods.put(649808315, method)
                                }
                                (method as Method).invoke(
                                    null, state, state, width.code, width.code, state, state, width.code,
                                    width.code, state, width.code, state
                                ) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // Example: with width 10, row 2 and column 3, the position is 2 * 10 +
                            // 3 = 23.
                            val secondPosition = state.secondRow * width.code + state.secondColumn
                            result[state.index] = table!![position]
                            result[state.index + 1] = table[secondPosition]
                        } else if (state.firstRow == state.secondRow) {
                            state.firstColumn = (state.firstColumn + width.code - 1) % width.code
                            state.secondColumn = (state.secondColumn + width.code - 1) % width.code
                            val firstPosition = state.firstRow * width.code + state.firstColumn
                            val secondPosition = state.secondRow * width.code + state.secondColumn
                            result[state.index] = table!![firstPosition]
                            result[state.index + 1] = table[secondPosition]
                        } else {
                            val firstPosition = state.firstRow * width.code + state.secondColumn
                            val secondPosition = state.secondRow * width.code + state.firstColumn
                            result[state.index] = table!![firstPosition]
                            result[state.index + 1] = table[secondPosition]
                        }
                    }
                    state.index += 2
                }
            }
            // Every output character is XORed with the same constant, including the odd tail and
            // the shifted pairs, so this step is the last one applied to every path.
            for (index in 0 until length) {
                result[index] = (result[index].code xor 0x359a).toChar()
            }
            out[0] = String(result)
        }

        // Builds a reflective method name from nameTable.
        private fun decodeName(length: Short, step: Byte, seed: Short, out: Array<Any?>) {
            // Starting from seed + 66, each following byte adds the next nameTable delta to the
            // running value, and the loop ends once index reaches last.
            val table = nameTable
            val doubled = length * 2
            var value = seed + 66
            var position = 3 - step * 2
            // The array has 1 - 2 * length bytes, and last is its final index, so the loop writes
            // exactly that many bytes before it returns.
            val bytes = ByteArray(1 - doubled)
            val last = 0 - doubled
            var index: Int
            if (table == null) {
                index = 0
                value = position + last
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()
                val nextIndex = index + 1
                if (index == last) {
                    // Same byte-to-char mapping as String(byte[], 0).
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                val delta = table!![position]
                index = nextIndex
                value = delta + value
            }
        }

        /**
         * Called from the companion init block; calling it again assigns the same two values, so
         * repeated calls change nothing.
         */
        @JvmStatic
        fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 150
        }
    }
}
