/*
 * Reads integer system settings by key through the context's content resolver.
 */
package io.unico.sdk.security

import android.content.Context
import android.provider.Settings

class ApplicationResult(private val context: Context) : DeviceResult {

    /**
     * A missing setting or a non-integer value raises SettingNotFoundException, which is returned
     * as null instead of an error.
     */
    override fun getViewModel(key: String): Int? {
        return try {
            Settings.System.getInt(context.contentResolver, key)
        } catch (e: Settings.SettingNotFoundException) {
            null
        }
    }
}
