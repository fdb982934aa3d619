/*
 * Casts the input to setInstaller; a non-null installer is handed to the app origin and gives
 * true, and null gives null.
 */
package io.unico.sdk.security

class HavenStorage(private val app: `HavenInfo$HavenAppOrigin`) : fromPlayStore<Any, setInstaller?, Boolean?> {
	
	override fun getViewModel(input: Any?): Boolean? {
		// A non-null input of another type makes this cast throw ClassCastException.
		return register(input as setInstaller?)
	}
	
	private fun register(installer: setInstaller?): Boolean? {
		return if (installer != null) {
			app.UnicoSecuritySDK(installer)
			true
		} else {
			null
		}
	}
}
