package io.unico.sdk.capture

/**
 * The geometry of the selfie mask that FaceValidator checks a face against: the screen's size, the
 * scale from frame to screen, and the oval's top, stroke and left and right bounds. FaceValidator
 * reads the scale through setY.
 */
class MaskGeometry(
    val screenWidth: Float,
    val screenHeight: Float,
    private val faceRatio: Float,
    val ovalTop: Float,
    val strokeWidth: Float,
    val ovalRight: Float,
    val ovalLeft: Float
) {
    companion object {
        /** The scale from frame to screen of the geometry in args[0]. */
        @JvmStatic
        fun setY(args: Array<Any?>, key: Int, salt: Int, identity: Int): Any = (args[0] as MaskGeometry).faceRatio
    }
}
