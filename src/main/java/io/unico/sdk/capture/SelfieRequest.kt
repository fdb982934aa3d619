package io.unico.sdk.capture

import android.content.Context

/** Starts the selfie screen for a request. */
interface SelfieLauncher {
    fun launch(self: SelfieRequest)
}

/**
 * What the selfie screen is started with: the context that starts it, its options, timeouts,
 * camera and colours, and the manager that hears its outcome. The members carry the names that
 * SelfieActivityLauncher calls them by.
 */
class SelfieRequest(
    private val context: Context,
    private val options: Options,
    private val timeouts: Timeouts,
    private val camera: Camera,
    private val colors: ExtraConverter,
    val manager: CameraBioManager
) {
    fun dispatchDisplayHint(): Options = options

    fun getDrawableState(): Timeouts = timeouts

    fun iAcessoBioSelfie(): Camera = camera

    fun setY(): ExtraConverter = colors

    /** Auto capture, face detection and the logo. */
    class Options(private val autoCapture: Boolean, private val detection: Boolean, private val logo: Boolean) {
        fun dispatchDisplayHint(): Boolean = autoCapture

        fun setY(): Boolean = detection

        fun setX(): Boolean = logo
    }

    /** The session's timeout and the auto capture's, in seconds. */
    class Timeouts(private val session: Long, private val autoCapture: Long) {
        fun setX(): Long = session

        fun iAcessoBioSelfie(): Long = autoCapture
    }

    /** Whether the front camera is used. */
    class Camera(private val front: Boolean) {
        fun setX(): Boolean = front
    }

    companion object {
        /** The context of the request in args[0]. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, salt: Int, identity: Int): Any = (args[0] as SelfieRequest).context
    }
}

/** The selfie screen's colours as a request carries them; 0 means that the screen's own is used. */
class ExtraConverter(
    private val mask: Int,
    private val silhouetteSuccess: Int,
    private val silhouetteError: Int,
    private val boxStatus: Int,
    private val boxStatusText: Int,
    private val takePictureButton: Int,
    private val takePictureIcon: Int
) {
    fun getDrawableState(): Int = silhouetteSuccess

    fun setY(): Int = silhouetteError

    fun iAcessoBioSelfie(): Int = boxStatus

    fun setMaxEms(): Int = boxStatusText

    fun getObbDir(): Int = takePictureButton

    fun deleteDatabase(): Int = takePictureIcon

    companion object {
        /** The mask's colour of the colours in args[0]. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, salt: Int, identity: Int): Any = (args[0] as ExtraConverter).mask
    }
}

/** Hands the selfie screen's outcome on to the manager of the request. */
class RequestCameraBioCallback(private val request: SelfieRequest) : CameraBioManager by request.manager
