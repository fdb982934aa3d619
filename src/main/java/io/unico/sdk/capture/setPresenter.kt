package io.unico.sdk.capture

/**
 * The geometry of the selfie mask that FaceValidator checks a face against: the screen's size, the
 * scale from frame to screen, and the oval's top, stroke and left and right bounds. The members
 * carry the names that FaceValidator calls them by.
 */
class setPresenter(
    private val screenWidth: Float,
    private val screenHeight: Float,
    private val faceRatio: Float,
    private val ovalTop: Float,
    private val strokeWidth: Float,
    private val ovalRight: Float,
    private val ovalLeft: Float
) {
    fun iAcessoBioSelfie(): Float = screenWidth

    fun getDrawableState(): Float = screenHeight

    fun indexOfChild(): Float = ovalTop

    fun setMaxEms(): Float = strokeWidth

    fun setX(): Float = ovalLeft

    fun dispatchDisplayHint(): Float = ovalRight

    companion object {
        /** The scale from frame to screen of the geometry in args[0]. */
        @JvmStatic
        fun setY(args: Array<Any?>, key: Int, salt: Int, identity: Int): Any = (args[0] as setPresenter).faceRatio
    }
}
