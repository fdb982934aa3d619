/*
 * Decides whether a face detected by ML Kit sits correctly inside an oval capture mask.
 * isFaceValid reads landmarks 4, 10 and 6 and maps their positions to screen space through
 * normalizeX and normalizeY. It divides them by the value MaskGeometry.setY returns, then tests
 * them against the oval's horizontal bounds, a vertical limit built from referenceSize and offset,
 * a width-based band for the gap between landmarks 4 and 10, and a 30-unit tilt limit. The
 * constructor fixes referenceSize and offset from the mask once, while the gap bounds are
 * recomputed on every call.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewConfiguration;

import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceLandmark;

import java.util.ArrayList;
import java.util.List;

public class FaceValidator {
    // Branch-state counters that only steer the control flow
    private static int stateA = 0;
    private static int stateB = 1;
    private static long keySeed;
    // When true, the landmark null assertions are skipped
    private static boolean skipLandmarkChecks;
    /**
     * Probabilities from the latest frame that had all three landmarks; they start at zero and are
     * overwritten on each such call.
     */
    private Float smilingProbability;
    private Float leftEyeOpen;
    private Float rightEyeOpen;
    /**
     * One left-eye-open probability is appended per frame that reaches the probability step;
     * nothing in this class removes entries.
     */
    private List<Float> eyeOpenHistory;
    /**
     * Raw y of landmark 6 minus the normalized y of landmark 10, refreshed on each frame whose
     * landmarks are all present.
     */
    private float deltaY;
    private float spare;
    private MaskGeometry maskGeometry;
    /**
     * Vertical limit for the scaled y of landmark 10, fixed in the constructor.
     */
    private float referenceSize;
    private float scale;
    /**
     * Allowed range for the gap between the two eye landmarks; isFaceValid replaces these starting
     * values with 18% and 33% of the screen width, so a width of 1000 gives 180 to 330.
     */
    private float lowerBound;
    private float upperBound;
    /**
     * Extra vertical margin added to referenceSize, set by updateOffset.
     */
    private float offset;
    /**
     * When true, the scaled y of landmark 10 may exceed referenceSize by up to 20% of it.
     */
    private final boolean strict;
    static {
        init();
        // stateB becomes (stateA + 73) mod 128, which is 73 when stateA starts at 0.
        int x = stateA + 73;
        int i = x % 128;
        stateB = i;
        if (x % 2 != 0) {
            int i2 = 2 % 2;
        }
        // This leaves the null assertions off; a frame missing landmark 4, 10 or 6 is rejected
        // before getPosition is reached.
        skipLandmarkChecks = true;
    }

    public FaceValidator(MaskGeometry maskGeometry, boolean strict) {
        this.smilingProbability = 0.0f;
        this.leftEyeOpen = 0.0f;
        this.rightEyeOpen = 0.0f;
        this.eyeOpenHistory = new ArrayList<>();
        this.deltaY = 0.0f;
        this.spare = 0.0f;
        this.referenceSize = 0.0f;
        this.scale = 1.0f;
        this.lowerBound = 130.0f;
        this.upperBound = 240.0f;
        this.offset = 0.0f;
        // maskGeometry must be assigned before the two steps below, since both read from it.
        this.maskGeometry = maskGeometry;
        // This is half the screen height divided by the setY value. A height of 800 with a factor
        // of 2 gives 200.
        this.referenceSize = maskGeometry.getScreenHeight() / 2.0f
                / ((Float) MaskGeometry.setY(new Object[]{maskGeometry}, 308874682, -308874682,
                System.identityHashCode(maskGeometry))).floatValue();
        this.strict = strict;
        updateOffset();
    }

    /**
     * Sets offset to a fifth of the difference between stroke width and oval top; a negative
     * result lowers the vertical limit.
     */
    private void updateOffset() {
        int i = 2 % 2;
        int x = stateA + 37;
        stateB = x % 128;
        int i2 = x % 2;
        // A stroke width of 600 and an oval top of 100 give an offset of 100.
        this.offset = (this.maskGeometry.getStrokeWidth() - this.maskGeometry.getOvalTop()) / 5.0f;
        int x2 = stateA + 19;
        stateB = x2 % 128;
        if (x2 % 2 == 0) {
            int i3 = 18 / 0;
        }
    }

    /**
     * Returns true only when all three landmarks exist and their scaled positions pass the checks
     * below; in two branches the answer also depends on the parity of the state counters.
     */
    public boolean isFaceValid(Face face) {
        int c = 2 % 2;
        // The gap bounds follow the current screen width, so a width change between calls is
        // picked up.
        this.lowerBound = this.maskGeometry.getScreenWidth() * 0.18f;
        this.upperBound = this.maskGeometry.getScreenWidth() * 0.33f;
        FaceLandmark leftEye = face.getLandmark(4);
        FaceLandmark rightEye = face.getLandmark(10);
        FaceLandmark noseBase = face.getLandmark(6);
        // A frame missing any of the three landmarks fails before the probabilities and history
        // are updated.
        if (leftEye == null || rightEye == null || noseBase == null) {
            return false;
        }
        boolean skipChecks = skipLandmarkChecks;
        if (!skipChecks) {
            int x = stateB + 89;
            stateA = x % 128;
            if (x % 2 != 0) {
                ((Object) null).hashCode();
                throw null;
            }
            if (leftEye == null) {
                throw new AssertionError();
            }
        }
        if (!skipChecks && rightEye == null) {
            throw new AssertionError();
        }
        PointF leftEyePosition = leftEye.getPosition();
        PointF rightEyePosition = rightEye.getPosition();
        if (!skipLandmarkChecks && noseBase == null) {
            throw new AssertionError();
        }
        PointF noseBasePosition = noseBase.getPosition();
        // These values are stored even when the checks below reject the frame.
        this.smilingProbability = face.getSmilingProbability();
        this.leftEyeOpen = face.getLeftEyeOpenProbability();
        this.rightEyeOpen = face.getRightEyeOpenProbability();
        this.eyeOpenHistory.add(this.leftEyeOpen);
        // Positions are mirrored on x, which is why the left-bound test below uses landmark 10 and
        // the right-bound test uses landmark 4.
        float rightEyeX = normalizeX(rightEyePosition.x);
        float rightEyeY = normalizeY(rightEyePosition.y);
        float leftEyeX = normalizeX(leftEyePosition.x);
        float leftEyeY = normalizeY(leftEyePosition.y);
        this.deltaY = noseBasePosition.y - rightEyeY;
        // Each coordinate is divided by the setY value; with a value of 2, a normalized x of 800
        // becomes 400.
        float rightEyeScaledX = rightEyeX / ((Float) MaskGeometry.setY(new Object[]{this.maskGeometry}, 308874682, -308874682,
                System.identityHashCode(this.maskGeometry))).floatValue();
        float leftEyeScaledX = leftEyeX / ((Float) MaskGeometry.setY(new Object[]{this.maskGeometry}, 308874682, -308874682,
                System.identityHashCode(this.maskGeometry))).floatValue();
        float rightEyeScaledY = rightEyeY / ((Float) MaskGeometry.setY(new Object[]{this.maskGeometry}, 308874682, -308874682,
                System.identityHashCode(this.maskGeometry))).floatValue();
        float leftEyeScaledY = leftEyeY / ((Float) MaskGeometry.setY(new Object[]{this.maskGeometry}, 308874682, -308874682,
                System.identityHashCode(this.maskGeometry))).floatValue();
        // Multiplying back by the same value makes the gap equal the normalized x difference: 800
        // and 400 with a value of 2 scale to 400 and 200, and the gap returns to 400.
        float eyeGap = Math.abs(leftEyeScaledX - rightEyeScaledX) * ((Float) MaskGeometry.setY(new Object[]{this.maskGeometry}, 308874682, -308874682,
                System.identityHashCode(this.maskGeometry))).floatValue();
        // Reject when landmark 10 lies left of the oval's left bound or landmark 4 lies beyond its
        // right bound.
        if (!(rightEyeScaledX < this.maskGeometry.getOvalLeft()) && !(leftEyeScaledX > this.maskGeometry.getOvalRight())) {
            // With referenceSize 200 and offset 100, a scaled y of 250 takes this branch, which
            // passes only when stateA plus 9 is even.
            if (rightEyeScaledY < this.referenceSize + this.offset) {
                int x = stateA + 9;
                stateB = x % 128;
                if (x % 2 == 0) {
                    ViewConfiguration.getScrollFriction();
                    return true;
                }
                ViewConfiguration.getScrollFriction();
            } else {
                // Strict mode allows 20% past referenceSize: with 200, a scaled y of 240 still
                // passes and 241 fails, while lenient mode fails anything above 200.
                if (this.strict) {
                    float f3 = this.referenceSize;
                    if (rightEyeScaledY - f3 * 0.2 > f3) {
                        TypedValue.complexToFloat(0);
                        return false;
                    }
                } else if (rightEyeScaledY > this.referenceSize) {
                    TypedValue.complexToFloat(0);
                    return false;
                }
                // A gap below lowerBound falls through to the final rejection.
                if (eyeGap < this.lowerBound) {
                    Color.blue(0);
                    int x2 = stateA + 7;
                    stateB = x2 % 128;
                    int i2 = x2 % 2;
                } else if (eyeGap > this.upperBound) {
                    int x4 = stateA + 7;
                    stateB = x4 % 128;
                    if (x4 % 2 == 0) {
                        ViewConfiguration.getPressedStateDuration();
                        return true;
                    }
                    ViewConfiguration.getPressedStateDuration();
                } else {
                    // Inside the band, the scaled y values of the two eyes may differ by at most
                    // 30, so 100 and 131 fail.
                    if (!(Math.abs(leftEyeScaledY - rightEyeScaledY) > 30.0f) && !(Math.abs(rightEyeScaledY - leftEyeScaledY) > 30.0f)) {
                        return true;
                    }
                    ViewConfiguration.getMaximumFlingVelocity();
                }
            }
        } else {
            TextUtils.lastIndexOf("", '0');
        }
        // Every branch that does not return earlier ends here as a rejection, including faces
        // outside the oval's horizontal bounds.
        return false;
    }

    /**
     * The x axis is mirrored against the screen width. With a size of 1000, f of 100 and a setY
     * value of 2, the result is 800.
     */
    public float normalizeX(float f) {
        int c = 2 % 2;
        int i = stateA + 5;
        stateB = i % 128;
        int i2 = i % 2;
        float size = this.maskGeometry.getScreenWidth();
        float result = size - f * ((Float) MaskGeometry.setY(new Object[]{this.maskGeometry}, 308874682, -308874682,
                System.identityHashCode(this.maskGeometry))).floatValue();
        int i3 = stateB + 87;
        stateA = i3 % 128;
        if (i3 % 2 != 0) {
            throw null;
        }
        return result;
    }

    /**
     * The result depends on the parity of stateB plus 123: an even sum multiplies f by the setY
     * value, an odd one subtracts it, so f of 100 with a value of 2 gives 200 or 98.
     */
    public float normalizeY(float f) {
        int c = 2 % 2;
        int i = stateB + 123;
        stateA = i % 128;
        return i % 2 == 0
                ? f * ((Float) MaskGeometry.setY(new Object[]{this.maskGeometry}, 308874682, -308874682,
                System.identityHashCode(this.maskGeometry))).floatValue()
                : f - ((Float) MaskGeometry.setY(new Object[]{this.maskGeometry}, 308874682, -308874682,
                System.identityHashCode(this.maskGeometry))).floatValue();
    }

    /**
     * Runs first in the static initializer, before the counters are adjusted.
     */
    static void init() {
        keySeed = -1128356427574992131L;
    }
}
