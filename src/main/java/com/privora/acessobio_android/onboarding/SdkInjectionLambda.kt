/*
 * Resolves the registered InjectedDependency from the ServiceLocator and returns it as
 * InjectedDependencyImpl, both directly and through invoke, so the object can act as a no-argument
 * function. When nothing is registered, it builds an error message from the type's simple name
 * plus a string from decodeString. decodeString copies a slice of keyChars and maps each character
 * through static methods found by reflection and cached in ReflectionCache. It then rotates,
 * reverses and shifts the result as its int parameters direct. buildLookupName derives the method
 * names for those lookups from encodedBytes, and the init block sets this state before any call.
 */
package com.privora.acessobio_android.onboarding

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.DecodeCursor
import io.unico.sdk.capture.InjectedDependency
import io.unico.sdk.capture.InjectedDependencyImpl
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ServiceLocator
import java.lang.reflect.Method
import java.nio.charset.Charset

/**
 * Supplies the [InjectedDependency] registered in the [ServiceLocator], narrowed to
 * [InjectedDependencyImpl]. Fails with [NotImplementedError] when nothing is registered.
 */
internal object SdkInjectionLambda : Function0<Any?> {
    /**
     * Set by initEncodedBytes during init; buildLookupName adds its bytes one after another to a
     * running value.
     */
    private var encodedBytes: ByteArray? = null
    private var encodedOffset = 0
    /**
     * Source characters that decodeString slices from; set by initKeyChars during init.
     */
    private var keyChars: CharArray? = null

