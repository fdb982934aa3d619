/*
 * Converts every record from a RecordSource into a string-keyed map and returns one map per record
 * as a list from map. The key strings are built at companion initialisation and again for each
 * record by decodeString and decodeBytes. Those two routines transform characters through helper
 * methods that ReflectionCache loads and caches under fixed integer ids. Each record sub-object
 * (device, app, session, camera, location, errors, result, document types, steps) is converted by
 * a small helper. Location and errors go through dispatch, where selector arithmetic picks the
 * branch. The companion counters are kept modulo 128 and shared by map, buildRecords and most
 * helpers. Record extras are merged last, so an extra whose name equals a built key replaces that
 * entry.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.UUID

/**
 * Turns every record of [source] into one map of values; the map keys are decoded at runtime.
 */
class RecordMapper(private val source: RecordSource) : Mapper {
    /**
     * Everything lives in the companion, so the counters, tables and KEY_ strings are shared by
     * all RecordMapper instances. The fields are plain vars without synchronisation.
     */
    companion object {
        /**
         * Byte table that decodeName reads while building longer names. initDecodeTable sets it at
         * the very start of init, so decodeName sees a non-null table from the first call.
         */
        private var decodeTable: ByteArray? = null
        private var decodeTableSize: Int = 0
        /**
         * Passed as the second int to the per-character helper in decodeString. Every decoded char
         * goes through that helper, so changing this value changes all decodeString output.
         * initDecodeKeys sets it.
         */
        private var decodeStringState = 0
        /**
         * Source table for decodeBytes. When it is non-null, a mapped copy is made and the result
         * string is a slice of that copy.
         */
        private var decodeChars: CharArray? = null
        /**
         * cursorA and cursorB are advanced by decodeString and decodeBytes, each step storing
         * (other + constant) % 128 into the other. decodeString throws unless cursorA is even on
         * entry. Its reverse path moves cursorA on by 2 or 24, which keeps it even. Its plain path
         * writes only cursorB.
         */
        private var cursorA = 0
        private var cursorB = 0
        /**
         * flowCounter and flowToggle stay in 0..127. Each update writes (other + constant) % 128
         * into the opposite field, and several branches test the parity of that sum. Changing a
         * constant or the order of calls can change which branch later code takes.
         */
        private var flowCounter = 0
        private var flowToggle = 0

        /**
         * The public KEY_ fields hold empty strings until the companion init below finishes. Each
         * one is then replaced by an interned decoded string.
         */
        @java.lang.Deprecated
        @JvmField
        var KEY_STEPS: String = ""

        @java.lang.Deprecated
        @JvmField
        var KEY_DURATION: String = ""

        @java.lang.Deprecated
        @JvmField
        var KEY_MESSAGE: String = ""

        @java.lang.Deprecated
        @JvmField
        var KEY_DOCUMENT_TYPES: String = ""

        @java.lang.Deprecated
        @JvmField
        var KEY_RESULT: String = ""

        @java.lang.Deprecated
        @JvmField
        var KEY_ERRORS: String = ""

        @java.lang.Deprecated
        @JvmField
        var KEY_TYPE: String = ""

        @java.lang.Deprecated
        @JvmField
        var KEY_REASON: String = ""

        @java.lang.Deprecated
        @JvmField
        var KEY_LOCATION: String = ""

        @java.lang.Deprecated
        @JvmField
        var KEY_TIMESTAMP: String = ""

        @java.lang.Deprecated
        @JvmField
        var KEY_CAMERA: String = ""

        @java.lang.Deprecated
        @JvmField
        var KEY_SESSION: String = ""

        @java.lang.Deprecated
        @JvmField
        var KEY_APP: String = ""

        @java.lang.Deprecated
        @JvmField
        var KEY_DEVICE: String = ""

        @java.lang.Deprecated
        @JvmField
        var KEY_ORIGIN: String = ""

        /**
         * Runs once, when the companion is first used. It sets the decode tables and counters,
         * then fills each KEY_ field in turn. Each key is read from slot 0 of its own one-element
         * out-array, and decodeString or decodeBytes writes that slot as its last step.
         */
        init {
            initDecodeTable()
            cursorA = 0
            // cursorA is set to 0 before the first decodeString call because that call throws if
            // cursorA + 115 is even. With 0 the sum is 115, which is odd, and cursorB becomes 115.
            cursorB = 1
            flowCounter = 0
            flowToggle = 1
            // Must come before any decodeString call, which reads decodeStringState, and any
            // decodeBytes call, which reads decodeChars.
            initDecodeKeys()

            val stepsOut = arrayOfNulls<Any>(1)
            // Each argument is a small constant adjusted by a platform call. In order they are
            // shift, reverse, source string, char offset, length and the out-array.
            decodeString(
                (ViewConfiguration.getLongPressTimeout() shr 16) + 7,
                false,
                "",
                163 - (android.os.Process.myPid() shr 22),
                21 - ExpandableListView.getPackedPositionChild(0L),
                stepsOut
            )
            // intern makes this field share one String instance with any equal interned string,
            // including the keys that buildRecords interns for each record.
            KEY_STEPS = (stepsOut[0] as String).intern()

            val durationOut = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getEdgeSlop() shr 16) + 10,
                true,
                "",
                159 - TextUtils.indexOf("", "", 0),
                12 - KeyEvent.getDeadChar(0, 0),
                durationOut
            )
            KEY_DURATION = (durationOut[0] as String).intern()

