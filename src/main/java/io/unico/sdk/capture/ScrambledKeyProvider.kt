/*
 * A no-argument factory that hands out an SdkInjection, built by wrapping the SdkInjectionSource
 * registered in ServiceLocator. When no source is registered, it builds an error message with a
 * private decoder. The decoder copies a slice of charTable and passes each character through
 * static methods found by reflection. It then optionally rotates, reverses and shifts the result.
 * The names of those methods are rebuilt from lookupBytes by buildMethodName, and each found
 * Method is stored in ReflectionCache.methodCache under a fixed integer key, so the lookup runs
 * only once per key.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.NotImplementedError

/**
 * Implementing () -> Any lets this object be passed wherever a no-argument factory lambda is
 * expected; calling it runs invoke, which returns the result of resolveDialogLoader.
 */
object ScrambledKeyProvider : () -> Any {

    /**
     * Read by buildMethodName as a table of deltas, and by decrypt, whose element 0 sets the
     * count, base and start of each rebuilt method name.
     */
    private var lookupBytes: ByteArray? = null

    /**
     * Pool of characters that decrypt slices from; it must be non-null by the time decrypt reaches
     * System.arraycopy, which rejects a null source.
     */
    private var charTable: CharArray? = null

    private var seedValue: Int = 0

    // contatori di flusso aggiornati durante la decodifica e l'invocazione
    private var decodeCounter: Int = 0
    private var decodeStep: Int = 0
    private var invokeCounter: Int = 0
    private var invokeStep: Int = 0

