/*
 * Keeps a list of StoredRecord objects as one JSON array under a single key in a KeyValueStore,
 * exposed through RecordRepository. Every change reads the whole list with getAll, edits it in
 * memory and writes it all back with save, so nothing is updated in place. The storage key is
 * rebuilt on each access by the companion's decrypt routine. Decrypt steps a small CipherState
 * through helper methods found by reflection, and it relies on the name table and key fields being
 * set up in the companion's init block first.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.Gson
import java.lang.reflect.Method

class StoredRecordRepository(private val store: KeyValueStore, private val gson: Gson) : RecordRepository {

    /**
     * Appends without checking identifiers, so a record whose identifier is already stored is kept
     * as a second entry.
     */
    override fun add(item: StoredRecord) {
        val list = getAll()
        list.add(item)
        save(list)
    }

    private fun save(list: List<StoredRecord>) {
        // Serializes the complete list, so this write replaces whatever array was stored before.
        val v = gson.toJson(list)
        // Derives the key on each call instead of caching it in a field; save and getAll must
        // produce the same key, or written records would not be read back.
        val key = decrypt(
            Color.alpha(0) + 1591479389, "", "", "",
            (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
        ).intern()
        store.putString(key, v)
    }

    /**
     * Returns a fresh mutable list that callers may edit before passing it back to save.
     */
    override fun getAll(): MutableList<StoredRecord> {
        val key = decrypt(
            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1591479389, "", "", "",
            (Process.myPid() shr 22).toChar()
        ).intern()
        val v = store.getString(key)

        return try {
            // Parses into an array first and then converts it, because
            // Array<StoredRecord>::class.java gives Gson the element type directly.
            gson.fromJson(v, Array<StoredRecord>::class.java).toMutableList()
        } catch (e: Exception) {
            // Any failure while reading, parsing or converting the stored value is swallowed here
            // and reported as an empty list.
            e.printStackTrace()
            mutableListOf()
        }
    }

    override fun remove(identifier: String) {
        val list = getAll()
        // Matches only the first record with this identifier; if add stored duplicates, the later
        // ones remain after removal.
        val record = list.firstOrNull { it.identifier() == identifier }

        record?.let { list.remove(record) }
        // Saves even when no record matched, which rewrites the unchanged list.
        save(list)
    }

    companion object {
        /**
         * Byte table walked by decodeName; it and the three key fields below are set in init
         * before any decrypt call reads them.
         */
        private var nameTable: ByteArray? = null
        private var nameSeed: Int = 0
        private var intKey: Int = 0
        private var longKey: Long = 0
        private var charKey: Char = '\u0000'
        /**
         * XOR mask applied to longKey, intKey and charKey before they are combined into each
         * output character.
         */
        private val KEY_MASK = 0xB3507951F789F159UL.toLong()
        /**
         * Computed once when the companion is initialized; lateinit because it is only assigned
         * inside init.
         */
        lateinit var storageKey: String

        /**
         * Order matters: initNameTable and initKeys must run before decrypt, which reads nameTable
         * and all three key fields.
         */
        init {
            initNameTable()
            initKeys()
            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            // Maps the float result to -1, 0 or 1, and that value becomes the salt character
            // passed to decrypt.
            val sign = if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1
            storageKey = decrypt(1591479389 - Drawable.resolveOpacity(0, 0), "", "", "", sign.toChar()).intern()
        }

        private fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 93
        }

        private fun initKeys() {
            charKey = '\uf159'
            intKey = -141954727
            longKey = 3095089729827833633L
        }

        // Decodes an obfuscated string with the static keys and reflectively loaded mixing helpers.
        private fun decrypt(seed: Int, table: String, cipherText: String, key: String, salt: Char): String {
            val keyChars = key.toCharArray()
            val cipherChars = cipherText.toCharArray()
            val tableChars = table.toCharArray()
            val state = CipherState()
            val mixedKey = keyChars.copyOf()
            val mixedTable = tableChars.copyOf()
            mixedKey[0] = (mixedKey[0].code xor salt.code).toChar()
            mixedTable[2] = (mixedTable[2].code + seed).toChar()
            val result = CharArray(cipherChars.size)
            state.index = 0
            // One output character per cipher character; state.index is both the loop counter and
            // an input to the reflected helpers.
            while (state.index < cipherChars.size) {
                try {
                    // Each helper Method is cached in ReflectionCache.methods under a fixed
                    // integer, so the class lookup and getMethod run only on the first pass.
                    var tableIndexMethod = ReflectionCache.methods[1701627852]
                    if (tableIndexMethod == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 27,
                            Color.red(0) + 2012,
                            (33769 - TextUtils.indexOf("", "", 0)).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        tableIndexMethod = owner.getMethod(
                            decodeName(zero.toInt(), minusOne, (minusOne + 1).toByte()),
                            Any::class.java
                        )
                        ReflectionCache.methods[1701627852] = tableIndexMethod
                    }
                    // The helper reads the shared state to choose which entry of mixedTable feeds
                    // this step.
                    val tableIndex = (tableIndexMethod as Method).invoke(null, state) as Int

                    var swapIndexMethod = ReflectionCache.methods[1686150497]
                    if (swapIndexMethod == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val frictionSign = if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1
                        val owner = ReflectionCache.loadClass(
                            View.resolveSizeAndState(0, 0, 0) + 55,
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1092,
                            (frictionSign - 1).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val tableSize = nameTable!!.size.toByte()
                        swapIndexMethod = owner.getMethod(
                            decodeName(zero.toInt(), (zero - 1).toByte(), tableSize),
                            Any::class.java
                        )
                        ReflectionCache.methods[1686150497] = swapIndexMethod
                    }
                    val swapIndex = (swapIndexMethod as Method).invoke(null, state) as Int

                    val product = mixedKey[state.index % 4].code * 32718
                    val tableChar = mixedTable[tableIndex]
                    var updateMethod = ReflectionCache.methods[1798546916]
                    if (updateMethod == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val uptimeSign = if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1
                        val owner = ReflectionCache.loadClass(
                            28 - (ViewConfiguration.getTouchSlop() shr 8),
                            2523 - uptimeSign,
                            (5643 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        updateMethod = owner.getMethod(
                            decodeName(zero.toInt(), minusOne, (-minusOne).toByte()),
                            Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods[1798546916] = updateMethod
                    }
                    (updateMethod as Method).invoke(null, state, product, tableChar.code)

                    val swapProduct = mixedKey[swapIndex].code * 32718
                    val swapTableChar = mixedTable[tableIndex]
                    var mixMethod = ReflectionCache.methods[44862285]
                    if (mixMethod == null) {
                        val owner = ReflectionCache.loadClass(
                            26 - ExpandableListView.getPackedPositionChild(0L),
                            2440 - KeyEvent.getDeadChar(0, 0),
                            TextUtils.getCapsMode("", 0, 0).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        mixMethod = owner.getMethod(
                            decodeName(zero.toInt(), minusOne, (minusOne + 3).toByte()),
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods[44862285] = mixMethod
                    }
                    // The returned char replaces mixedTable at the swap index, so later characters
                    // depend on the ones before them.
                    val mixed = (mixMethod as Method).invoke(null, swapProduct, swapTableChar.code) as Char

                    mixedTable[swapIndex] = mixed
                    mixedKey[swapIndex] = state.value
                    // The output character XORs the updated key char with the cipher char and the
                    // three masked keys, then narrows the result to a Char.
                    result[state.index] = ((mixedKey[swapIndex].code xor cipherChars[state.index].code).toLong() xor
                            (longKey xor KEY_MASK) xor
                            (intKey.toLong() xor KEY_MASK).toInt().toLong() xor
                            (charKey.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                    state.index++
                } catch (e: Throwable) {
                    // Reflective calls wrap errors thrown inside the helper, so the cause is
                    // rethrown to give callers the original exception.
                    throw e.cause ?: e
                }
            }
            return String(result)
        }

        /**
         * Builds a name by keeping a running byte sum that starts at seed + 112 and then adds
         * successive nameTable entries from index start + 5 onward.
         */
        private fun decodeName(offset: Int, start: Byte, seed: Byte): String {
            val length = offset * 4
            var value = seed + 112
            val table = nameTable
            var position = start + 4
            // The length is 1 - offset * 4; with offset 0, as at every call here, one byte is
            // written and the loop returns on its first pass.
            val bytes = ByteArray(1 - length)
            val last = 0 - length
            var i = 0
            if (table == null) {
                value += position
            }
            while (true) {
                bytes[i] = value.toByte()
                position++
                if (i == last) {
                    // Each byte is masked with 0xff so it becomes a char from 0 to 255 rather than
                    // a negative value.
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                i++
                value += table!![position]
            }
        }
    }
}
