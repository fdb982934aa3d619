/*
 * Returns the Notifier registered in ServiceLocator. When none is found, it throws
 * NotImplementedError whose message is the Notifier simple name followed by a string from
 * storeOrderedInt. storeOrderedInt runs a 16-round transform on two-char blocks and mixes in four
 * char keys that initKeys sets. The round function and the block-advance step are static methods
 * found by reflection and cached in ReflectionCache.methodCache, with their names built by
 * decodeBytes from the byte table that initDecoder sets. Each call updates the object's counters %
 * 128.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

object NotifierResolver {
    private var lastIndexA: Int
    private var lastIndexB: Int
    private var initIndex: Int
    private var initCounter: Int
    private var byteTableSize: Int = 0
    private var decodedBytes: ByteArray? = null
    private var xorKeyB: Char = '\u0000'
    private var charKeyB: Char = '\u0000'
    private var charKeyA: Char = '\u0000'
    private var xorKeyA: Char = '\u0000'

    /**
     * initDecoder overwrites the zero byteTableSize with 127, and initKeys fills the keys that
     * storeOrderedInt reads later.
     */
    init {
        byteTableSize = 0
        initDecoder()
        lastIndexA = 0
        lastIndexB = 1
        initIndex = 0
        initCounter = 1
        initKeys()
        val i = initIndex + 17
        initCounter = i % 128
        if (i % 2 == 0) {
            val i1 = 54 / 0
        }
    }

    @JvmStatic
    fun resolveNotify(): Notifier {
        val a1 = 2 % 2
        // A found service is cast to Notifier, and the cast throws ClassCastException if the
        // stored object has another type.
        val s = ServiceLocator.find(Notifier::class)
        if (s != null) {
            val i1 = initIndex + 77
            initCounter = i1 % 128
            if (i1 % 2 == 0) {
                val i2 = 35 / 0
            }
            val i3 = initIndex + 25
            initCounter = i3 % 128
            val i4 = i3 % 2
            return s as Notifier
        }
        val kClass = Notifier::class.simpleName
        val a = TextUtils.lastIndexOf("", '0', 0, 0)
        val s1 = arrayOfNulls<Any>(1)
        storeOrderedInt((27 - a), "", s1)
        // The message joins the class simple name with the interned string that storeOrderedInt
        // wrote into s1[0].
        throw NotImplementedError("$kClass${(s1[0] as java.lang.String).intern()}")
    }

    // Decodes an obfuscated string into objArray[0], two chars per block, using reflectively loaded cipher steps.
    private fun storeOrderedInt(n: Int, s: String?, objArray: Array<Any?>) {
        val a = 2 % 2
        val b = lastIndexB + 11
        lastIndexA = b % 128
        if (b % 2 != 0) {
            throw NullPointerException()
        }
        // A null s throws NullPointerException here through !!.
        val cArray = s!!.toCharArray()
        val registerCapabilities = BlockCipherState()
        val cArray2 = CharArray(cArray.size)
        registerCapabilities.index = 0
        // Holds the block being transformed. In each round, slot 1 is recomputed from slot 0, and
        // then slot 0 is recomputed from the new slot 1.
        val cArray3 = CharArray(2)
        while (registerCapabilities.index < cArray.size) {
            val i5 = lastIndexB + 13
            lastIndexA = i5 % 128
            val i6 = i5 % 2
            // Round constant, lowered by 40503 after each round: 58224, then 17721, then -22782.
            // It goes negative from the third round on, and the Int arithmetic carries that
            // through.
            var a2 = 58224
            var a3: Int
            if (i6 != 0) {
                cArray3[0] = cArray[registerCapabilities.index]
                cArray3[0] = cArray[registerCapabilities.index]
                a3 = 1
            } else {
                cArray3[0] = cArray[registerCapabilities.index]
                // Reads the pair at index and index+1, so an input of odd length would take
                // index+1 past the array's end on its last block.
                cArray3[1] = cArray[registerCapabilities.index + 1]
                a3 = 0
            }
            // Starting from 0, this runs sixteen rounds per block.
            while (a3 < 16) {
                val a4 = cArray3[1]
                val a5 = cArray3[0]
                val b2 = a5.code + a2
                // The key term is xorKeyA XOR a fixed 64-bit constant, cut to its low 16 bits by
                // toChar() and added to the char shifted left by 4.
                val a6 = (a5.code shl 4) + (xorKeyA.code.toLong() xor 0xFCC25B32FFB13905uL.toLong()).toInt().toChar().code
                val a7 = a5.code ushr 5
                val b3 = charKeyB
                val e: Char
                try {
                    var method = ReflectionCache.methodCache.get(622510083)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            View.resolveSizeAndState(0, 0, 0) + 44,
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 517,
                            TextUtils.indexOf("", "").toChar()
                        ) as Class<*>
                        val lowBit = (byteTableSize and 1).toByte()
                        val negBit = (-lowBit).toByte()
                        method = cls.getMethod(
                            decodeBytes(lowBit.toShort(), negBit, (negBit + 1).toByte().toInt()),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methodCache.put(622510083, method)
                    }
                    // The cached static method takes four ints and returns a Char, which becomes
                    // the new slot 1. Its arguments are the old slot 1, the mixed sum, the
                    // shifted-right char and charKeyB.
                    e = (method as Method).invoke(null, a4.code, b2 xor a6, a7, b3.code) as Char
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                cArray3[1] = e
                val a9 = cArray3[0]
                val b5 = e.code + a2
                val a10 =
                    (e.code shl 4) + (xorKeyB.code.toLong() xor 0xFCC25B32FFB13905uL.toLong()).toInt().toChar().code
                val a11 = e.code ushr 5
                val b6 = charKeyA
                val e2: Char
                try {
                    var method = ReflectionCache.methodCache.get(622510083)
                    if (method == null) {
                        val group = ExpandableListView.getPackedPositionGroup(0L) + 44
                        val offset = TextUtils.indexOf("", "") + 517
                        val maxVolume = AudioTrack.getMaxVolume()
                        val cls = ReflectionCache.loadClass(
                            group,
                            offset,
                            ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar()
                        ) as Class<*>
                        val lowBit = (byteTableSize and 1).toByte()
                        val negBit = (-lowBit).toByte()
                        method = cls.getMethod(
                            decodeBytes(lowBit.toShort(), negBit, (negBit + 1).toByte().toInt()),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methodCache.put(622510083, method)
                    }
                    e2 = (method as Method).invoke(null, a9.code, b5 xor a10, a11, b6.code) as Char
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                cArray3[0] = e2
                a2 -= 40503
                a3++
                val i11 = lastIndexB + 3
                lastIndexA = i11 % 128
                val i12 = i11 % 2
            }
            // Writes the block back at the same index, so the output array has the input's length
            // before the final cut.
            cArray2[registerCapabilities.index] = cArray3[0]
            cArray2[registerCapabilities.index + 1] = cArray3[1]
            // A third cached method, under its own key, takes the state twice and advances index
            // to the next block. The outer loop has no increment of its own.
            try {
                var method = ReflectionCache.methodCache.get(1070087820)
                if (method == null) {
                    val mode = View.MeasureSpec.getMode(0) + 28
                    val offset = 2852 - (ViewConfiguration.getTapTimeout() shr 16)
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val cls = ReflectionCache.loadClass(
                        mode,
                        offset,
                        ((if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 25905).toChar()
                    ) as Class<*>
                    val lowBit = 0.toByte()
                    val negBit = (lowBit - 1).toByte()
                    method = cls.getMethod(
                        decodeBytes(lowBit.toShort(), negBit, (negBit + 1).toByte().toInt()),
                        Any::class.java,
                        Any::class.java
                    )
                    ReflectionCache.methodCache.put(1070087820, method)
                }
                (method as Method).invoke(null, registerCapabilities, registerCapabilities)
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }
        // Keeps only the first n chars. An n larger than the input length makes this constructor
        // throw IndexOutOfBoundsException.
        objArray[0] = String(cArray2, 0, n)
    }

    /**
     * All four keys must be set before storeOrderedInt runs, and the init block ensures this by
     * calling initKeys at load.
     */
    private fun initKeys() {
        charKeyA = '\u5f1c'
        xorKeyB = '\u03c5'
        xorKeyA = '\ub5be'
        charKeyB = '\u46ea'
    }

    /**
     * Emits i2*2+1 bytes, starting from 100 - i. Each later byte subtracts the table entry at
     * position, which starts at b+4 and is incremented before each read. Every call site passes i2
     * = negBit+1, which is 0, so one byte is produced and the table is not read.
     */
    private fun decodeBytes(i: Short, b: Byte, i2: Int): String {
        val byteArray = decodedBytes
        var value = 100 - i
        val size = i2 * 2 + 1
        var position = b + 4
        val byteArray2 = ByteArray(size)
        var index = 0
        if (byteArray == null) {
            // This shift applies only to a null table. In that case any name longer than one byte
            // then throws at the !! below.
            value += -position
        }
        while (true) {
            byteArray2[index] = value.toByte()
            if (++index == size) {
                // Each byte becomes the char with the same unsigned value.
                return String(byteArray2, Charsets.ISO_8859_1)
            }
            position++
            value += -byteArray!![position]
        }
    }

    private fun initDecoder() {
        decodedBytes = ByteArray(0)
        // Because 127 is odd, byteTableSize and 1 gives lowBit 1 and negBit -1 in the first two
        // lookups.
        byteTableSize = 127
    }
}
