/*
 * StringPair is a value holder for two strings, with equality and hashing over both fields, and a
 * toString that wraps them in a prefix and a separator built at run time by the private decode
 * routine. decode first maps every char of the shared table, and the shared fill char, through a
 * static method found by reflection and cached in ReflectionCache.methods. It then turns the first
 * len chars of its input into output two at a time, using the table as a grid whose row width is
 * the mapped fill char. Each output char is finally XORed with 0x359a. buildName builds the
 * reflected method names from the shared keyBytes, so table, fillChar and keyBytes must be set
 * before any lookup that is not yet cached.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal class StringPair(
    val second: String,
    val first: String

) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StringPair) return false


        // Fields are compared second first, in declaration order; both must match for equality,
        // which keeps equals consistent with hashCode.
        if (this.second != other.second) return false
        if (this.first != other.first) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines both field hashes in the usual 31-multiplier way, so swapping the two strings
        // between fields normally gives a different hash.
        var result = second.hashCode()
        result = 31 * result + first.hashCode()
        return result
    }

    override fun toString(): String {
        val tmpString = ""
        // For a touch slop below 256 the shift yields 0, so the prefix length is 33.
        val prefixLength = (33 - (ViewConfiguration.getWindowTouchSlop() shr 8))
        // getThreadPriority returns a nice value from -20 to 19, so the sum is 0 to 39, the shift
        // by 6 gives 0 and the code is 101.
        val prefixShift = ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 101
        val prefixCode = prefixShift.toByte()
        val prefixResult = arrayOfNulls<Any>(1)
        decode(prefixLength, tmpString, prefixCode, prefixResult)
        val symbol = (prefixResult[0] as String).intern()
        // getPackedPositionGroup(0L) is 0, so the separator length is 25.
        val separatorLength = ExpandableListView.getPackedPositionGroup(0L) + 25
        val separatorCode = (29 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toByte()
        val separatorResult = arrayOfNulls<Any>(1)
        decode(separatorLength, tmpString, separatorCode, separatorResult)
        val separator = (separatorResult[0] as String).intern()
        // Output is prefix, second, separator, first, in that order, so the second field comes
        // first.
        val sb = StringBuffer()
        sb.append(symbol)
        sb.append(second)
        sb.append(separator)
        sb.append(first)
        sb.append("")
        val s = sb.toString()
        return s
    }

    companion object {
        /**
         * Shared by every decode call; when non-null, each char is mapped before use as the lookup
         * grid.
         */
        private var table: CharArray? = charArrayOf()
        private var fillChar: Char = '\uE9A4'
        /**
         * Read by buildName as running deltas; it is indexed only when more than one byte is
         * built.
         */
        private var keyBytes: ByteArray? = byteArrayOf()

        /**
         * Writes its text into result[0] instead of returning it. stateStr must hold at least len
         * chars, because every index below len is read from it.
         */
        private fun decode(
            len: Int, stateStr: String?, stateCode: Byte, result: Array<Any?>
        ) {

            val chars = stateStr?.toCharArray() //получили char массив из стейта
            val helperObj = DecodeState()
            var sourceTable = table
            if (sourceTable != null) {

                val tableSize = sourceTable.size
                val decodedTable = CharArray(tableSize)
                for (i in 0 until tableSize) {
                    // каждый символ таблицы переводится методом, найденным через рефлексию
                    decodedTable[i] = try {
                        // Both the table loop and the fill-char step use cache key 2012443835, so
                        // whichever runs first loads the class and stores the Method for the
                        // other.
                        var method: Any? = ReflectionCache.methods[2012443835]
                        if (method == null) {
                            val clazz = ReflectionCache.loadClass(
                                MotionEvent.axisFromString("") + 30,
                                TextUtils.lastIndexOf("", '0') + 3001,
                                Color.argb(0, 0, 0, 0).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            buildName(zero.toInt(), zero.toShort(), zero - 1, name)
                            val found = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(2012443835, found)
                            method = found
                        }
                        (method as Method).invoke(null, sourceTable[i].code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps errors thrown by the target in an exception whose cause
                        // is the real error; rethrowing the cause lets callers see that error
                        // directly.
                        throw e.cause ?: e
                    }
                }
                // From here on, the mapped copy is the grid; the companion field itself is left
                // unchanged.
                sourceTable = decodedTable
            }

            // заполняющий символ переводится тем же методом
            val invokedFill: Char = try {
                var method: Any? = ReflectionCache.methods[2012443835]
                if (method == null) {
                    val clazz = ReflectionCache.loadClass(
                        TextUtils.getCapsMode("", 0, 0) + 29,
                        ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 3000,
                        Color.red(0).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    buildName(zero.toInt(), zero.toShort(), zero - 1, name)
                    val found = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    ReflectionCache.methods.put(2012443835, found)
                    method = found
                }
                (method as Method).invoke(null, fillChar.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            //генерируем массив
            val genArray = CharArray(len)

            // An odd len leaves one last char with no partner; it is shifted down by stateCode
            // alone, and only the even-length prefix goes through the pair loop.
            val rest =
                if (len % 2 == 0) { //кратность два?
                    len
                } else {
                    genArray[len - 1] = (chars!![len - 1].code - stateCode).toChar()
                    len - 1
                }

            if (rest > 1) {

                helperObj.index = 0


                // Moves two chars per step, so index stays even and index + 1 never passes rest -
                // 1.
                while (helperObj.index < rest) {

                    helperObj.charA = chars!![helperObj.index]

                    helperObj.charB = chars[helperObj.index + 1]

                    // A pair of equal chars skips the grid and is shifted by stateCode, like the
                    // odd trailing char.
                    if (helperObj.charA == helperObj.charB) {
                        genArray[helperObj.index] = (helperObj.charA.code - stateCode).toChar()
                        genArray[helperObj.index + 1] = (helperObj.charB.code - stateCode).toChar()
                    } else {

                        val column = try {
                            // The same helperObj and width go into every Object and int slot,
                            // matching the parameter list given to getMethod below.
                            val results = arrayOf<Any?>(
                                helperObj, helperObj, invokedFill.code,
                                helperObj, helperObj, invokedFill.code,
                                helperObj, helperObj, invokedFill.code,
                                helperObj, helperObj, invokedFill.code,
                                helperObj
                            )
                            var method: Any? = ReflectionCache.methods[-1628500186]
                            if (method == null) {
                                val maxVolume = AudioTrack.getMaxVolume()
                                val clazz = ReflectionCache.loadClass(
                                    29 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                    3114 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                    (26765 - TextUtils.indexOf("", '0', 0)).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                buildName(zero.toInt(), (zero.toInt() or 0x38).toShort(), -1, name)
                                val found = clazz.getMethod(
                                    name[0] as String,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java
                                )
                                ReflectionCache.methods.put(-1628500186, found)
                                method = found
                            }
                            (method as Method).invoke(null, *results) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }

                        // A returned value equal to secondColumn selects the column branch;
                        // otherwise the rows decide between the row branch and the swap branch.
                        if (column == helperObj.secondColumn) {

                            //вызываем рефлексией и переводим
                            val syms = try {
                                val results = arrayOf<Any?>(
                                    helperObj, helperObj, invokedFill.code, invokedFill.code,
                                    helperObj, helperObj, invokedFill.code, invokedFill.code,
                                    helperObj, invokedFill.code, helperObj
                                )
                                var method: Any? = ReflectionCache.methods[649808315]
                                if (method == null) {
                                    val clazz = ReflectionCache.loadClass(
                                        (ViewConfiguration.getTouchSlop() shr 8) + 27,
                                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2633,
                                        (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val name = arrayOfNulls<Any>(1)
                                    buildName(zero.toInt(), (zero.toInt() or 0x33).toShort(), -1, name)
                                    val found = clazz.getMethod(
                                        name[0] as String,
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                        Any::class.java, Int::class.javaPrimitiveType, Any::class.java
                                    )
                                    ReflectionCache.methods.put(649808315, found)
                                    method = found
                                }
                                (method as Method).invoke(null, *results) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }


                            // The second output char is the grid cell at the second row and
                            // column; the first comes from the index returned by the reflected
                            // call.
                            val v0 = helperObj.secondRow * invokedFill.code + helperObj.secondColumn

                            genArray[helperObj.index] = sourceTable!![syms]
                            genArray[helperObj.index + 1] = sourceTable[v0]

                        } else if (helperObj.firstRow == helperObj.secondRow) {
                            // одна строка: столбцы сдвигаются на один влево
                            helperObj.firstColumn = (helperObj.firstColumn + invokedFill.code - 1) % invokedFill.code
                            // Adding width - 1 before the modulo moves the column one place left
                            // and wraps around; with width 5, column 0 becomes 4 and column 3
                            // becomes 2.
                            helperObj.secondColumn = (helperObj.secondColumn + invokedFill.code - 1) % invokedFill.code
                            val helperObjGetThree =
                                sourceTable!![helperObj.firstRow * invokedFill.code + helperObj.firstColumn]
                            val helperObjGetTwo =
                                sourceTable[helperObj.secondRow * invokedFill.code + helperObj.secondColumn]

                            genArray[helperObj.index] = helperObjGetThree
                            genArray[helperObj.index + 1] = helperObjGetTwo
                        } else {
                            // прямоугольник: столбцы меняются местами
                            val helperObj2InvokedObject =
                                sourceTable!![helperObj.firstRow * invokedFill.code + helperObj.secondColumn]

                            // Each char keeps its own row but takes the other char's column, so
                            // the pair stays in its rows and swaps columns.
                            val helperObj2InvokedObject1 =
                                sourceTable[helperObj.secondRow * invokedFill.code + helperObj.firstColumn]

                            genArray[helperObj.index] = helperObj2InvokedObject
                            genArray[helperObj.index + 1] = helperObj2InvokedObject1

                        }
                    }
                    //индекс стейта увеличиваем на 2
                    helperObj.index += 2
                }
            }

            // This runs over the full len, including the odd trailing char and the equal-char
            // pairs; XOR with the same constant twice returns the original code.
            for (i in 0 until len) {
                //первые лен(стейт) значений массива

                genArray[i] = (genArray[i].code xor 0x359a).toChar()
            }

            // The caller reads the text from result[0] and casts it to String.
            result[0] = genArray.concatToString() //преобразуем в стринг все что получили в результат
        }

        /**
         * Builds a string of count * 2 + 1 chars and writes it into result[0]; with count 0, as in
         * every call in decode, exactly one byte is built.
         */
        private fun buildName(
            count: Int,
            base: Short,
            offset: Int,
            result: Array<Any?>
        ) {
            // The first byte is 122 - base, so callers pick different names by passing different
            // base values.
            var value = 122 - base
            // The key is read from offset + 5 onward, since keyIndex is raised before each read;
            // with offset -1 the first read is at index 4.
            var keyIndex = offset + 4
            val localKeyBytes = keyBytes
            val size = count * 2 + 1
            val newRepresentation = ByteArray(size)

            if (localKeyBytes == null) {
                // With no key array, the first byte is size + offset + 4, which is 4 for size 1
                // and offset -1.
                value = size + keyIndex
            }

            var position = 0
            while (true) {
                val next = position + 1
                newRepresentation[position] = value.toByte()

                // Checking next against size before reading the key means that, for size 1, the
                // loop returns without touching localKeyBytes.
                if (next == size) {
                    // байты переводятся в символы со старшим байтом 0
                    result[0] = java.lang.String(newRepresentation, 0).toString()
                    return
                }
                keyIndex++
                value += localKeyBytes!![keyIndex]
                position = next
            }
        }
    }
}
