package io.unico.liveness.sdk.customization

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat

/**
 * How the liveness screen looks. Each part has defaults, so an integrator sets only what differs.
 */
data class UICustomization(
    var toolbarCustomization: ToolbarCustomization = ToolbarCustomization(),
    var centerHintCustomization: CenterHintCustomization = CenterHintCustomization(),
    var versionLabelCustomization: VersionLabelCustomization = VersionLabelCustomization(),
    var antiScamCustomization: AntiScamCustomization? = null,
    var logoCustomization: LogoCustomization? = null,
    var hintAnimation: HintAnimation = HintAnimation(),
    var faceFrameCustomization: FaceFrameCustomization = FaceFrameCustomization(),
    var hideStatusBar: Boolean = false,
)

/** A colour: a colour resource, which follows the night mode, or a fixed ARGB value. */
sealed class UIColor {
    data class Resource(val id: Int) : UIColor()
    data class Value(val color: Int) : UIColor()

    /** The colour with its alpha scaled to alphaPercent (0 to 100). */
    fun getColor(context: Context, alphaPercent: Int = 100): Int {
        val color = when (this) {
            is Resource -> ContextCompat.getColor(context, id)
            is Value -> color
        }
        return Color.argb(Color.alpha(color) * alphaPercent / 100, Color.red(color), Color.green(color), Color.blue(color))
    }
}

data class ToolbarCustomization(
    val closeButtonIcon: Int? = null,
    val closeButtonColor: UIColor = UIColor.Resource(android.R.color.black),
    val titleText: String = "",
    val titleFont: Int? = null,
    val titleSize: Int? = null,
    val titleColor: UIColor = UIColor.Resource(android.R.color.black),
    val titleAlpha: Int = 100,
    val isTitleCentered: Boolean = true,
    val backgroundColor: UIColor = UIColor.Resource(android.R.color.white),
    val backgroundAlpha: Int = 100,
)

data class CenterHintCustomization(
    val textStyle: Int = android.R.style.TextAppearance_Medium,
    val textFont: Int? = null,
    val textSize: Int? = null,
    val textColor: UIColor = UIColor.Resource(android.R.color.black),
    val textAlpha: Int = 100,
    val verticalPosition: Int? = null,
    val backgroundColor: UIColor = UIColor.Resource(android.R.color.white),
    val backgroundOpacity: Int = 100,
    val backgroundCornerRadius: Int = 14,
)

data class VersionLabelCustomization(
    val textStyle: Int = android.R.style.TextAppearance_Small,
    val textFont: Int? = null,
    val textSize: Int? = null,
    val textColor: UIColor = UIColor.Resource(android.R.color.black),
    val textAlpha: Int = 100,
)

data class AntiScamCustomization(
    val textMessage: String = "",
    val textStyle: Int? = null,
    val textFont: Int? = null,
    val textSize: Int? = null,
    val textColor: UIColor = UIColor.Resource(android.R.color.black),
    val textAlpha: Int = 100,
    val backgroundColor: UIColor = UIColor.Resource(android.R.color.white),
    val backgroundOpacity: Int = 100,
    val cornerRadius: Int = 18,
    val flashColor: UIColor = UIColor.Value(Color.RED),
)

/** A custom logo and its size in dp. */
data class LogoCustomization(val image: Image, val size: LogoSize) {
    data class LogoSize(val width: Int, val height: Int)
}

data class HintAnimation(val hideAnimation: Boolean = false, val animationIconSize: Int = 80)

data class FaceFrameCustomization(val visualization: Visualization = Visualization()) {
    data class Visualization(val icons: Icons = Icons())

    /** lightOn goes with the hint shown when the face is too dark. */
    data class Icons(val lightOn: Icon? = null)
}
