/*
 * Supplies the CaptureDependencyImpl registered in ServiceLocator. invoke() hands off to
 * provide(), which resolves the CaptureDependency key and casts the result down to the
 * implementation type, or throws NotImplementedError naming the missing class. The init block
 * fills stringData, resets the counter fields and sets longKey before any member can run.
 * decrypt() builds text one character at a time through static methods that it finds by
 * reflection, names with decodeString() and caches in ReflectionCache.methods, with longKey and
 * one shared DecodeState carrying values across those calls.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * As a Function0, the object can be passed wherever a no-argument factory is expected, and calling
 * it yields provide()'s result.
 */
internal object CaptureDependencyProvider : Function0<CaptureDependencyImpl> {

    private var stringData: ByteArray? = null
    private var seed = 90 // 0x5A
    /**
     * Part of the mask that decrypt() applies to every character value; initLongKey() sets it back
     * to this same number.
     */
    private var longKey = -6272772683397136322L
    private var tempIndex = 0
    private var tempIndexNext = 1
    private var tempHint = 0
    private var tempCounter = 1
    override fun invoke(): CaptureDependencyImpl {
        // tempCounter is 1 after init, so the sum is 76, which is even, and the value of provide()
        // is what gets returned.
        val _tempIndexNext66 = tempCounter + 75
        tempHint = _tempIndexNext66 % 128
        if (_tempIndexNext66 % 2 != 0) {
            provide()
            throw NullPointerException()
        }
        return provide()
    }
    fun provide(): CaptureDependencyImpl {
        // With tempCounter at 1 this is 62, which is even, so control reaches the lookup below.
        val _tempIndexNext57 = tempCounter + 61
        tempHint = _tempIndexNext57 % 128
        if (_tempIndexNext57 % 2 != 0) {
            ServiceLocator.resolve(CaptureDependency::class)
            throw NullPointerException()
        }
        val dependencyClass = CaptureDependency::class
        val instance: Any? = ServiceLocator.resolve(dependencyClass)
        if (instance != null) {
            // The double cast throws ClassCastException if the registered object implements
            // CaptureDependency but is not a CaptureDependencyImpl.
            val dependency = instance as CaptureDependency as CaptureDependencyImpl
            val _tempIndexNext3 = tempCounter + 23
            tempHint = _tempIndexNext3 % 128
            return dependency
        } else {
            // When nothing is registered, the error message starts with the interface's simple
            // name, followed by text from decrypt().
            val str = dependencyClass.simpleName
            val i = ExpandableListView.getPackedPositionGroup(0L) + 62921
            val str2 = str + decrypt("", i).intern()
            throw NotImplementedError(str2)
        }
    }
    private fun initLongKey() {
        longKey = -6272772683397136322L
    }

    /**
     * Builds a reflective method name from [stringData] and stores it in objArr[0].
     */
    private fun decodeString(i: Int, i2: Int, i3: Int, objArr: Array<Any?>) {
        // The result is i3 * 4 + 1 bytes long. The calls in decrypt() pass i3 = 0, so exactly one
        // byte is written and the loop returns before stringData is ever indexed.
        var value = 68 - i
        val last = i3 * 4
        var position = 3 - (i2 * 2)
        val stringData2 = stringData
        val bArr = ByteArray(last + 1)
        var index = 0
        if (stringData2 == null) {
            value += -position
        }
        while (true) {
            position++
            bArr[index] = value.toByte()
            if (index == last) {
                // ISO-8859-1 maps each byte to exactly one char, so the name has as many
                // characters as bytes were written.
                objArr[0] = String(bArr, Charsets.ISO_8859_1)
                return
            }
            val b = stringData2!![position]
            index++
            value += -b
        }
    }
    init {
        // The string data must be set before anything calls decodeString(), so it comes first.
        initStringData()
        tempIndex = 0
        tempIndexNext = 1
        tempHint = 0
        tempCounter = 1
        initLongKey()
        var _tempIndexNext21 = tempCounter + 71
        tempHint = _tempIndexNext21 % 128
        if (_tempIndexNext21 % 2 != 0) {
            5 / 0
        }
    }
    private fun initStringData() {
        val bArr = byteArrayOf()
        stringData = bArr
        seed = 90
    }