            val messageOut = arrayOfNulls<Any>(1)
            decodeString(
                ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 4,
                true,
                "",
                ExpandableListView.getPackedPositionGroup(0L) + 162,
                TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f) + 9,
                messageOut
            )
            KEY_MESSAGE = (messageOut[0] as String).intern()

            val documentTypesOut = arrayOfNulls<Any>(1)
            decodeString(
                -TextUtils.indexOf("", '0'),
                true,
                "",
                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 167,
                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 6,
                documentTypesOut
            )
            KEY_DOCUMENT_TYPES = (documentTypesOut[0] as String).intern()

            val resultOut = arrayOfNulls<Any>(1)
            // decodeBytes reads start, length, subtract and rotation from params[0..3]. Its first
            // argument has to carry at least four ints.
            decodeBytes(intArrayOf(), "", true, resultOut)
            KEY_RESULT = (resultOut[0] as String).intern()

            val errorsOut = arrayOfNulls<Any>(1)
            decodeString(
                TextUtils.getCapsMode("", 0, 0) + 3,
                true,
                "",
                167 - TypedValue.complexToFloat(0).compareTo(0.0f),
                8 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                errorsOut
            )
            KEY_ERRORS = (errorsOut[0] as String).intern()

            val typeOut = arrayOfNulls<Any>(1)
            decodeBytes(intArrayOf(), "", false, typeOut)
            KEY_TYPE = (typeOut[0] as String).intern()

            val reasonOut = arrayOfNulls<Any>(1)
            decodeBytes(intArrayOf(), "", false, reasonOut)
            KEY_REASON = (reasonOut[0] as String).intern()

            val locationOut = arrayOfNulls<Any>(1)
            decodeBytes(intArrayOf(), "", false, locationOut)
            KEY_LOCATION = (locationOut[0] as String).intern()

            val timestampOut = arrayOfNulls<Any>(1)
            // A null source string skips decodeBytes' per-character flag step. The slice of the
            // table is then only rotated, reversed and shifted.
            decodeBytes(intArrayOf(), null, true, timestampOut)
            KEY_TIMESTAMP = (timestampOut[0] as String).intern()

            val cameraOut = arrayOfNulls<Any>(1)
            decodeString(
                View.getDefaultSize(0, 0) + 10,
                false,
                "",
                ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 162,
                12 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                cameraOut
            )
            KEY_CAMERA = (cameraOut[0] as String).intern()

            val sessionOut = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getJumpTapTimeout() shr 16) + 5,
                true,
                "",
                165 - TextUtils.getOffsetBefore("", 0),
                7 - (ViewConfiguration.getEdgeSlop() shr 16),
                sessionOut
            )
            KEY_SESSION = (sessionOut[0] as String).intern()

            val appOut = arrayOfNulls<Any>(1)
            decodeBytes(intArrayOf(), "", false, appOut)
            KEY_APP = (appOut[0] as String).intern()

            val deviceOut = arrayOfNulls<Any>(1)
            decodeString(
                1 - TextUtils.getCapsMode("", 0, 0),
                true,
                "",
                Color.blue(0) + 161,
                6 - KeyEvent.keyCodeFromString(""),
                deviceOut
            )
            KEY_DEVICE = (deviceOut[0] as String).intern()

            val originOut = arrayOfNulls<Any>(1)
            decodeString(
                2 - View.MeasureSpec.getSize(0),
                false,
                "",
                159 - ExpandableListView.getPackedPositionChild(0L),
                View.combineMeasuredStates(0, 0) + 3,
                originOut
            )
            KEY_ORIGIN = (originOut[0] as String).intern()

            // decodeString and decodeBytes never touch flowToggle, so it is still 1 from the
            // assignment above. flowCounter therefore leaves init as (1 + 53) % 128 = 54.
            val next = flowToggle + 53
            flowCounter = next % 128
        }

        // The arithmetic on the three selector ints decides which conversion runs.
        @JvmStatic
        fun dispatch(args: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
            // Treats args as [record, value], and the receiver record is not read. One branch
            // turns a List<ErrorInfo> into a list of maps, and the other turns a LocationInfo into
            // its map. Error callers need the selector sum to differ from 1, and location callers
            // need it to equal 1, for any clock value passed as i2. If the wrong branch runs, the
            // cast of args[1] fails.
            val notI = i.inv()
            val notI2 = i2.inv()
            val result: Any?
            if (i * 302 + i1 * 603 + ((notI or notI2).inv() or i1) * -602 +
                ((i or notI2 or i1).inv() or ((i2 or notI).inv() or (i1.inv() or notI).inv())) * -301 +
                (notI2 or i1).inv() * 301 != 1
            ) {
                val record = args[0] as Record?
                @Suppress("UNCHECKED_CAST")
                val errors = args[1] as List<ErrorInfo>?
                val list = ArrayList<Any?>()
                // A null errors list leaves the list empty, so this branch returns an empty list,
                // never null.
                if (errors != null) {
                    val iterator = errors.iterator()
                    val i6 = flowCounter + 61
                    flowToggle = i6 % 128
                    while (iterator.hasNext()) {
                        val error = iterator.next()
                        // Errors are converted in iteration order, so the output list matches the
                        // input order one to one.
                        list.add(error.toMap())
                    }
                    val i8 = flowToggle + 51
                    flowCounter = i8 % 128
                }
                // toList hands back a new read-only List, so the ArrayList built here is not
                // exposed.
                result = list.toList()
            } else {
                val record = args[0] as Record?
                val info = args[1] as LocationInfo?
                val i6 = flowCounter + 85
                var i7 = i6 % 128
                flowToggle = i7
                // A null location gives null here, unlike the errors branch, which gives an empty
                // list.
                if (info != null) {
                    i7 += 55
                    flowCounter = i7 % 128
                    result = info.toMap()
                } else {
                    result = null
                }
            }
            return result
        }

        /**
         * Builds a string of length chars from s. Each char is raised by offset, then mixed by a
         * reflected two-int helper together with decodeStringState. The state object then goes to
         * a second reflected helper. Afterwards the chars are rotated left by shift when shift > 0
         * and reversed when reverse is true, and the string goes into os[0]. s must hold at least
         * length chars.
         */
        private fun decodeString(shift: Int, reverse: Boolean, s: String?, offset: Int, length: Int, os: Array<Any?>) {
            val start = cursorA + 115
            cursorB = start % 128
            // Parity guard: an even cursorA + 115 throws, so cursorA has to be even on entry. With
            // cursorA = 0, start is 115 and cursorB becomes 115.
            if (start % 2 == 0) {
                throw NullPointerException()
            }
            // A null s gives a null input array, so any length above 0 fails at input!!, while
            // length 0 returns an empty string.
            val input = s?.toCharArray()
            val state = CharCipherState()
            var chars = CharArray(length)
            state.index = 0
            // The loop never increments state.index itself. It relies on the second reflected
            // helper, which receives the state, to move the index forward.
            while (state.index < length) {
                state.current = input!![state.index]
                // Example: offset 5 and input char code 97 give code 102 before the helper mixes
                // it.
                chars[state.index] = (offset + state.current.code).toChar()
                val position = state.index
                val c = chars[position]
                val key = decodeStringState
                val mixed = try {
                    // Methods are cached by a fixed id. The first call resolves the class through
                    // loadClass and the name through decodeName, and later calls reuse the cached
                    // Method.
                    var method = ReflectionCache.methods.get(-636811389)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            27 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                            2578 - (ViewConfiguration.getTouchSlop() shr 8),
                            (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(b.toInt(), b1.toShort(), (b1.toInt() or 0xe).toByte().toShort(), nameOut)
                        // The method takes two primitive ints. Invoking it with a null receiver
                        // requires it to be static.
                        method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.methods.put(-636811389, method)
                    }
                    (method as Method).invoke(null, c.code, key) as Char
                } catch (e: Throwable) {
                    // Rethrows the cause when there is one, otherwise the throwable itself. For an
                    // InvocationTargetException this is the exception raised inside the helper.
                    throw e.cause ?: e
                }
                chars[position] = mixed
                // This helper receives the same state object twice as Object parameters. Within
                // this loop it is the only place state.index can change.
                try {
                    var method = ReflectionCache.methods.get(698798718)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 43,
                            1271 - Color.green(0),
                            ExpandableListView.getPackedPositionForGroup(0).compareTo(0L).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(b.toInt(), b1.toShort(), (b1.toInt() or 0xd).toByte().toShort(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(698798718, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by shift, and shift must not exceed length or arraycopy throws.
            // Example: length 5 and shift 2 turn "abcde" into "cdeab".
            if (shift > 0) {
                val i4 = cursorA + 69
                cursorB = i4 % 128
                state.shift = shift
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                System.arraycopy(copy, 0, chars, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, chars, 0, length - state.shift)
            }
            // Fills reversed[i] = chars[length - 1 - i], so "xyz" becomes "zyx". As in the first
            // loop, the reflected helper advances state.index.
            if (reverse) {
                val i4 = cursorA + 99
                cursorB = i4 % 128
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = chars[length - state.index - 1]
                    try {
                        var method = ReflectionCache.methods.get(698798718)
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 44,
                                (ViewConfiguration.getTouchSlop() shr 8) + 1271,
                                (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(b.toInt(), b1.toShort(), (b1.toInt() or 0xd).toByte().toShort(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methods.put(698798718, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val i6 = cursorA + 77
                    cursorB = i6 % 128
                }
                // cursorB was last set to cursorA + 77, or to cursorA + 99 when the loop did not
                // run. Adding 53 leaves cursorA even, which keeps the next decodeString call's
                // guard satisfied.
                val i6 = cursorB + 53
                cursorA = i6 % 128
                chars = reversed
            }
            // The decoded string is handed back through the caller's out-array rather than as a
            // return value.
            os[0] = String(chars)
        }

        /**
         * Produces a string by slicing decodeChars and transforming the slice. params[0..3] are
         * start, length, subtract and rotation in that order. The steps run in a fixed order: map
         * the table, slice, apply the optional per-char flags step, rotate, reverse, then
         * subtract. The result goes into os[0].
         */
        private fun decodeBytes(params: IntArray, s: String?, reverse: Boolean, os: Array<Any?>) {
            var flags: Any? = s
            if (s != null) {
                val i1 = cursorB + 79
                cursorA = i1 % 128
                flags = (s as java.lang.String).getBytes("")
            }
            // When s is non-null, its bytes act as per-position flags for the per-char step. A
            // byte equal to 1 selects one helper, and any other value selects another.
            val bytes = flags as ByteArray?
            val state = ByteCipherState()
            val start = params[0]
            val length = params[1]
            val subtract = params[2]
            val rotation = params[3]
            // Each table char goes through a one-int reflected helper into a fresh array. The
            // shared decodeChars table itself is never modified.
            var table = decodeChars
            if (table != null) {
                val i5 = cursorA + 51
                cursorB = i5 % 128
                val size = table.size
                val mapped = CharArray(size)
                for (index in 0 until size) {
                    val c = table[index]
                    val value = try {
                        var method = ReflectionCache.methods.get(192865687)
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                (ViewConfiguration.getTouchSlop() shr 8) + 28,
                                2762 - TextUtils.indexOf("", "", 0, 0),
                                KeyEvent.normalizeMetaState(0).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(b.toInt(), b1.toShort(), (b1 + 1).toByte().toShort(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(192865687, method)
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[index] = value
                }
                table = mapped
            }
            var chars = CharArray(length)
            // Copies length chars starting at start. start + length must not exceed the table
            // size, and a null table makes arraycopy throw.
            System.arraycopy(table, start, chars, 0, length)
            // With no flag bytes, which happens when s is null, the sliced chars pass straight to
            // rotation.
            if (bytes != null) {
                val out = CharArray(length)
                state.index = 0
                // previous feeds each output char into the next helper call, so every output
                // depends on the one before it. It starts at char code 0.
                var previous = '\u0000'
                while (state.index < length) {
                    if (bytes[state.index] == 1.toByte()) {
                        val i5 = cursorA + 57
                        cursorB = i5 % 128
                        if (i5 % 2 == 0) {
                            val position = state.index
                            val c1 = chars[state.index]
                            val value = try {
                                var method = ReflectionCache.methods.get(-906496827)
                                if (method == null) {
                                    val cls = ReflectionCache.loadClass(
                                        TextUtils.lastIndexOf("", '0', 0) + 54,
                                        View.MeasureSpec.makeMeasureSpec(0, 0) + 2387,
                                        (38561 - Color.green(0)).toChar()
                                    ) as Class<*>
                                    val b: Byte = 0
                                    val b1: Byte = b
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(b.toInt(), b1.toShort(), b1.toShort(), nameOut)
                                    method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                    ReflectionCache.methods.put(-906496827, method)
                                }
                                (method as Method).invoke(null, c1.code, previous.code) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            out[position] = value
                            throw NullPointerException()
                        }
                        // Flag value 1 uses the helper cached under -906496827. Any other flag
                        // value uses the one under 1875659467. Both receive the current char code
                        // and the previous output char code.
                        val position = state.index
                        val c1 = chars[state.index]
                        val value = try {
                            var method = ReflectionCache.methods.get(-906496827)
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    53 - TextUtils.getOffsetBefore("", 0),
                                    (ViewConfiguration.getTouchSlop() shr 8) + 2387,
                                    (38561 - TextUtils.getTrimmedLength("")).toChar()
                                ) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(b.toInt(), b1.toShort(), b1.toShort(), nameOut)
                                method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                ReflectionCache.methods.put(-906496827, method)
                            }
                            (method as Method).invoke(null, c1.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        out[position] = value
                    } else {
                        val position = state.index
                        val c1 = chars[state.index]
                        val value = try {
                            var method = ReflectionCache.methods.get(1875659467)
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    29 - View.MeasureSpec.getSize(0),
                                    KeyEvent.keyCodeFromString("") + 3113,
                                    (26766 - TextUtils.getTrimmedLength("")).toChar()
                                ) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(b.toInt(), b1.toShort(), (b1 + 2).toByte().toShort(), nameOut)
                                method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                ReflectionCache.methods.put(1875659467, method)
                            }
                            (method as Method).invoke(null, c1.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        out[position] = value
                        val i5 = cursorB + 117
                        cursorA = i5 % 128
                    }
                    // previous is read after out is written, so the next position sees this
                    // position's result.
                    previous = out[state.index]
                    // The two-Object helper receives the state, and nothing else in this loop
                    // advances state.index.
                    try {
                        var method = ReflectionCache.methods.get(266633811)
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 28,
                                2095 - View.resolveSize(0, 0),
                                View.MeasureSpec.getSize(0).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(b.toInt(), b1.toShort(), (b1.toInt() or 0x38).toByte().toShort(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methods.put(266633811, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = out
            }
            // Same left rotation as in decodeString; rotation must not exceed length. Example:
            // length 4 and rotation 1 turn "abcd" into "bcda".
            if (rotation > 0) {
                val i5 = cursorB + 95
                cursorA = i5 % 128
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val tail = length - rotation
                System.arraycopy(copy, 0, chars, tail, rotation)
                System.arraycopy(copy, rotation, chars, 0, tail)
            }
            if (reverse) {
                val i5 = cursorB + 13
                cursorA = i5 % 128
                val reversed: CharArray
                var next: Int
                if (i5 % 2 != 0) {
                    reversed = CharArray(length)
                    next = 0
                } else {
                    next = 0
                    reversed = CharArray(length)
                }
                while (true) {
                    state.index = next
                    if (state.index >= length) {
                        break
                    }
                    val i7 = cursorB + 1
                    cursorA = i7 % 128
                    if (i7 % 2 != 0) {
                        reversed[state.index] = chars[0]
                        next = state.index
                        continue
                    }
                    // Writes the mirror position and steps on by one, so for length 3, "xyz"
                    // becomes "zyx".
                    reversed[state.index] = chars[length - state.index - 1]
                    next = state.index + 1
                }
                val i7 = cursorA + 55
                cursorB = i7 % 128
                chars = reversed
            }
            // Lowers each char code by params[2], which is the same value as subtract. Example:
            // subtract 4 turns code 101 into 97.
            if (subtract > 0) {
                val i5 = cursorA + 57
                cursorB = i5 % 128
                var next = if (i5 % 2 == 0) 1 else 0
                while (true) {
                    state.index = next
                    if (state.index >= length) {
                        break
                    }
                    chars[state.index] = (chars[state.index].code - params[2]).toChar()
                    next = state.index + 1
                }
            }
            // The out-array slot is overwritten with the new string each call.
            os[0] = String(chars)
        }

        /**
         * Builds a method name byte by byte. It starts from 121 - s1 and subtracts successive
         * decodeTable entries, beginning at position 4 - 2i. The name has 1 - 2s bytes. Every
         * caller passes s = 0, so the loop stores its first byte and returns a single-character
         * name set by s1.
         */
        private fun decodeName(i: Int, s: Short, s1: Short, os: Array<Any?>) {
            var value = 121 - s1
            val table = decodeTable
            val doubled = s * 2
            var position = 4 - i * 2
            val bytes = ByteArray(1 - doubled)
            val last = 0 - doubled
            var index = -1
            // A null table shifts the starting value down by position and moves position on by
            // one. init sets the table before any decode runs, so this applies only if decodeName
            // runs before initDecodeTable.
            if (table == null) {
                var next = position
                next++
                index = -1
                value = -position + value
                position = next
            }
            while (true) {
                index++
                bytes[index] = value.toByte()
                // last equals 1 - 2s - 1, so the loop stops exactly when the byte array is full.
                if (index == last) {
                    // Each byte becomes one char with a zero high byte.
                    os[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // Reached only for names longer than one byte; it reads the table at the running
                // position.
                val b = table!![position]
                position++
                value = -b + value
            }
        }

        /**
         * Called from init ahead of any decoding. It sets the key that decodeString mixes into
         * every char and the table that decodeBytes slices.
         */
        @JvmStatic
        internal fun initDecodeKeys() {
            decodeStringState = -1870008769
            decodeChars = charArrayOf()
        }

        /**
         * Called first in init, so decodeName finds a non-null decodeTable.
         */
        @JvmStatic
        internal fun initDecodeTable() {
            decodeTable = byteArrayOf()
            decodeTableSize = 28
        }

        /**
         * Returns a new random UUID string for buildRecords when no usable id was given. The
         * counter updates around the call do not affect the value.
         */
        private fun randomId(): String {
            val i1 = flowToggle + 87
            flowCounter = i1 % 128
            val id = UUID.randomUUID().toString()
            val i3 = flowToggle + 5
            flowCounter = i3 % 128
            return id
        }

        /**
         * Joins the NAME value's text with the NAME_DETAIL text, and pairs the result with the raw
         * SOURCE value. A missing part or null text counts as empty. Example: text "Front" and a
         * null detail give "Front".
         */
        private fun Record.originMap(): Map<String, Any?> {
            val namePart = getValue(RecordField.NAME.getKey()) as NamePart?
            var detail = ""
            val name = namePart?.getText() ?: ""
            val nameDetail = getValue(RecordField.NAME_DETAIL.getKey()) as NameDetail?
            if (nameDetail != null) {
                val i2 = flowCounter + 125
                flowToggle = i2 % 128
                val text = nameDetail.getText()
                if (text != null) {
                    detail = text
                } else {
                    val i1 = flowToggle + 79
                    flowCounter = i1 % 128
                }
            } else {
                val i1 = flowToggle + 79
                flowCounter = i1 % 128
            }
            return mapOf(
                RecordField.SOURCE.getKey() to getValue(RecordField.SOURCE.getKey()),
                RecordField.NAME.getKey() to name + "" + detail
            )
        }

        /**
         * Returns info.toMap() for non-null info and null otherwise. The receiver record is not
         * read, and only flowCounter changes besides the result.
         */
        private fun Record.deviceMap(info: DeviceInfo?): Map<String, Any?>? {
            val counter = flowToggle
            val i1 = counter + 83
            flowCounter = i1 % 128
            if (i1 % 2 != 0) {
                val crash = 7 / 0
                if (info != null) {
                    return info.toMap()
                }
            } else if (info != null) {
                return info.toMap()
            }
            val next = counter + 41
            flowCounter = next % 128
            return null
        }

        /**
         * Returns info.toMap() or null for null info. Both paths also write flowToggle from
         * flowCounter.
         */
        private fun Record.appMap(info: AppInfo?): Map<String, Any?>? {
            val map: Map<String, Any?>?
            if (info != null) {
                val i1 = flowCounter + 13
                flowToggle = i1 % 128
                val i2 = i1 % 2
                map = info.toMap()
                if (i2 == 0) {
                    val crash = 2 / 0
                }
            } else {
                val i1 = flowCounter + 125
                flowToggle = i1 % 128
                map = null
            }
            return map
        }

        /**
         * Returns info.toMap(), or null when info is null. The counter updates do not affect the
         * result.
         */
        private fun Record.sessionMap(info: SessionInfo?): Map<String, Any?>? {
            val i1 = flowToggle + 67
            var i2 = i1 % 128
            flowCounter = i2
            val map: Map<String, Any?>?
            if (info != null) {
                map = info.toMap()
            } else {
                i2 += 95
                flowToggle = i2 % 128
                map = null
            }
            return map
        }

        /**
         * info?.toMap() gives null for null info; the counters are updated on both paths.
         */
        private fun Record.cameraMap(info: CameraInfo?): Map<String, Any?>? {
            val i1 = flowCounter + 29
            flowToggle = i1 % 128
            val map = info?.toMap()
            val i3 = flowToggle + 89
            flowCounter = i3 % 128
            if (i3 % 2 != 0) {
                val crash = 35 / 0
            }
            return map
        }

        /**
         * Starts from null and replaces it with info.toMap() only when info is present.
         */
        private fun Record.resultMap(info: ResultInfo?): Map<String, Any?>? {
            val i1 = flowCounter + 105
            flowToggle = i1 % 128
            var map: Map<String, Any?>? = null
            if (info != null) {
                map = info.toMap()
                val i3 = flowCounter + 71
                flowToggle = i3 % 128
            }
            return map
        }

        /**
         * Converts each DocumentType in order. A null list gives an empty list, never null.
         */
        private fun Record.documentTypeMaps(types: List<DocumentType>?): List<Map<String, Any?>> {
            val list = ArrayList<Map<String, Any?>>()
            if (types != null) {
                val i1 = flowToggle + 111
                flowCounter = i1 % 128
                val iterator: Iterator<DocumentType>
                if (i1 % 2 != 0) {
                    iterator = types.iterator()
                    val crash = 36 / 0
                } else {
                    iterator = types.iterator()
                }
                while (iterator.hasNext()) {
                    val i2 = flowToggle + 5
                    flowCounter = i2 % 128
                    val type = iterator.next()
                    list.add(type.toMap())
                }
            } else {
                val i1 = flowCounter + 53
                flowToggle = i1 % 128
            }
            return list.toList()
        }

        /**
         * Returns the message unchanged, with null staying null; only the two counters move.
         */
        private fun Record.messageOf(message: String?): String? {
            val i1 = flowCounter + 27
            val i2 = i1 % 128
            flowToggle = i2
            val i4 = i2 + 93
            flowCounter = i4 % 128
            return message
        }

        /**
         * Converts each StepInfo in order. A null list gives an empty list, and flowToggle is
         * updated on both paths after the loop.
         */
        private fun Record.stepMaps(steps: List<StepInfo>?): List<Map<String, Any?>> {
            val list = ArrayList<Map<String, Any?>>()
            val i1: Int
            if (steps != null) {
                val i2 = flowCounter + 85
                flowToggle = i2 % 128
                val iterator: Iterator<StepInfo>
                if (i2 % 2 == 0) {
                    iterator = steps.iterator()
                    val crash = 92 / 0
                } else {
                    iterator = steps.iterator()
                }
                while (iterator.hasNext()) {
                    val i3 = flowCounter + 21
                    flowToggle = i3 % 128
                    if (i3 % 2 == 0) {
                        list.add(iterator.next().toMap())
                        throw NullPointerException()
                    }
                    list.add(iterator.next().toMap())
                }
                i1 = flowCounter + 63
            } else {
                i1 = flowCounter + 13
            }
            flowToggle = i1 % 128
            return list.toList()
        }

        /**
         * Goes through dispatch with the error selector pair. The result is an empty list for null
         * errors, never null.
         */
        @Suppress("UNCHECKED_CAST")
        private fun Record.errorMaps(errors: List<ErrorInfo>?): List<Map<String, Any?>>? {
            return dispatch(arrayOf(this, errors), -300621764, 300621764, System.currentTimeMillis().toInt()) as List<Map<String, Any?>>?
        }

        /**
         * Goes through dispatch with the location selector pair. The result is null when info is
         * null.
         */
        @Suppress("UNCHECKED_CAST")
        private fun Record.locationMap(info: LocationInfo?): Map<String, Any?>? {
            return dispatch(arrayOf(this, info), 271444444, -271444443, System.currentTimeMillis().toInt()) as Map<String, Any?>?
        }
    }

    /**
     * Mapper entry point. input is cast to String?, so a value of any other type throws
     * ClassCastException. The string becomes the id shared by every record map.
     */
    override fun map(input: Any?): Any? {
        val i1 = flowToggle + 101
        flowCounter = i1 % 128
        val list = buildRecords(input as String?)
        val i3 = flowCounter + 15
        flowToggle = i3 % 128
        if (i3 % 2 == 0) {
            throw NullPointerException()
        }
        return list
    }

    /**
     * Builds one map per record from source.getRecords(). All records get the same id and the same
     * timestamp, both fixed before the loop. The id is the given string when it is not blank,
     * otherwise a new UUID. Example: null, "" and "  " each get a random id, while "abc" is used
     * as is.
     */
    private fun buildRecords(id: String?): List<Map<String, Any?>> {
        val counter = flowCounter
        val i1 = counter + 65
        flowToggle = i1 % 128
        var recordId: String? = null
        if (id != null) {
            val next = counter + 23
            flowToggle = next % 128
            if (next % 2 == 0) {
                id.isBlank()
                throw NullPointerException()
            }
            if (!id.isBlank()) {
                recordId = id
            }
        }
        if (recordId == null) {
            val i3 = flowCounter + 9
            flowToggle = i3 % 128
            if (i3 % 2 == 0) {
                randomId()
                throw NullPointerException()
            }
            recordId = randomId()
        }
        // Read once, so every record built in this call carries the same timestamp.
        val timestamp = TimeProvider.currentTime()
        val result = ArrayList<Map<String, Any?>>()
        val iterator = source.getRecords().iterator()
        while (iterator.hasNext()) {
            val i3 = flowCounter + 63
            flowToggle = i3 % 128
            // dispatch takes fresh two-slot arrays for each record: slot 0 holds the record and
            // slot 1 holds the value.
            val errorArgs = arrayOfNulls<Any>(2)
            val locationArgs = arrayOfNulls<Any>(2)
            val record = iterator.next()
            locationArgs[0] = record
            // Seventeen fixed entries. Every slot is filled below before the array is spread into
            // mutableMapOf.
            val pairs = arrayOfNulls<Pair<String, Any?>>(17)

            val originOut = arrayOfNulls<Any>(1)
            decodeString(
                2 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                false,
                "",
                160 - View.combineMeasuredStates(0, 0),
                3 - TextUtils.indexOf("", "", 0, 0),
                originOut
            )
            // Slots 0 to 4 pair a decoded key with the converted origin, device, app, session and
            // camera values of this record.
            pairs[0] = (originOut[0] as String).intern() to record.originMap()

            val deviceOut = arrayOfNulls<Any>(1)
            decodeString(
                SystemClock.currentThreadTimeMillis().compareTo(-1L),
                true,
                "",
                Color.blue(0) + 161,
                5 - KeyEvent.getModifierMetaStateMask().toByte(),
                deviceOut
            )
            pairs[1] = (deviceOut[0] as String).intern() to
                record.deviceMap(record.getValue(RecordField.DEVICE.getKey()) as DeviceInfo?)

            val appOut = arrayOfNulls<Any>(1)
            decodeBytes(intArrayOf(), "", false, appOut)
            pairs[2] = (appOut[0] as String).intern() to
                record.appMap(record.getValue(RecordField.APP.getKey()) as AppInfo?)

            val sessionOut = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getTapTimeout() shr 16) + 5,
                true,
                "",
                View.resolveSize(0, 0) + 165,
                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 7,
                sessionOut
            )
            pairs[3] = (sessionOut[0] as String).intern() to
                record.sessionMap(record.getValue(RecordField.SESSION.getKey()) as SessionInfo?)

            val cameraOut = arrayOfNulls<Any>(1)
            decodeString(
                10 - TextUtils.indexOf("", "", 0),
                false,
                "",
                163 - (android.os.Process.myPid() shr 22),
                ExpandableListView.getPackedPositionType(0L) + 11,
                cameraOut
            )
            pairs[4] = (cameraOut[0] as String).intern() to
                record.cameraMap(record.getValue(RecordField.CAMERA.getKey()) as CameraInfo?)

            val locationOut = arrayOfNulls<Any>(1)
            decodeBytes(intArrayOf(), "", false, locationOut)
            val locationKey = (locationOut[0] as String).intern()
            // Slot 1 takes the record's LOCATION value, and slot 0 already holds the record. A
            // value that is not a LocationInfo fails this cast.
            locationArgs[1] = record.getValue(RecordField.LOCATION.getKey()) as LocationInfo?
            errorArgs[0] = record
            // Same selector pair as locationMap, so the entry is info.toMap() or null.
            pairs[5] = locationKey to
                dispatch(locationArgs, 271444444, -271444443, System.currentTimeMillis().toInt()) as Map<*, *>?

            pairs[6] = RecordField.STATUS.getKey() to record.getValue(RecordField.STATUS.getKey())
            // STATUS and ID use RecordField keys directly rather than decoded keys. The id is the
            // same for every record in the call.
            pairs[7] = RecordField.ID.getKey() to recordId

            val timestampOut = arrayOfNulls<Any>(1)
            decodeBytes(intArrayOf(), null, true, timestampOut)
            pairs[8] = (timestampOut[0] as String).intern() to timestamp

            val reasonOut = arrayOfNulls<Any>(1)
            decodeBytes(intArrayOf(), "", false, reasonOut)
            // This entry always maps its key to null.
            pairs[9] = (reasonOut[0] as String).intern() to null

            val typeOut = arrayOfNulls<Any>(1)
            decodeBytes(intArrayOf(), "", false, typeOut)
            pairs[10] = (typeOut[0] as String).intern() to record.getValue(RecordField.TYPE.getKey())

            val errorsOut = arrayOfNulls<Any>(1)
            decodeString(
                3 - (ViewConfiguration.getTouchSlop() shr 8),
                true,
                "",
                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 167,
                8 - TextUtils.indexOf("", ""),
                errorsOut
            )
            val errorsKey = (errorsOut[0] as String).intern()
            // The ERRORS value has to be a List or null, and its elements are later cast to
            // ErrorInfo inside dispatch.
            errorArgs[1] = record.getValue(RecordField.ERRORS.getKey()) as List<*>?
            pairs[11] = errorsKey to
                dispatch(errorArgs, -300621764, 300621764, System.currentTimeMillis().toInt()) as List<*>?

            val resultOut = arrayOfNulls<Any>(1)
            decodeBytes(intArrayOf(), "", true, resultOut)
            pairs[12] = (resultOut[0] as String).intern() to
                record.resultMap(record.getValue(RecordField.RESULT.getKey()) as ResultInfo?)

            val documentTypesOut = arrayOfNulls<Any>(1)
            decodeString(
                -TextUtils.lastIndexOf("", '0', 0, 0),
                true,
                "",
                167 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                ViewConfiguration.getScrollFriction().compareTo(0.0f) + 5,
                documentTypesOut
            )
            @Suppress("UNCHECKED_CAST")
            pairs[13] = (documentTypesOut[0] as String).intern() to
                record.documentTypeMaps(record.getValue(RecordField.DOCUMENT_TYPES.getKey()) as List<DocumentType>?)

            val messageOut = arrayOfNulls<Any>(1)
            decodeString(
                (KeyEvent.getMaxKeyCode() shr 16) + 3,
                true,
                "",
                161 - KeyEvent.getModifierMetaStateMask().toByte(),
                Gravity.getAbsoluteGravity(0, 0) + 9,
                messageOut
            )
            pairs[14] = (messageOut[0] as String).intern() to
                record.messageOf(record.getValue(RecordField.MESSAGE.getKey()) as String?)

            val durationOut = arrayOfNulls<Any>(1)
            decodeString(
                10 - KeyEvent.getDeadChar(0, 0),
                true,
                "",
                (ViewConfiguration.getFadingEdgeLength() shr 16) + 159,
                13 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                durationOut
            )
            pairs[15] = (durationOut[0] as String).intern() to record.getValue(RecordField.DURATION.getKey())

            val stepsOut = arrayOfNulls<Any>(1)
            decodeString(
                View.MeasureSpec.getMode(0) + 7,
                false,
                "",
                Color.rgb(0, 0, 0) + 16777379,
                ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 21,
                stepsOut
            )
            @Suppress("UNCHECKED_CAST")
            pairs[16] = (stepsOut[0] as String).intern() to
                record.stepMaps(record.getValue(RecordField.STEPS.getKey()) as List<StepInfo>?)

            // Entries are inserted in slot order. If two built keys are equal, the later slot's
            // value wins, because mutableMapOf keeps the last value for a repeated key and
            // preserves insertion order.
            @Suppress("UNCHECKED_CAST")
            val map = mutableMapOf(*(pairs as Array<Pair<String, Any?>>))
            // Every extra must be an ExtraEntry or the cast throws. Its name and value replace any
            // built entry with the same key, and other extras are appended after the built ones.
            val extras = record.getValue(RecordField.EXTRAS.getKey()) as List<*>?
            if (extras != null) {
                val i32 = flowCounter + 57
                flowToggle = i32 % 128
                if (i32 % 2 == 0) {
                    extras.iterator()
                    throw NullPointerException()
                }
                for (o in extras) {
                    val entry = o as ExtraEntry
                    map.put(entry.getName(), entry.getValue())
                }
            }
            // Maps are added in the order source.getRecords() yields the records.
            result.add(map)
        }
        // An empty source gives an empty list, although the id and timestamp are still computed.
        return result
    }
}
