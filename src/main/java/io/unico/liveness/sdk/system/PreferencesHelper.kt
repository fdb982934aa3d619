package io.unico.liveness.sdk.system

import android.content.Context
import io.unico.liveness.sdk.core.CoreInternal
import io.unico.liveness.sdk.utils.gson

/**
 * The SDK's shared preferences. Strings and booleans are stored as such, other values as JSON.
 */
internal object PreferencesHelper {
    private val preferences
        get() = CoreInternal.context.getSharedPreferences("io.unico.liveness.sdk", Context.MODE_PRIVATE)

    fun getString(key: String): String? = preferences.getString(key, null)

    fun getBoolean(key: String): Boolean = preferences.getBoolean(key, false)

    fun putBoolean(key: String, value: Boolean) = put(key to value)

    fun put(vararg values: Pair<String, Any?>) {
        val editor = preferences.edit()
        values.forEach { (key, value) ->
            when (value) {
                null -> editor.remove(key)
                is Boolean -> editor.putBoolean(key, value)
                is String -> editor.putString(key, value)
                else -> editor.putString(key, gson.toJson(value))
            }
        }
        editor.apply()
    }
}
