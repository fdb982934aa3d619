/*
 * Runs a task that reads a stored list under a runtime-built key, wraps every element as a
 * StoredEntry in the shared model list, removes that key, and passes model to an EntryProcessor,
 * reporting the processor's answer or false. Keys come from decodeString, which maps each
 * character through methods resolved by reflection via DynamicClasses and cached in methodCache,
 * then XORs the results with longKey. As in the sibling classes, the companion counters flowSeed
 * and flowCounter are rewritten modulo 128 on each call, and their parity can turn a result into a
 * thrown NullPointerException.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * model is appended to and never cleared here, so repeated execute calls on one instance
 * accumulate entries from each run.
 */
class BioMaskView(
    private val upsertExam: ListStore,
    private val bioDataAquisition: EntryProcessor,
    private val model: MutableList<StoredEntry>
) : ResultTask {

    /**
     * With the initial counters (flowSeed 1), flowCounter becomes 8. On the accepted path,
     * flowCounter becomes 18, which is even, so accepted is kept. The exit sum is then 21, which
     * is odd, so the value is returned.
     */
    override fun execute(): Boolean {
        val entry = flowSeed + 7
        flowCounter = entry % 128
        val result = try {
            val realtime = SystemClock.elapsedRealtime()
            // When elapsedRealtime is positive, its sign term is 1, so the seed is 7853.
            // resolveOpacity(0, 0) returns 0 for two equal opacities, which gives 7853 on the
            // remove line too, so the list read here is the one removed below.
            val exObjResponse = upsertExam.getList(
                decodeStr("", 7854 - (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1))
            )
            if (exObjResponse != null) {
                for (it in exObjResponse) {
                    // Each element is cast to String. A non-String element throws
                    // ClassCastException, which the catch turns into false, but the entries added
                    // before it stay in model.
                    model.add(StoredEntry(it as String))
                }
            }
            // The removal happens before processing, so the stored list is gone even when process
            // returns null or throws.
            upsertExam.remove(decodeStr("", Drawable.resolveOpacity(0, 0) + 7853))
            val accepted = bioDataAquisition.process(model)
            if (accepted == null) {
                false
            } else {
                val next = flowSeed + 17
                flowCounter = next % 128
                // The NullPointerException thrown here is inside the try, so the catch below
                // converts it into false.
                if (next % 2 == 0) accepted else throw NullPointerException()
            }
        } catch (e: Exception) {
            false
        }
        // This check sits outside the try, so its NullPointerException reaches the caller instead
        // of becoming false.
        val exit = flowCounter + 3
        flowSeed = exit % 128
        if (exit % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * Wraps the out-array call and interns the result, so equal keys share a single String
     * instance.
     */
    private fun decodeStr(baseStr: String, seed: Int): String {
        val str = arrayOfNulls<Any>(1)
        decodeString(baseStr, seed, str)
        return (str[0] as String).intern()
    }

    companion object {

        private var nameTable: ByteArray? = byteArrayOf()
        private var nameSeed: Int = 201
        private var decodeCounter: Int = 0
        private var decodeState: Int = 1
        private var flowCounter: Int = 0
        private var flowSeed: Int = 1
        /**
         * XORed with a fixed mask and then with each reflected result to produce the stored long
         * values.
         */
        private var longKey: Long = 3117315968841404681

        /**
         * Throws at entry when decodeCounter + 105 is even. For a non-null baseStr, it throws
         * again when decodeCounter + 9 is even. With decodeCounter 0, both sums are odd, so
         * decoding proceeds. A null baseStr fails at the !! on chars.
         */
        private fun decodeString(baseStr: String?, seed: Int, decodedChunk: Array<Any?>) {
            var counter = decodeCounter
            val entry = counter + 105
            decodeState = entry % 128
            if (entry % 2 == 0) {
                throw NullPointerException()
            }
            val toCharArray: CharArray?
            if (baseStr != null) {
                counter += 9
                decodeState = counter % 128
                if (counter % 2 == 0) {
                    baseStr.toCharArray()
                    throw NullPointerException()
                }
                toCharArray = baseStr.toCharArray()
            } else {
                toCharArray = null
            }
            val chars = toCharArray!!
            val state = LongDecodeState()
            state.seed = seed
            val length = chars.size
            val jArr = LongArray(length)
            state.index = 0
            // the reflected methods transform each char and advance state.index
            while (state.index < chars.size) {
                val position = state.index
                val c = chars[state.index]
                val longValue: Long = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = state
                    args[1] = state
                    args[0] = c.code
                    var method = DynamicClasses.methodCache.get(-1189392097)
                    if (method == null) {
                        val realtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val classIndex = 28 - (if (realtimeNanos < 0L) -1 else if (realtimeNanos == 0L) 0 else 1)
                        val classOffset = 2633 - (android.os.Process.myTid() shr 22)
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val clazz = DynamicClasses.loadClass(
                            classIndex,
                            classOffset,
                            ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) - 1).toChar()
                        ) as Class<*>
                        val first = (nameSeed and 7).toByte()
                        val second = (first - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeChunk(first.toShort(), second.toShort(), second, name)
                        method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        DynamicClasses.methodCache.put(-1189392097, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                jArr[position] = longValue xor (longKey xor 0xB1197BFA120771AAuL.toLong())
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = DynamicClasses.methodCache.get(-731638236)
                    if (method == null) {
                        val clazz = DynamicClasses.loadClass(
                            MotionEvent.axisFromString("") + 47,
                            2716 - (android.os.Process.myTid() shr 22),
                            ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 45117).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second: Byte = first
                        val name = arrayOfNulls<Any>(1)
                        decodeChunk(first.toShort(), second.toShort(), second, name)
                        method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        DynamicClasses.methodCache.put(-731638236, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val cArr = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val next = decodeState + 87
                decodeCounter = next % 128
                // Pass two narrows each long to its low 16 bits through toInt().toChar(). This
                // pass also relies on the reflected call to move state.index forward.
                cArr[state.index] = jArr[state.index].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = DynamicClasses.methodCache.get(-731638236)
                    if (method == null) {
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val clazz = DynamicClasses.loadClass(
                            (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 45,
                            (KeyEvent.getMaxKeyCode() shr 16) + 2716,
                            (ExpandableListView.getPackedPositionType(0L) + 45117).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second: Byte = first
                        val name = arrayOfNulls<Any>(1)
                        decodeChunk(first.toShort(), second.toShort(), second, name)
                        method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        DynamicClasses.methodCache.put(-731638236, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            decodedChunk[0] = String(cArr)
        }

        /**
         * This builds 1 - second * 4 bytes, so second 0 gives one byte and second -1 gives five.
         * The first byte is 68 - first, and each later byte subtracts the next nameTable entry,
         * starting at index third * 2 + 4.
         */
        private fun decodeChunk(first: Short, second: Short, third: Byte, decodedChunk: Array<Any?>) {
            var tableIndex = third * 2 + 4
            val size = 1 - second * 4
            val table = nameTable
            var current = 68 - first
            val byteArray = ByteArray(size)
            var position = 0
            // A null table shifts the start value and index. A one-byte result still returns
            // before the table is dereferenced.
            if (table == null) {
                current = size + -tableIndex
                tableIndex++
            }
            while (true) {
                val nextPosition = position + 1
                byteArray[position] = current.toByte()
                if (nextPosition == size) {
                    decodedChunk[0] = String(byteArray, Charsets.ISO_8859_1)
                    return
                }
                current += -table!![tableIndex]
                tableIndex++
                position = nextPosition
            }
        }
    }

}
