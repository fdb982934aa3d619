/*
 * Supplies an SdkDependency on demand: invoke delegates to resolveDependency, which asks
 * ServiceLocator for an SdkDependencyImpl and returns it typed as SdkDependency. When the locator
 * yields null, resolveDependency builds a message suffix with decipherString and throws
 * NotImplementedError prefixed with the class's simple name. decipherString transforms input
 * characters in pairs using a character table, a key character and static methods found by
 * reflection and memoised in ReflectionCache.methods under integer keys, while decodeBytes builds
 * those methods' names from encodedBytes. The private counters stateA to stateD change on every
 * call, and the parity of each new value picks which branch runs.
 */
package com.privora.acessobio_android.onboarding

import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.SdkDependency
import io.unico.sdk.capture.SdkDependencyImpl
import io.unico.sdk.capture.ServiceLocator
import java.lang.reflect.Method

internal object UnicoCheckLoaderInjection4 : Function0<Any?> {

    /**
     * Source bytes for decodeBytes; decipherString negates element 2 only when a method is missing
     * from the cache, so at that point the array needs at least three elements.
     */
    private var encodedBytes: ByteArray? = byteArrayOf()
    private var keySeed: Int = 222
    /**
     * When non-null, each character is mapped through a reflective int-to-char method, and the
     * mapped copy becomes the lookup table for pair substitution; when null, the table stays null.
     */
    private var charTable: CharArray? = charArrayOf()
    /**
     * Mapped through the same reflective method into charValue, whose code acts as the row width
     * of the table grid and as the modulus for column shifts.
     */
    private var keyChar: Char = '\ue9a4'
    /**
     * These four counters are set to a sum modulo 128, so they stay in 0..127; since 128 is even,
     * checking the parity of the sum gives the same result as checking the stored value.
     */
    private var stateA: Int = 0
    private var stateB: Int = 1
    private var stateC: Int = 0
    private var stateD: Int = 1

    /**
     * Field initialisers run first, so stateD is 1 here: i is 108, stateC becomes 108, and the
     * even sum skips the branch.
     */
    init {
        val i = stateD + 107
        stateC = i % 128
        if (i % 2 != 0) {
            val i1 = 96 / 0
        }
    }

