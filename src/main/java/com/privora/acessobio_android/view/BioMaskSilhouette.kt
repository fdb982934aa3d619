package com.privora.acessobio_android.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

/** Draws the border of the mask's oval in colorBorder, which tells the face's state. */
class BioMaskSilhouette(
    context: Context,
    var bioMaskView: BioMaskView?,
    var maskType: BioMaskView.MaskType?,
    @JvmField var colorBorder: Int?
) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 6 * context.resources.displayMetrics.density
    }

    override fun onDraw(canvas: Canvas) {
        val mask = bioMaskView ?: return
        paint.color = colorBorder ?: -1
        canvas.drawOval(mask.ovalRect(), paint)
    }
}
