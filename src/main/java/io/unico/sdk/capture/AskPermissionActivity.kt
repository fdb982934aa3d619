/*
 * Collects capture-session settings one call at a time and later packs them into one
 * getCodeCacheDir handed to getExternalCacheDir.AcessoBioListener. Each override only stores or
 * converts its argument into a private field. Callers may therefore set values in any order, and a
 * repeated call overwrites the earlier value. Everything must be supplied before
 * onSystemClosedCameraTimeoutSession runs, because that call reads the fields as they stand at
 * that moment. Any field never set is passed on as null, and cameraEnabled is passed as false.
 */
package io.unico.sdk.capture

/**
 * Contém a implementação dos métodos de configuração de uma sessão de captura.
 */
class AskPermissionActivity : getColorBackgroundPopupError {
    private var token : String? = null
    private var startConfig : startIntentSender? = null
    private var cameraBioManager : isChangingConfigurations? = null
    private var mode : IAcessoBioBuilder? = null
    private var title : String? = null
    private var transition : overridePendingTransition? = null
    private var sessionTimeout : isFinishing? = null
    /**
     * Holds errorCode.toInt(), and Kotlin keeps only the low 32 bits, so 4294967297L becomes 1;
     * the two fields below are converted the same way.
     */
    private var errorCode : Int? = null
    private var systemClosedTimeout : Int? = null
    private var userClosedManually : Int? = null
    private var systemChangedTimeout : Int? = null
    private var cameraEnabled : Boolean = false
    private var visibility : setVisible? = null
    override fun AcessoBioListener(value : String) {
        this.token = value
    }

    override fun onSystemChangedTypeCameraTimeoutFaceInference(startConfig : startIntentSender) : Boolean {
        this.startConfig = startConfig
        // Always returns true and stores the argument without checking it.
        return true
    }

    override fun onSystemChangedTypeCameraTimeoutFaceInference(cameraBioManager : isChangingConfigurations) : Boolean {
        this.cameraBioManager = cameraBioManager
        return true
    }

    override fun onUserClosedCameraManually(mode : IAcessoBioBuilder) : Boolean {
        this.mode = mode
        return true
    }

    override fun onErrorAcessoBio(value : String) {
        this.title = value
    }

    override fun onUserClosedCameraManually(transition : overridePendingTransition) {
        this.transition = transition
    }

    override fun onErrorAcessoBio(errorCode : Long, systemClosed : Long, manuallyClosed : Long) {
        this.errorCode = errorCode.toInt()
        this.systemClosedTimeout = systemClosed.toInt()
        this.userClosedManually = manuallyClosed.toInt()
    }

    override fun onUserClosedCameraManually(duration : Long) {
        this.systemChangedTimeout = duration.toInt()
    }

    /**
     * Stores the Int duration as a Long wrapped in isFinishing; its onErrorAcessoBio result is
     * read only when the session object is built.
     */
    override fun onUserClosedCameraManually(duration : Int) {
        this.sessionTimeout = isFinishing(duration.toLong())
    }

    /**
     * Takes no argument; calling it sets cameraEnabled to true, and nothing here sets it back to
     * false.
     */
    override fun onErrorAcessoBio() {
        cameraEnabled = true
    }

    override fun AcessoBioListener(visibility : setVisible) {
        this.visibility = visibility
    }

    override fun onSystemClosedCameraTimeoutSession() {
        // Several slots get a literal null or new holders built from nulls, and mode is reduced to
        // its name. getTaskId receives systemChangedTimeout first, then the three values from
        // onErrorAcessoBio(Long, Long, Long) in reverse of the order they were stored.
        getExternalCacheDir.AcessoBioListener(
            getCodeCacheDir(
                transition, null, title, null,
                token, null, null, onActivityReenter(null, null),
                createPendingResult(null, null, null), null, cameraEnabled,
                getTaskId(systemChangedTimeout, userClosedManually, systemClosedTimeout, errorCode),
                sessionTimeout?.onErrorAcessoBio(), mode?.name, cameraBioManager, startConfig,
                null, visibility
            ))
    }
}