    init {
        lookupBytes = byteArrayOf()
        seedValue = 113
        decodeCounter = 0
        decodeStep = 1
        invokeCounter = 0
        invokeStep = 1
        charTable = charArrayOf()
        // With invokeStep at 1, step is 66, so invokeCounter becomes 66 and the even check lets
        // initialisation finish without throwing.
        val step = invokeStep + 65
        invokeCounter = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * With invokeCounter at 66, invokeStep becomes 133 % 128 = 5 and then 139 % 128 = 11; neither
     * value changes the returned loader.
     */
    override fun invoke(): Any {
        val step = invokeCounter + 67
        invokeStep = step % 128
        val loader = resolveDialogLoader()
        val next = invokeCounter + 73
        invokeStep = next % 128
        return loader
    }

    fun resolveDialogLoader(): SdkInjection {
        // The lookup is by class; a null result raises NotImplementedError whose message starts
        // with the class's simple name followed by a decrypted suffix.
        val loaderType =
            ServiceLocator.resolve(SdkInjectionSource::class)
                ?: throw NotImplementedError(
                    SdkInjectionSource::class.simpleName + decrypt("", intArrayOf(), true)
                )

        return SdkInjectionWrapper(loaderType as SdkInjectionSource)
    }

    // decodifica una stringa dalla tabella di caratteri tramite metodi caricati per riflessione
    private fun decrypt(encoded: String?, params: IntArray, reverse: Boolean): String {
        // A null encoded string leaves encodedBytes null, which skips the whole per-character pass
        // below.
        val encodedBytes = encoded?.toByteArray(charset(""))
        val cursor = DecodeCursor()
        val start            = params[0]
        val chunkSize        = params[1]
        val charOffset       = params[2]
        val shiftAmount      = params[3]

        var table = charTable
        // Every table character is mapped through a one-argument reflected method into a new
        // array; charTable itself is left unchanged.
        if (table != null) {
            val mapped = CharArray(table.size)
            for (idx in table.indices) {
                mapped[idx] = try {
                    val args = arrayOf<Any?>(table[idx].code)
                    // Each reflected method is cached under its own integer key, so the class load
                    // and name rebuild happen only on the first call.
                    var method = ReflectionCache.methodCache.get(192865687)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            TextUtils.indexOf("", "", 0, 0) + 28,
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 2762,
                            KeyEvent.keyCodeFromString("").toChar()
                        ) as Class<*>
                        val first = lookupBytes!![0]
                        val nameOut = arrayOfNulls<Any>(1)
                        buildMethodName(first.toInt(), (first.toInt() or 0x37).toByte(), first.toShort(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache.put(192865687, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps failures in InvocationTargetException; rethrowing the
                    // cause surfaces the method's own exception.
                    throw e.cause ?: e
                }
            }
            table = mapped
        }

        var chunk: CharArray = CharArray(chunkSize)
        // Requires start + chunkSize <= table.size, otherwise arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(table, start, chunk, 0, chunkSize)
        if (encodedBytes != null) {
            val decrypted = CharArray(chunkSize)
            cursor.position = 0
            var previous = '\u0000'
            while (cursor.position < chunkSize) {
                // A byte equal to 1 picks the method under key -906496827, any other value picks
                // the one under 1875659467. Both take the current character and the previously
                // decoded one.
                if (encodedBytes[cursor.position].toInt() == 1) {
                    val pos = cursor.position
                    val current = chunk[cursor.position]
                    val value = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = previous.code
                        args[0] = current.code
                        var method = ReflectionCache.methodCache.get(-906496827)
                        if (method == null) {
                            val first = (Process.myTid() shr 22) + 53
                            val second = 2387 - Color.red(0)
                            val elapsedCpuTime = Process.getElapsedCpuTime()
                            val type = ReflectionCache.loadClass(
                                first,
                                second,
                                (38562 - elapsedCpuTime.compareTo(0L)).toChar()
                            ) as Class<*>
                            val lead = lookupBytes!![0]
                            val nameOut = arrayOfNulls<Any>(1)
                            buildMethodName(lead.toInt(), (lead.toInt() or 0x38).toByte(), lead.toShort(), nameOut)
                            method = type.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methodCache.put(-906496827, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decrypted[pos] = value
                } else {
                    val pos = cursor.position
                    val current = chunk[cursor.position]
                    val value = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = previous.code
                        args[0] = current.code
                        var method = ReflectionCache.methodCache.get(1875659467)
                        if (method == null) {
                            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val type = ReflectionCache.loadClass(
                                packedPositionForGroup.compareTo(0L) + 29,
                                ExpandableListView.getPackedPositionGroup(0L) + 3113,
                                (26814 - AndroidCharacter.getMirror('0').code).toChar()
                            ) as Class<*>
                            val bytes = lookupBytes!!
                            val lead = bytes[0]
                            val negated = (-bytes[1]).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            buildMethodName(lead.toInt(), negated, lead.toShort(), nameOut)
                            method = type.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methodCache.put(1875659467, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decrypted[pos] = value
                }
                previous = decrypted[cursor.position]
                try {
                    // The loop never increments cursor.position itself, so it ends only if this
                    // reflected call moves the cursor forward.
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    var method = ReflectionCache.methodCache.get(266633811)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 28,
                            Color.alpha(0) + 2095,
                            (Process.myPid() shr 22).toChar()
                        ) as Class<*>
                        val lead = lookupBytes!![0]
                        val nameOut = arrayOfNulls<Any>(1)
                        buildMethodName(lead.toInt(), lead, lead.toShort(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(266633811, method)
                    }
                    // avanza il cursore
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // decodeStep is only ever set to 1 here, so decodeCounter becomes 42 on every
                // iteration.
                val step = decodeStep + 41
                decodeCounter = step % 128
            }
            chunk = decrypted
        }
        // Rotates left by shiftAmount: for "abcde" with shift 2, "ab" goes to the end and "cde" to
        // the front, giving "cdeab".
        if (shiftAmount > 0) {
            val readIdx = CharArray(chunkSize)
            System.arraycopy(chunk, 0, readIdx, 0, chunkSize)

            System.arraycopy(readIdx, 0, chunk, (chunkSize - shiftAmount), shiftAmount)
            System.arraycopy(readIdx, shiftAmount, chunk, 0, (chunkSize - shiftAmount))
        }
        // Reverses the chunk, so "abc" becomes "cba"; this runs after the rotation, so the order
        // of the two steps matters.
        if (reverse) {
            val step = decodeStep + 71
            decodeCounter = step % 128
            val reversed = CharArray(chunkSize)
            cursor.position = 0
            val next = decodeStep + 25
            decodeCounter = next % 128
            while (cursor.position < chunkSize) {
                reversed[cursor.position] = chunk[(chunkSize - cursor.position) - 1]
                cursor.position++
            }
            chunk = reversed
        }
        // Subtracts params[2] from every code, for example 'd' (100) with offset 3 gives 97; a
        // zero or negative offset leaves the chunk unchanged.
        if (charOffset > 0) {
            val step = decodeStep + 111
            decodeCounter = step % 128
            cursor.position = 0
            while (cursor.position < chunkSize) {
                chunk[cursor.position] = (chunk[cursor.position].code - params[2]).toChar()
                cursor.position++
            }
        }
        return String(chunk)
    }

    // ricostruisce il nome di un metodo sommando progressivamente i byte di lookupBytes
    private fun buildMethodName(count: Int, base: Byte, start: Short, out: Array<Any?>) {
        // Writes last + 1 bytes. The first is base + 65, and each following byte adds the next
        // delta from source, starting at index start * 2 + 4. For count 1 and start 0, that makes
        // four bytes using deltas at indices 4, 5 and 6.
        val source = lookupBytes
        var value = base + 65
        val last = count * 3
        var sourceIndex = start * 2 + 4
        val bytes = ByteArray(last + 1)
        var index = 0
        // With no source, the starting value comes from the index and the length instead of from
        // base.
        if (source == null) {
            val previous = sourceIndex
            sourceIndex++
            value = previous + last
        }
        while (true) {
            // toByte keeps only the low 8 bits, so a running value of 300 is stored as 44.
            bytes[index] = value.toByte()
            val next = index + 1
            // The check comes after the write, so index last is filled before the string is built
            // and no delta is read past it.
            if (index == last) {
                // ogni byte diventa un carattere con byte alto a zero
                out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            val delta = source!![sourceIndex]
            sourceIndex++
            value += delta
            index = next
        }
    }
}
