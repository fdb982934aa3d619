package io.unico.liveness.sdk.screens.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The face frame over the camera preview: the screen is dimmed outside an oval whose width is a
 * share of the view's width (height 4:3 to it). The oval's outline is green while the face fits,
 * white otherwise; a gradient can lead the eye to one edge, and debug mode outlines the face
 * that the analysis found.
 */
public class FaceFrameView extends View {
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frameRect = new RectF();
    private final Path path = new Path();
    private RectF faceRect = null;
    private GradientDrawable.Orientation gradientOrientation = null;
    private float relativeWidth = 0.6f;
    private boolean faceFitted = false;
    private boolean debugVisualization = false;
    private boolean flashing = false;

    public FaceFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(Color.argb(160, 0, 0, 0));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(6f);
        facePaint.setStyle(Paint.Style.STROKE);
        facePaint.setStrokeWidth(3f);
        facePaint.setColor(Color.YELLOW);
    }

    public boolean getFaceFitted() {
        return faceFitted;
    }

    public void setFaceFitted(boolean fitted) {
        faceFitted = fitted;
        invalidate();
    }

    public boolean getDebugVisualization() {
        return debugVisualization;
    }

    public void setDebugVisualization(boolean enabled) {
        debugVisualization = enabled;
        invalidate();
    }

    public RectF getFrameRect() {
        return frameRect;
    }

    public void setRelativeWidth(float width) {
        relativeWidth = width;
        updateFrameRect();
        invalidate();
    }

    public void setFaceRect(RectF rect) {
        faceRect = rect;
        invalidate();
    }

    public void setGradientOrientation(GradientDrawable.Orientation orientation) {
        gradientOrientation = orientation;
        invalidate();
    }

    /** Fills the frame white for a moment, as a scan passes. */
    public void flash() {
        flashing = true;
        invalidate();
        postDelayed(() -> {
            flashing = false;
            invalidate();
        }, 150);
    }

    /** The dimming of light mode, whatever the theme of the screen. */
    public void forceLightMode(Context context) {
        dimPaint.setColor(Color.argb(160, 255, 255, 255));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateFrameRect();
    }

    private void updateFrameRect() {
        float width = getWidth() * relativeWidth;
        float height = width * 4 / 3;
        float left = (getWidth() - width) / 2;
        float top = (getHeight() - height) / 2;
        frameRect.set(left, top, left + width, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addOval(frameRect, Path.Direction.CW);
        canvas.drawPath(path, dimPaint);
        if (gradientOrientation != null) {
            boolean horizontal = gradientOrientation == GradientDrawable.Orientation.LEFT_RIGHT
                    || gradientOrientation == GradientDrawable.Orientation.RIGHT_LEFT;
            boolean reversed = gradientOrientation == GradientDrawable.Orientation.RIGHT_LEFT
                    || gradientOrientation == GradientDrawable.Orientation.BOTTOM_TOP;
            int strong = Color.argb(120, 255, 255, 255);
            gradientPaint.setShader(new LinearGradient(frameRect.left, frameRect.top,
                    horizontal ? frameRect.right : frameRect.left, horizontal ? frameRect.top : frameRect.bottom,
                    reversed ? Color.TRANSPARENT : strong, reversed ? strong : Color.TRANSPARENT, Shader.TileMode.CLAMP));
            canvas.drawOval(frameRect, gradientPaint);
        }
        if (flashing) {
            framePaint.setStyle(Paint.Style.FILL);
            framePaint.setColor(Color.WHITE);
            canvas.drawOval(frameRect, framePaint);
            framePaint.setStyle(Paint.Style.STROKE);
        }
        framePaint.setColor(faceFitted ? Color.GREEN : Color.WHITE);
        canvas.drawOval(frameRect, framePaint);
        if (debugVisualization && faceRect != null) {
            canvas.drawRect(faceRect, facePaint);
        }
    }
}
