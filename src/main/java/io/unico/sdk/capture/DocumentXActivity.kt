/*
 * Process-wide singleton with static entry points, each delegating to the one stored listener.
 * Until onErrorAcessoBio(start) stores a listener, every call does nothing: Boolean results fall
 * back to false and nullable results to null. Registering again replaces the previous listener.
 * The listener method called often has a different name than the static entry point, so check each
 * pairing method by method rather than by name.
 */
package io.unico.sdk.capture

// Encaminha as chamadas ao ouvinte registrado, quando houver.
object DocumentXActivity {
    private var listener : getColorTextPopupError? = null

    /**
     * Runs once, on first access to the object, before any method body and so before any listener
     * can be registered.
     */
    init {
        openOptionsMenu.onUserClosedCameraManually()
    }

    @JvmStatic
    fun AcessoBioListener() : Boolean? {
        // Unlike the Boolean methods below, this returns null rather than false when no listener
        // is set.
        return listener?.onErrorAcessoBio()
    }

    fun onErrorAcessoBio(listener : start) : DocumentXActivity {
        // The cast throws ClassCastException if the argument is not a getColorTextPopupError;
        // returning this allows chained calls.
        this.listener = listener as getColorTextPopupError
        return this
    }

    @JvmStatic
    fun onSystemClosedCameraTimeoutSession() : Boolean{
        return listener?.onSystemClosedCameraTimeoutSession() ?: false
    }

    @JvmStatic
    fun onUserClosedCameraManually(affinity : finishAffinity, code : String) : Boolean{
        return listener?.onErrorAcessoBio(affinity, code) ?: false
    }

    @JvmStatic
    fun onUserClosedCameraManually(flag : Boolean, message : String?, flag2 : Boolean, dir : getObbDir) : String? {
        // Returns null both when no listener is set and when the listener itself returns null.
        return listener?.onUserClosedCameraManually(flag, message, flag2, dir)
    }

    @JvmStatic
    fun onErrorAcessoBio(message: String, message2: String){
        listener?.onSystemClosedCameraTimeoutSession(message, message2)
    }

    @JvmStatic
    fun onUserClosedCameraManually(builder : IAcessoBioBuilder) {
        listener?.onUserClosedCameraManually(builder)
    }

    @JvmStatic
    fun onUserClosedCameraManually(result : Boolean?, destroyed : isDestroyed){
        listener?.onErrorAcessoBio(result, destroyed)
    }

    @JvmStatic
    fun onErrorAcessoBio(code : Int, message : String){
        listener?.onErrorAcessoBio(code, message)
    }

    @JvmStatic
    fun onSystemChangedTypeCameraTimeoutFaceInference(value : Int) {
        listener?.onSystemClosedCameraTimeoutSession(value)
    }

    @JvmStatic
    fun onSystemChangedTypeCameraTimeoutFaceInference(value : Long) {
        listener?.AcessoBioListener(value)
    }

    @JvmStatic
    fun onSystemChangedTypeCameraTimeoutFaceInference(first : Long, second : Long, third : Long) {
        listener?.onErrorAcessoBio(first, second, third)
    }

    @JvmStatic
    fun onUserClosedCameraManually() {
        listener?.onSystemChangedTypeCameraTimeoutFaceInference()
    }

    @JvmStatic
    fun onSystemChangedTypeCameraTimeoutFaceInference(transition : overridePendingTransition) {
        listener?.AcessoBioListener(transition)
    }

    @JvmStatic
    fun onSystemClosedCameraTimeoutSession(database : openOrCreateDatabase) {
        listener?.onUserClosedCameraManually(database)
    }

    @JvmStatic
    fun onErrorAcessoBio() {
        listener?.onUserClosedCameraManually()
    }

    @JvmStatic
    fun onSystemChangedTypeCameraTimeoutFaceInference() {
        listener?.AcessoBioListener()
    }

    @JvmStatic
    fun onUserClosedCameraManually(value : setVisible) {
        listener?.onSystemChangedTypeCameraTimeoutFaceInference(value)
    }

    @JvmStatic
    fun `start$default`() : String? {
        // Same as above: null means either no listener or a null answer from it.
        return listener?.`start$default`()
    }
}
