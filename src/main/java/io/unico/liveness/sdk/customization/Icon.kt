package io.unico.liveness.sdk.customization

import android.graphics.drawable.GradientDrawable

/** An icon that goes with a hint. */
sealed class Icon {
    /**
     * A Lottie animation (a raw resource) shown inside the face frame against one edge, with the
     * frame's gradient drawn from that edge.
     */
    data class AnimatedIcon(val animationRes: Int, val _orientation: Orientation) : Icon() {
        val orientation: GradientDrawable.Orientation
            get() = when (_orientation) {
                Orientation.LEFT -> GradientDrawable.Orientation.LEFT_RIGHT
                Orientation.RIGHT -> GradientDrawable.Orientation.RIGHT_LEFT
                Orientation.TOP -> GradientDrawable.Orientation.TOP_BOTTOM
                Orientation.BOTTOM -> GradientDrawable.Orientation.BOTTOM_TOP
            }
    }
}
