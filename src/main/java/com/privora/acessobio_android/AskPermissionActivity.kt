/*
 * Requests one runtime permission, whose name decrypt produces at runtime, then calls a
 * no-argument method named setY on a caller-supplied object and closes itself. Callers go through
 * start, which stores the object in the companion's pendingTarget before launching the activity,
 * so start must run before onCreate reads it. If the permission is already held, onCreate invokes
 * the target at once; otherwise onRequestPermissionsResult invokes it when request code 1 comes
 * back. The method is looked up by reflection through ClassRegistry and cached in its memberCache
 * under a fixed key, and decrypt uses CipherRegistry helpers that are looked up and cached the
 * same way.
 */
package com.privora.acessobio_android

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import io.unico.sdk.capture.CipherCursor
import io.unico.sdk.capture.CipherRegistry
import io.unico.sdk.capture.ClassRegistry

import java.lang.reflect.Method

class AskPermissionActivity : AppCompatActivity() {
    /**
     * Holds the same decrypted name that requestPermissionIfNeeded checks, so the check and the
     * request refer to one permission.
     */
    private val permissions = arrayOf(decrypt("", 41).intern())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestPermissionIfNeeded()
    }

    private fun requestPermissionIfNeeded() {
        if (ContextCompat.checkSelfPermission(this, decrypt("", 41).intern()) != PackageManager.PERMISSION_GRANTED) {
            // The method returns here without calling finish, so the activity stays open until the
            // result callback runs.
            ActivityCompat.requestPermissions(this, permissions, 1)
            return
        }

        // Permission already granted: notify the pending target right away
        val target = pendingTarget
        if (target != null) {
            try {
                // The Method is resolved only on first use; later calls, including those from the
                // result callback, read it from memberCache under the same key.
                var method = ClassRegistry.memberCache.get(-201692338)
                if (method == null) {
                    method = (ClassRegistry.resolveClass('\u0000', 61, 0) as Class<*>).getMethod("setY")
                    ClassRegistry.memberCache.put(-201692338, method)
                }
                (method as Method).invoke(target)
            } catch (e: Throwable) {
                // Reflection wraps exceptions thrown by the invoked method, so the cause is
                // rethrown to surface the original exception; an exception with no cause is
                // rethrown as is.
                throw (e.cause ?: e)
            }
        }
        // Reached both when no target was stored and after the target was notified.
        finish()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )
        // Only request code 1, the code passed to requestPermissions, leads to the target call;
        // grantResults is not read, so the target is invoked whether or not the permission was
        // granted.
        if (requestCode == 1) {
            val target = pendingTarget
            if (target != null) {
                try {
                    var method = ClassRegistry.memberCache.get(-201692338)
                    if (method == null) {
                        method = (ClassRegistry.resolveClass('\u0000', 61, 0) as Class<*>).getMethod("setY")
                        ClassRegistry.memberCache.put(-201692338, method)
                    }
                    (method as Method).invoke(target)
                } catch (e: Throwable) {
                    throw (e.cause ?: e)
                }
            }
        }
        finish() // Finish after request handled
    }

    companion object {
        @JvmField
        var REQUEST_PERMISSION_CODE = 1

        /**
         * Static, so the value set in start is still there when the new activity instance reads
         * it; it is never cleared, and a later start without a target overwrites it with null.
         */
        private var pendingTarget: Any? = null

        private var keyA: Char = '\ua9ee'
        private var keyB: Char = '\ue116'
        private var keyC: Char = '\u3b9c'
        private var keyD: Char = '\u9d6d'

        private val KEY_MASK: Long = 0xfcc25b32ffb13905uL.toLong()

        private var nameTable: ByteArray? = byteArrayOf()

        @JvmStatic
        fun start(context: Context, target: Any? = null) {
            // Assigned before startActivity so the value is in place by the time onCreate reads
            // it.
            pendingTarget = target
            context.startActivity(Intent(context, AskPermissionActivity::class.java))
        }

        // Block cipher over pairs of chars, 16 rounds per pair
        private fun decrypt(encrypted: String, length: Int): String {
            // Reads input two chars at a time and runs 16 rounds per pair. The running sum starts
            // at 58224 and drops by 40503 each round, so it is 17721 after the first round and
            // -22782 after the second.
            val input = encrypted.toCharArray()
            val cursor = CipherCursor()
            val output = CharArray(input.size)
            cursor.position = 0
            val block = CharArray(2)
            while (cursor.position < input.size) {
                block[0] = input[cursor.position]
                block[1] = input[cursor.position + 1]
                var sum = 58224
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    val mixedLeft = (left.code + sum) xor
                            ((left.code shl 4) + (keyC.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val newRight = cipherRound(right.code, mixedLeft, left.code ushr 5, keyA.code)
                    block[1] = newRight
                    val currentLeft = block[0]
                    val mixedRight = (newRight.code + sum) xor
                            ((newRight.code shl 4) + (keyD.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    // This step uses the right half written just before it, so the two updates in
                    // a round must stay in this order.
                    block[0] = cipherRound(currentLeft.code, mixedRight, newRight.code ushr 5, keyB.code)
                    sum -= 40503
                }
                output[cursor.position] = block[0]
                output[cursor.position + 1] = block[1]
                // Advances the cursor to the next pair
                try {
                    // The cursor is passed as both arguments; nothing else in the loop changes
                    // position, so the loop depends on this call to move it forward.
                    var method = CipherRegistry.methodCache.get(1070087820)
                    if (method == null) {
                        val cipherClass = CipherRegistry.lookupClass(28, 2852, '\u6531') as Class<*>
                        method = cipherClass.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                        CipherRegistry.methodCache.put(1070087820, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw (e.cause ?: e)
                }
            }
            // Only the first length chars are returned; any chars after them are dropped.
            return String(output, 0, length)
        }

        /**
         * Each half-block update is handed to a static helper that takes four ints. That helper is
         * found through CipherRegistry and decodeName, cached under its own key, and its Char
         * result becomes the new half.
         */
        private fun cipherRound(value: Int, mixed: Int, shifted: Int, key: Int): Char {
            try {
                var method = CipherRegistry.methodCache.get(622510083)
                if (method == null) {
                    val cipherClass = CipherRegistry.lookupClass(44, 517, '\u0000') as Class<*>
                    method = cipherClass.getMethod(
                        decodeName(0, 1, 0),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    CipherRegistry.methodCache.put(622510083, method)
                }
                return (method as Method).invoke(null, value, mixed, shifted, key) as Char
            } catch (e: Throwable) {
                throw (e.cause ?: e)
            }
        }

        private fun decodeName(start: Short, offset: Int, count: Byte): String {
            // The output is count*3+1 bytes long. The first byte is 100 - offset, and each later
            // byte subtracts the table entry at the next index. With count 0 the loop stops after
            // that first byte, so the table is never read.
            var index = 3 - start * 2
            val last = count * 3
            var value = 100 - offset
            val table = nameTable
            val out = ByteArray(last + 1)
            var pos = -1
            if (table == null) {
                value += -last
            }
            while (true) {
                pos++
                out[pos] = value.toByte()
                index++
                if (pos == last) {
                    // Each byte is read as unsigned, in the range 0..255, and becomes the char
                    // with that code.
                    return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
                }
                value += -table!![index]
            }
        }
    }
}