    fun provideDependency(): InjectedDependencyImpl {
        // The lookup key is the interface class, and a non-null result is cast to the impl, so a
        // registered InjectedDependency of another class fails with ClassCastException.
        val instance = ServiceLocator.resolve(InjectedDependency::class)
        if (instance != null) {
            return (instance as InjectedDependency) as InjectedDependencyImpl
        }
        val simpleName = InjectedDependency::class.simpleName
        val message = arrayOfNulls<Any>(1)
        // decodeString writes its only output into message[0], which is interned and appended to
        // the simple name.
        decodeString("", intArrayOf(), false, message)
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    /**
     * Resolves again on every call; nothing is cached here.
     */
    override fun invoke(): Any {
        return provideDependency()
    }

    /** Decodes a protected string; the result is stored in objArr[0]. */
    private fun decodeString(str: String?, iArr: IntArray, z: Boolean, objArr: Array<Any?>) {
        // The ISO-8859-1 bytes of str act as per-position flags: a byte equal to 1 picks one
        // character transform, and any other value picks the other.
        val str2 = str?.toByteArray(Charset.forName("ISO-8859-1"))
        val cursor = DecodeCursor()
        // iArr holds the start offset into the key, the length, a shift subtracted from every
        // character, and a rotation count, in that order.
        val i = iArr[0]
        val i2 = iArr[1]
        val i3 = iArr[2]
        val i4 = iArr[3]
        var cArr = keyChars
        // When keyChars is set, each key character is first mapped through a static method that
        // takes an int and returns a char.
        if (cArr != null) {
            // Every key character is transformed by a reflectively resolved helper.
            val cArr3 = CharArray(cArr.size)
            var i5 = 0
            while (i5 < cArr.size) {
                val cArr4 = cArr[i5]
                val cArr5 = try {
                    // Cached under a fixed integer key, so the class is loaded and getMethod runs
                    // only on first use, and later calls reuse the Method.
                    var method = ReflectionCache.methods.get(192865687)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 28,
                            ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 2761,
                            (Process.myPid() shr 22).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        buildLookupName(1, 0, 0, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methods.put(192865687, method)
                    }
                    (method as Method).invoke(null, cArr4.code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps the helper's exception in InvocationTargetException, so
                    // rethrowing the cause surfaces the helper's own error.
                    throw e.cause ?: e
                }
                cArr3[i5] = cArr5
                i5++
            }
            cArr = cArr3
        }
        var cArr2 = CharArray(i2)
        var c = '\u0000'
        // Requires i + i2 to be no more than the key length, or arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(cArr, i, cArr2, 0, i2)
        if (str2 != null) {
            val cArr22 = CharArray(i2)
            cursor.position = 0
            // The loop counter lives in the cursor and moves only through the reflective call
            // below, so the loop ends only if that call advances position.
            while (cursor.position < i2) {
                if (str2[cursor.position].toInt() == 1) {
                    val index = cursor.position
                    val source = cArr2[cursor.position]
                    val cArr6 = try {
                        var method = ReflectionCache.methods.get(-906496827)
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                53 - TextUtils.indexOf("", "", 0),
                                2387 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                (38562 - SystemClock.elapsedRealtimeNanos().compareTo(0L)).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            buildLookupName(0, 0, 0, nameOut)
                            method = cls.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methods.put(-906496827, method)
                        }
                        (method as Method).invoke(null, source.code, c.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    cArr22[index] = cArr6
                } else {
                    val index = cursor.position
                    val source = cArr2[cursor.position]
                    val cArr7 = try {
                        var method = ReflectionCache.methods.get(1875659467)
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 29,
                                TextUtils.indexOf("", '0', 0, 0) + 3114,
                                (26767 - SystemClock.currentThreadTimeMillis().compareTo(-1L)).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            buildLookupName(2, 0, 0, nameOut)
                            method = cls.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methods.put(1875659467, method)
                        }
                        (method as Method).invoke(null, source.code, c.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    cArr22[index] = cArr7
                }
                // c carries the previous output character into the next position's transform, so
                // each character depends on the one before it; c starts at code 0.
                c = cArr22[cursor.position]

                // Advances the cursor.
                try {
                    var method = ReflectionCache.methods.get(266633811)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            SystemClock.currentThreadTimeMillis().compareTo(-1L) + 27,
                            2095 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        buildLookupName(56, 0, 0, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(266633811, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            cArr2 = cArr22
        }
        // Rotates left by i4: with i2 = 5, i4 = 2 and "abcde", the first two characters go to
        // positions 3 and 4 and the rest to 0 through 2, giving "cdeab".
        if (i4 > 0) {
            val cArr4 = CharArray(i2)
            System.arraycopy(cArr2, 0, cArr4, 0, i2)
            System.arraycopy(cArr4, 0, cArr2, i2 - i4, i4)
            System.arraycopy(cArr4, i4, cArr2, 0, i2 - i4)
        }
        // Reverses the buffer: "cdeab" becomes "baedc".
        if (z) {
            val cArr4 = CharArray(i2)
            var i5 = 0
            while (i5 < i2) {
                cArr4[i5] = cArr2[(i2 - i5) - 1]
                i5++
            }
            cArr2 = cArr4
        }
        // Subtracts iArr[2] from every character code; with a shift of 3, 'd' becomes 'a'.
        if (i3 > 0) {
            var i7 = 0
            while (i7 < i2) {
                cArr2[i7] = cArr2[i7] - iArr[2]
                i7++
            }
        }
        objArr[0] = String(cArr2)
    }

    private fun initKeyChars() {
        keyChars = CharArray(0)
    }

    /**
     * Returns through bArr[0] a string of i2 * 4 + 1 ISO-8859-1 bytes. The first byte is the low 8
     * bits of 121 - i, and each later byte adds the next encodedBytes entry, starting at index b *
     * 2 + 4.
     */
    private fun buildLookupName(i: Int, i2: Byte, b: Byte, bArr: Array<Any?>) {
        val i3 = i2 * 4
        var i4 = 121 - i
        val bArr2 = encodedBytes
        var obj = b * 2 + 4
        val bArr3 = ByteArray(i3 + 1)
        var i5 = -1
        // With no encoded bytes, the start value is raised by the start index, and that index
        // moves forward by one.
        if (bArr2 == null) {
            i4 += obj
            obj++
            i5 = -1
        }
        while (true) {
            i5++
            bArr3[i5] = (i4 and 255).toByte()
            // Stops after i3 + 1 bytes, so i2 = 0 yields a single character and reads no encoded
            // bytes.
            if (i5 == i3) {
                bArr[0] = String(bArr3, Charsets.ISO_8859_1)
                return
            } else {
                i4 += bArr2!![obj]
                obj++
            }
        }
    }

    private fun initEncodedBytes() {
        encodedBytes = byteArrayOf()
        encodedOffset = 92
    }

    /**
     * Fills encodedBytes and encodedOffset before keyChars, and both are set before any member of
     * the object is used.
     */
    init {
        initEncodedBytes()
        initKeyChars()
    }
}
