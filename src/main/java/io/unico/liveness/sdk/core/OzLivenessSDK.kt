package io.unico.liveness.sdk.core

import android.content.Context
import android.content.Intent
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.logging.OzLogger
import io.unico.liveness.sdk.network.OzConnection
import io.unico.liveness.sdk.network.OzForensicsService
import io.unico.liveness.sdk.network.api.ApiType
import io.unico.liveness.sdk.screens.LivenessActivity
import io.unico.liveness.sdk.security.LicenseManager
import io.unico.liveness.sdk.security.LicenseSource
import io.unico.liveness.sdk.security.model.LicensePayload
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The liveness SDK: set it up with init and a licence, connect it to the analysis server, and
 * start the liveness screen with createStartIntent (or LivenessResultContract, or
 * LivenessFragment).
 */
object OzLivenessSDK {
    @JvmField
    val config = OzConfig()

    internal val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    internal val licenseManager = LicenseManager(coroutineScope, config)

    val forensicsService = OzForensicsService(config, coroutineScope)

    /** The cancelable of the running liveness check, which ends it with FORCE_CLOSED. */
    internal var currentLivenessCancelable: WeakReference<Cancelable>? = null

    fun getConfig(): OzConfig = config

    /**
     * Sets the SDK up: keeps the application context, loads the native library, restores the
     * server connections and checks the licences. The listener gets the licence's payload, or
     * the LicenseException that refused it.
     */
    internal fun init(
        context: Context,
        licenseSources: List<LicenseSource>,
        statusListener: StatusListener<LicensePayload>? = null,
        signature: String? = null,
    ) {
        CoreInternal.context = context.applicationContext
        // Without the library every native call fails on its own, the licence check first of all.
        runCatching { NativeLibWrapper.init() }.onFailure { OzLogger.logError(it.message) }
        forensicsService.internalInit(context)
        runCatching { licenseManager.init(context, licenseSources, signature) }
            .onSuccess { statusListener?.onSuccess(it) }
            .onFailure { statusListener?.onError(it as? OzException ?: OzException(it.message)) }
    }

    /** Connects the SDK to the analysis server; the listener gets the access token. */
    @JvmStatic
    @JvmOverloads
    fun setApiConnection(connection: OzConnection?, statusListener: StatusListener<String?>? = null) {
        forensicsService.setConnectionAsync(connection, ApiType.CORE, statusListener)
    }

    @JvmStatic
    fun isLoggedIn() = forensicsService.isLoggedIn()

    @JvmStatic
    fun getEventSessionId(): String? = OzLogger.eventsSessionId

    /**
     * The intent that starts the liveness screen for the actions. Like LivenessFragment.create,
     * it throws LicenseException while no licence has passed.
     */
    @JvmStatic
    fun createStartIntent(actions: List<OzAction>): Intent {
        licenseManager.throwIfIsNotInitialized()
        return LivenessActivity.createStartIntent(CoreInternal.context, actions)
    }

    /** The media of a successful check's result intent. */
    @JvmStatic
    fun getResultFromIntent(intent: Intent?): List<OzAbstractMedia>? =
        (intent?.getSerializableExtra("io.unico.liveness.sdk.MEDIA_RESULT") as? Array<*>)?.filterIsInstance<OzAbstractMedia>()

    /** The error message of a failed check's result intent. */
    @JvmStatic
    fun getErrorFromIntent(intent: Intent?): String? = intent?.getStringExtra("io.unico.liveness.sdk.ERROR_MESSAGE")
}
