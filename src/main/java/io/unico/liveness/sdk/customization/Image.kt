/*
 * Represents an image as either a drawable resource id or a bitmap.
 */
package io.unico.liveness.sdk.customization

sealed class Image {
    data class Drawable(val resource: Int) : Image()
    data class Bitmap(val bitmap: android.graphics.Bitmap) : Image()
}