    /**
     * Resolves the implementation on an even counter sum; an odd sum resolves and then throws
     * NullPointerException. Tracing from init: invoke sets stateD to 103, so i1 is 144, which is
     * even, and stateC becomes 16.
     */
    fun resolveDependency(): SdkDependency {
        val i1 = stateD + 41
        stateC = i1 % 128
        if (i1 % 2 != 0) {
            ServiceLocator.resolve(SdkDependencyImpl::class)
            throw NullPointerException()
        }
        val drawableState = ServiceLocator.resolve(SdkDependencyImpl::class)
        // On success the counter is advanced once more before the cast result is returned.
        if (drawableState != null) {
            val e = drawableState as SdkDependencyImpl
            val i2 = stateD + 77
            stateC = i2 % 128
            return e as SdkDependency
        }
        // Failure path: the message starts with the implementation's simple name, which can be
        // null in Kotlin reflection.
        val simpleName = SdkDependencyImpl::class.simpleName
        val i2 = 27 - Process.getGidForName("")
        val complexToFloat = TypedValue.complexToFloat(0)
        // The sign of complexToFloat(0) plus 84 becomes the byte offset b; a zero complex value
        // gives sign 0, so b is 84.
        val b = ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 84).toByte()
        val os = arrayOfNulls<Any>(1)
        decipherString(i2, "", b, os)
        // The decoded suffix is interned before being appended to the name.
        throw NotImplementedError(simpleName + (os[0] as String).intern())
    }

    /**
     * Starting from stateC 108 after init, i1 is 231, so stateD becomes 103 and the odd sum takes
     * the plain return path.
     */
    override fun invoke(): Any? {
        val i1 = stateC + 123
        stateD = i1 % 128
        if (i1 % 2 == 0) {
            resolveDependency()
            throw NullPointerException()
        }
        return resolveDependency()
    }

    // Decodes an obfuscated string of length i into os[0].
    private fun decipherString(i: Int, s: String?, b: Byte, os: Array<Any?>) {
        // Counter step guarding a branch on parity; an odd sum continues normally.
        val i2 = stateA + 45
        stateB = i2 % 128
        if (i2 % 2 == 0) {
            val i3 = 77 / 0
        }
        // A null input gives a null character array, and stateA is advanced only for non-null
        // input.
        val cs: CharArray? = if (s == null) null else {
            val chars = s.toCharArray()
            val i3 = stateB + 63
            stateA = i3 % 128
            chars
        }
        // Holds the pair cursor (index), the two current characters (first, second) and their row
        // and column fields, which are read after the reflective pair lookup.
        val ems = CipherState()
        var table: CharArray? = charTable
        if (table != null) {
            val length: Int = table.size
            val cs1 = CharArray(length)
            for (i3 in 0..<length) {
                val c = table[i3]
                // The method cached under 2012443835 is static (invoked with a null receiver) and
                // takes one int; on a cache miss its class is loaded, the method is fetched by a
                // name from decodeBytes and then stored, so later calls skip the lookup.
                cs1[i3] = try {
                    ((ReflectionCache.methods.get(
                        2012443835
                    )
                        ?: ((ReflectionCache.loadClass(
                            29 - View.resolveSize(0, 0),
                            3000 - ((Process.getThreadPriority(0) + 20) shr 6),
                            ExpandableListView.getPackedPositionType(0L).toChar()
                        ) as Class<*>).getMethod(
                            run {
                                val os2 = arrayOfNulls<Any>(1)
                                decodeBytes((-encodedBytes!![2]).toByte(), 0, 0, os2)
                                os2[0] as String
                            },
                            Int::class.javaPrimitiveType
                        ).also {
                            ReflectionCache.methods.put(
                                2012443835,
                                it
                            )
                        })
                    ) as Method)
                        .invoke(null, c.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps failures of the target, so the cause is rethrown when
                    // present to surface the real exception.
                    throw e.cause ?: e
                }
            }
            table = cs1
        }
        val keyLocal = keyChar
        // The same cached method maps keyChar, so this lookup usually hits the entry stored by the
        // table loop.
        val charValue: Char = try {
            ((ReflectionCache.methods.get(
                2012443835
            )
                ?: ((ReflectionCache.loadClass(
                    run {
                        val minVolume = AudioTrack.getMinVolume()
                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 29
                    },
                    3000 - TextUtils.indexOf("", "", 0, 0),
                    (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()
                ) as Class<*>).getMethod(
                    run {
                        val os2 = arrayOfNulls<Any>(1)
                        decodeBytes((-encodedBytes!![2]).toByte(), 0, 0, os2)
                        os2[0] as String
                    },
                    Int::class.javaPrimitiveType
                ).also {
                    ReflectionCache.methods.put(
                        2012443835,
                        it
                    )
                })
            ) as Method)
                .invoke(null, keyLocal.code) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // The output has length i; for an odd i the last character is only shifted by b and the
        // pairs cover the rest, e.g. i = 5 gives i3 = 4, cs1[4] = cs[4] - b, and pairs (0,1) and
        // (2,3).
        val cs1 = CharArray(i)
        val i3: Int
        if (i % 2 != 0) {
            i3 = i - 1
            cs1[i3] = ((cs!![i3].code) - b).toChar()
        } else {
            i3 = i
        }
        // With fewer than two paired characters no pair step runs.
        if (i3 > 1) {
            ems.index = 0
            while (ems.index < i3) {
                ems.first = cs!![ems.index]
                ems.second = cs[ems.index + 1]
                // On the odd-sum branch, a pair of equal characters is not looked up in the table;
                // each is simply shifted down by b.
                if (ems.first == ems.second) {
                    val i4 = stateA + 89
                    stateB = i4 % 128
                    if (i4 % 2 == 0) {
                        cs1[ems.index] = ((ems.first.code) * b).toChar()
                        cs1[ems.index shr 1] = ((ems.second.code) shl b.toInt()).toChar()
                    } else {
                        cs1[ems.index] = ((ems.first.code) - b).toChar()
                        cs1[ems.index + 1] = ((ems.second.code) - b).toChar()
                    }
                } else {
                    // The pair lookup method under -1628500186 receives the state object and width
                    // repeatedly; its int result is compared with secondColumn to choose among
                    // three index rules.
                    val intValue: Int = try {
                        ((ReflectionCache.methods.get(
                            -1628500186
                        )
                            ?: ((ReflectionCache.loadClass(
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 29,
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 3113,
                                (((Process.getThreadPriority(0) + 20) shr 6) + 26766).toChar()
                            ) as Class<*>).getMethod(
                                run {
                                    val os2 = arrayOfNulls<Any>(1)
                                    decodeBytes(0, 0, 0, os2)
                                    os2[0] as String
                                },
                                Any::class.java,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java
                            ).also {
                                ReflectionCache.methods.put(
                                    -1628500186,
                                    it
                                )
                            })
                        ) as Method)
                            .invoke(
                                null,
                                ems,
                                ems,
                                charValue.code,
                                ems,
                                ems,
                                charValue.code,
                                ems,
                                ems,
                                charValue.code,
                                ems,
                                ems,
                                charValue.code,
                                ems
                            ) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // On a match, a second cached method (649808315) gives the first index, and
                    // the second is secondRow times width plus secondColumn; with width 5, row 2
                    // and column 3 that is 13.
                    if (intValue == ems.secondColumn) {
                        val intValue1: Int = try {
                            ((ReflectionCache.methods.get(
                                649808315
                            )
                                ?: ((ReflectionCache.loadClass(
                                    27 - View.resolveSize(0, 0),
                                    (KeyEvent.getMaxKeyCode() shr 16) + 2633,
                                    (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()
                                ) as Class<*>).getMethod(
                                    run {
                                        val os2 = arrayOfNulls<Any>(1)
                                        decodeBytes(5, 0, 0, os2)
                                        os2[0] as String
                                    },
                                    Any::class.java,
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java
                                ).also {
                                    ReflectionCache.methods.put(
                                        649808315,
                                        it
                                    )
                                })
                            ) as Method)
                                .invoke(
                                    null,
                                    ems,
                                    ems,
                                    charValue.code,
                                    charValue.code,
                                    ems,
                                    ems,
                                    charValue.code,
                                    charValue.code,
                                    ems,
                                    charValue.code,
                                    ems
                                ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val i4 = ems.secondRow * charValue.code + ems.secondColumn
                        cs1[ems.index] = table!![intValue1]
                        cs1[ems.index + 1] = table[i4]
                    } else if (ems.firstRow == ems.secondRow) {
                        ems.firstColumn = (ems.firstColumn + charValue.code - 1) % charValue.code
                        ems.secondColumn = (ems.secondColumn + charValue.code - 1) % charValue.code
                        val i4 = ems.firstRow * charValue.code + ems.firstColumn
                        val i5 = ems.secondRow * charValue.code + ems.secondColumn
                        cs1[ems.index] = table!![i4]
                        cs1[ems.index + 1] = table[i5]
                    } else {
                        val i4 = ems.firstRow * charValue.code + ems.secondColumn
                        val i5 = ems.secondRow * charValue.code + ems.firstColumn
                        cs1[ems.index] = table!![i4]
                        cs1[ems.index + 1] = table[i5]
                    }
                }
                // Advances past the pair just written.
                ems.index += 2
            }
        }
        // Final pass: on an odd counter sum each character is XORed with a constant and the loop
        // steps by one; on an even sum it uses another constant and steps by 86.
        var i4 = 0
        while (i4 < i) {
            val i5 = stateA + 91
            stateB = i5 % 128
            if (i5 % 2 == 0) {
                cs1[i4] = (cs1[i4].code xor 10274).toChar()
                i4 += 86
            } else {
                cs1[i4] = (cs1[i4].code xor 13722).toChar()
                i4++
            }
        }
        os[0] = String(cs1)
    }

    // Builds a reflective member name from encodedBytes into os[0].
    private fun decodeBytes(b: Byte, s: Short, count: Int, os: Array<Any?>) {
        // Every call in this object passes count 0, so offset is 0, the buffer holds one byte and
        // the loop returns after its first write.
        val offset = count * 2
        var current = b + 66
        val byteArray = encodedBytes
        // The read position starts at 3 for s = 0 and is incremented before each write, so later
        // bytes come from index 4 onward.
        var readIndex = 3 - (s * 3)
        // The buffer length is 1 - 2*count, so only count ≤ 0 gives a usable size; count = -2
        // gives five bytes with end 4.
        val byteArray2 = ByteArray(1 - offset)
        val end = 0 - offset
        var i = 0
        // When the array is null, a one-byte result still completes, because the method returns
        // before the array is first read.
        if (byteArray == null) {
            current += -readIndex
        }
        // Each output byte is the running value truncated to a byte; each later one subtracts the
        // next source byte.
        while (true) {
            readIndex++
            byteArray2[i] = current.toByte()
            if (i == end) {
                // ISO-8859-1 maps each byte to the character with the same unsigned code, so the
                // string length equals the buffer length.
                os[0] = String(byteArray2, Charsets.ISO_8859_1)
                return
            }
            i++
            current += -byteArray!![readIndex]
        }
    }
}