    /**
     * Decodes an obfuscated string with the given key, using reflectively loaded helpers.
     */
    private fun decrypt(s: String, i: Int): String {
        val _tempIndexNext43 = tempIndexNext + 47
        tempIndex = _tempIndexNext43 % 128
        val cArr: CharArray = s.toCharArray()
        // One DecodeState is passed to every reflective call. Its key starts as i, and its index
        // drives both loops.
        val state = DecodeState()
        state.key = i
        val jArr = LongArray(cArr.size)
        state.index = 0
        while (state.index < cArr.size) {
            val _tempIndexNext12 = tempIndexNext + 61
            tempIndex = _tempIndexNext12 % 128
            val position: Int = state.index
            val c: Char = cArr[state.index]
            val value: Long
            try {
                // Methods are cached under fixed integer keys, so the class load and the name
                // decoding happen only on the first miss.
                var method = ReflectionCache.methods[-1189392097]
                if (method == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val type = ReflectionCache.loadClass(
                        27 - (ViewConfiguration.getScrollBarSize() shr 8),
                        (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 2632,
                        (1 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)).toChar()
                    ) as Class<*>
                    val b = 1
                    val b1 = b - 1
                    val name = arrayOfNulls<Any>(1)
                    decodeString(b, b1, b1, name)
                    method = type.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java
                    )
                    ReflectionCache.methods[-1189392097] = method
                }
                // A static call with the character code and the state passed twice. The Long it
                // returns is this character's raw value.
                value = (method as Method).invoke(null, c.code, state, state) as Long
            } catch (e: Throwable) {
                // Method.invoke wraps an exception thrown by its target in
                // InvocationTargetException. Rethrowing the cause lets the original error surface.
                throw e.cause ?: e
            }
            // Each value is masked with longKey xor a fixed constant, so a change to longKey
            // changes every character produced.
            jArr[position] = value xor (longKey xor 0xb1197bfa120771aauL.toLong())
            try {
                // Nothing in this method increments state.index, so the loop moves forward only if
                // the call made below updates the state.
                var method = ReflectionCache.methods[-731638236]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        46 - TextUtils.getOffsetAfter("", 0),
                        2716 - (ViewConfiguration.getEdgeSlop() shr 16),
                        (45117 - TextUtils.getTrimmedLength("")).toChar()
                    ) as Class<*>
                    val b = 0
                    val b1 = b
                    val name = arrayOfNulls<Any>(1)
                    decodeString(b, b1, b1, name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.methods[-731638236] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val cArr2 = CharArray(cArr.size)
        state.index = 0
        while (state.index < cArr.size) {
            // toInt().toChar() keeps only the low 16 bits of each long, so 0x1_0041 becomes
            // 0x0041.
            cArr2[state.index] = jArr[state.index].toInt().toChar()
            try {
                // Uses the same cache key as the first loop, so the method found there is reused.
                // This loop also relies on that call to advance state.index.
                var method = ReflectionCache.methods[-731638236]
                if (method == null) {
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val type = ReflectionCache.loadClass(
                        46 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                        KeyEvent.getModifierMetaStateMask().toByte() + 2717,
                        (Drawable.resolveOpacity(0, 0) + 45117).toChar()
                    ) as Class<*>
                    val b = 0
                    val b1 = b
                    val name = arrayOfNulls<Any>(1)
                    decodeString(b, b1, b1, name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.methods[-731638236] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The output has exactly as many characters as the input string s.
        val result = String(cArr2)
        val _tempIndexNext2 = tempIndex + 53
        tempIndexNext = _tempIndexNext2 % 128
        if (_tempIndexNext2 % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }
}
