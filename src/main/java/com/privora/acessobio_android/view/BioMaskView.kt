package com.privora.acessobio_android.view

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View

/**
 * Covers the camera preview in the mask's colour, with an oval hole where the face goes. Without a
 * colour it dims the preview.
 */
class BioMaskView @JvmOverloads constructor(
    context: Context,
    private val maskType: MaskType,
    private val activity: Activity,
    private val color: Int? = null
) : View(context) {
    enum class MaskType {
        SELFIE
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** The oval of the face, in this view's coordinates. */
    fun ovalRect(): RectF = RectF(width * 0.15f, height * 0.2f, width * 0.85f, height * 0.65f)

    override fun onDraw(canvas: Canvas) {
        val path = Path()
        path.fillType = Path.FillType.EVEN_ODD
        path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        path.addOval(ovalRect(), Path.Direction.CW)
        paint.color = color ?: DIM
        canvas.drawPath(path, paint)
    }

    private companion object {
        const val DIM = 0xB3000000.toInt()
    }
}
