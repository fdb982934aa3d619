/*
 * Runs a camera screen that captures one still image of a document and reports it as a base64
 * string to the shared DocumentCaptureCallback. onCreate reads the launching intent's extras
 * (document type, mask colors, a timeout, a status text), starts the CameraX provider, binds the
 * views, tints the mask and controls, and starts a timer. Tapping the capture button only raises
 * captureRequested; the next frame passed to setAnalizy is then encoded and handed to onSuccess. A
 * capture, the timer and the back key each end the screen through onSuccess, onTimeout or
 * onCancel, and each path cancels the timer through dispatch. Bundle keys and reflected helper
 * names are built at run time by decryptString and decodeString.
 */
package com.privora.acessobio_android.document;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.Image;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.privora.acessobio_android.R;
import com.privora.acessobio_android.activities.CameraXBaseActivity;
import com.privora.acessobio_android.exceptions.UnicoCheckException;
import com.privora.acessobio_android.onboarding.types.DocumentType;

import io.unico.sdk.capture.BitmapUtils;
import io.unico.sdk.capture.CallbackTimer;
import io.unico.sdk.capture.CaptureTimer;
import io.unico.sdk.capture.ColorConfig;
import io.unico.sdk.capture.ColorConfigParser;
import io.unico.sdk.capture.DecodeState;
import io.unico.sdk.capture.DocumentCaptureCallback;
import io.unico.sdk.capture.DocumentCaptureResult;
import io.unico.sdk.capture.DocumentOverlay;
import io.unico.sdk.capture.ErrorMessages;
import io.unico.sdk.capture.HiddenClassLoader;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutionException;

/**
 * Extends CameraXBaseActivity, which owns previewView, cameraProviderFuture, cameraBound,
 * bindCamera and the static cameraBioManager used here.
 */
public class DocumentXActivity extends CameraXBaseActivity {
    /**
     * Source bytes read by decodeString. While this array is empty, decodeString must only be
     * called with a first argument of 0, or it would index past the end.
     */
    private static byte[] encodedBytes;
    private static int seedKey;
    private static short[] keyShorts;
    private static int sequenceA;
    private static int sequenceB;
    /**
     * stateA/stateB and sequenceA/sequenceB start at 0 and 1 and are only ever assigned a value
     * modulo 128, so they stay within 0..127.
     */
    private static int stateA;
    private static int stateB;
    private static int keyLeft;
    private static int keyRight;
    private static int keyMiddle;
    /**
     * Key material read by decryptString together with keyShorts, keyLeft, keyMiddle and keyRight.
     */
    private static byte[] keyBytes;

    /**
     * Timeout from the extras, or 60 by default; setupBackHandler multiplies it by 1000 before
     * starting the timer.
     */
    private long timeoutMs;
    private TextView statusText;
    private RelativeLayout captureButton;
    private ImageView maskView;
    /**
     * Pending timeout timer. It is set in setupBackHandler and cleared by releaseOverlay, so null
     * means no timer is running.
     */
    private CaptureTimer overlayHolder;
    /**
     * Set by the capture button's click listener and consumed by setAnalizy; it makes the next
     * analysed frame the captured one.
     */
    private boolean captureRequested;
    /**
     * Latest frame from setAnalizy. It is only usable until setAnalizy closes it, so processImage
     * must run inside that call.
     */
    private ImageProxy imageProxy;
    /**
     * Holds the default ColorConfig until onCreate replaces it with the values parsed from the
     * extras.
     */
    private ColorConfig maskConfig = new ColorConfig();
    /**
     * Becomes true the first time the frame-size step of dispatch runs, and is never reset.
     */
    private boolean initialized = false;

    static {
        // initStatics runs first so encodedBytes is in place before any decodeString call the rest
        // of the class may trigger.
        initStatics();
        sequenceA = 0;
        sequenceB = 1;
        stateA = 0;
        stateB = 1;
        keyLeft = 326795822;
        keyRight = -1193056198;
        keyMiddle = 969395477;
        keyBytes = new byte[]{};
    }

    // Routes to initCamera, the frame-size step or releaseOverlay, selected by the three int arguments.
    public static Object dispatch(Object[] args, int i, int i1, int i2) {
        int i3 = ~i1;
        // For the argument pairs this class passes, i4 works out to i + i1. For example
        // initCamera() passes 553705 and -553703, giving 2 and so initCamera(args); applyFrameSize
        // gives 61809527 - 61809526 = 1; releaseCamera gives 0, which falls through to
        // releaseOverlay.
        int i4 = i * -300 + i1 * 302 + ~(i | i1 | i2) * -301 + (~(i3 | i2) | ~(~i2 | i)) * -301
                + (~(~i | i2) | i3) * 301;
        Object result;
        if (i4 != 1) {
            result = i4 != 2 ? releaseOverlay(args) : initCamera(args);
        } else {
            // Frame-size step: args hold the activity, then the width and height as Numbers;
            // initCamera(Object[]) passes 720 and 1280.
            DocumentXActivity activity = (DocumentXActivity) args[0];
            float width = ((Number) args[1]).floatValue();
            float height = ((Number) args[2]).floatValue();
            int i5 = 2 % 2;
            int i6 = stateB + 51;
            int i7 = i6 % 128;
            stateA = i7;
            int i8 = i6 % 2;
            // Only the first call does any work here; once initialized is true, later calls leave
            // the activity unchanged.
            if (!activity.initialized) {
                int i9;
                if (width < height) {
                    i7 += 43;
                    stateB = i7 % 128;
                    int i10 = i7 % 2;
                    i9 = 1;
                } else {
                    i9 = 0;
                }
                if (i9 != 0) {
                    int i10 = stateB + 115;
                    stateA = i10 % 128;
                    int i11 = i10 % 2;
                }
                if (activity.cameraBound) {
                    View.MeasureSpec.getMode(0);
                    ViewConfiguration.getMinimumFlingVelocity();
                    android.os.Process.getGidForName("");
                    View.getDefaultSize(0, 0);
                    ViewConfiguration.getScrollBarSize();
                    android.os.Process.getGidForName("");
                    ViewConfiguration.getPressedStateDuration();
                    ViewConfiguration.getMaximumDrawingCacheSize();
                    View.resolveSize(0, 0);
                    View.MeasureSpec.getMode(0);
                    int i10 = stateA + 19;
                    stateB = i10 % 128;
                    int i11 = i10 % 2;
                }
                activity.initialized = true;
            }
            int i9 = stateB + 21;
            stateA = i9 % 128;
            int i10 = i9 % 2;
            result = null;
        }
        return result;
    }

    /**
     * Setup order matters: bindViews must run before setupClickListeners, applyStyle and
     * applyStatusText, which all use the view fields it fills. The timer starts last, once the
     * screen is fully built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        int i = 2 % 2;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_x);

        // Throws UnicoCheckException when the intent carries no extras, so nothing below runs
        // without a bundle.
        Bundle bundle = readIntentExtras();
        // Rejects unsupported document ids before any camera or view work starts.
        int typeId = readDocumentType(bundle);

        new DocumentOverlay();
        // Replaces the default maskConfig, so the apply* methods below read colors from the
        // extras.
        maskConfig = ColorConfigParser.fromBundle(bundle);
        // The Long result is unboxed into the long field; readTimeoutExtra falls back to 60 when
        // the extra is absent.
        timeoutMs = readTimeoutExtra(bundle);

        // Starts the provider request now; the camera is bound later, when the future completes on
        // the main thread.
        initCamera();
        bindViews();
        setupClickListeners();
        // The id returned by resolveMask for this view and document type is used as a drawable
        // resource id by applyMaskDrawable and tintDrawable.
        applyStyle(DocumentOverlay.resolveMask(maskView, typeId));
        // The status text takes the document type and an optional string from the extras, which is
        // null when that key is missing.
        DocumentOverlay.applyStatusText(statusText, typeId, readStringExtra(bundle));
        // Despite its name, this starts the timeout timer, not a back-key handler.
        setupBackHandler();
        int i1 = stateB + 61;
        stateA = i1 % 128;
        int i2 = i1 % 2;
    }

    /**
     * Returns the intent's extras bundle. When the intent has none, it builds an error message
     * with decryptString and throws UnicoCheckException instead of returning null.
     */
    private Bundle readIntentExtras() {
        int i = 2 % 2;
        int i1 = stateA + 109;
        stateB = i1 % 128;
        l1: {
            Bundle bundle;
            if (i1 % 2 == 0) {
                bundle = getIntent().getExtras();
                int i2 = 93 / 0;
                if (bundle == null) {
                    break l1;
                }
            } else {
                bundle = getIntent().getExtras();
                if (bundle == null) {
                    break l1;
                }
            }
            int i3 = stateB + 125;
            stateA = i3 % 128;
            if (i3 % 2 != 0) {
                throw null;
            }
            return bundle;
        }
        // Each argument to decryptString is built from a framework call on fixed inputs (empty
        // strings, zeros) plus a constant.
        byte b = (byte) (-1 - ImageFormat.getBitsPerPixel(0));
        int i2 = 2128304856 - TextUtils.getCapsMode("", 0, 0);
        int i3 = 17 - View.getDefaultSize(0, 0);
        int i4 = (ViewConfiguration.getJumpTapTimeout() >> 16) + 1415976495;
        short s = (short) KeyEvent.keyCodeFromString("");
        Object[] result = new Object[1];
        decryptString(b, i2, i3, i4, s, result);
        String message = ((String) result[0]).intern();
        // intern() makes the message the canonical String instance before it is thrown.
        throw new UnicoCheckException(message);
    }

    /**
     * Reads one string extra under a key built by decryptString. Bundle.getString returns null
     * when the key is missing, and that null is passed on to DocumentOverlay.applyStatusText.
     */
    private static String readStringExtra(Bundle bundle) {
        int i = 2 % 2;
        int i1 = stateA + 17;
        stateB = i1 % 128;
        int i2 = i1 % 2;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        byte b = (byte) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) - 1);
        int i3 = 2128304879 - ExpandableListView.getPackedPositionGroup(0L);
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        int i4 = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 3;
        int i5 = 1415976529 - TextUtils.indexOf("", "", 0);
        short s = (short) View.MeasureSpec.getMode(0);
        Object[] result = new Object[1];
        decryptString(b, i3, i4, i5, s, result);
        String string = bundle.getString(((String) result[0]).intern());
        int i6 = stateA + 31;
        stateB = i6 % 128;
        int i7 = i6 % 2;
        return string;
    }

    /**
     * Applies the styling in a fixed order: the mask image, then the background and button colors,
     * then the frame lines. Each step skips any color left at 0.
     */
    private void applyStyle(int docTypeId) {
        int i = 2 % 2;
        int i2 = stateB + 89;
        stateA = i2 % 128;
        int i3 = i2 % 2;
        applyMaskDrawable(docTypeId);
        applyColors();
        applyMaskLines();
        int i4 = stateB + 9;
        stateA = i4 % 128;
        int i1 = i4 % 2;
    }

    /**
     * Reads the document type id under a key built by decryptString and returns it unchanged when
     * it is one of the allowed types. Any other id throws UnicoCheckException with the
     * INVALID_DOCUMENT_TYPE message.
     */
    private static int readDocumentType(Bundle bundle) {
        int i = 2 % 2;
        byte b = (byte) (ViewConfiguration.getScrollBarSize() >> 8);
        int i1 = 2128304889 + TextUtils.getTrimmedLength("");
        int i2 = 6 - TextUtils.getTrimmedLength("");
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        int i3 = 1415976496 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
        short s = (short) TextUtils.getTrimmedLength("");
        Object[] result = new Object[1];
        decryptString(b, i1, i2, i3, s, result);
        // Bundle.getInt returns 0 when the key is missing, so a missing type passes only if one of
        // the allowed ids is 0.
        int typeId = bundle.getInt(((String) result[0]).intern());
        l1: {
            // Allowed ids are CNH, CNH_FRENTE, CNH_VERSO, RG_FRENTE, RG_VERSO, CPF and NONE. The
            // first five pass at once, and the rest are checked below.
            if (typeId != DocumentType.CNH.getId() && typeId != DocumentType.CNH_FRENTE.getId()
                    && typeId != DocumentType.CNH_VERSO.getId() && typeId != DocumentType.RG_FRENTE.getId()
                    && typeId != DocumentType.RG_VERSO.getId()) {
                int i4 = stateB + 65;
                stateA = i4 % 128;
                if (i4 % 2 != 0) {
                    int id = DocumentType.CPF.getId();
                    int i5 = 39 / 0;
                    if (typeId == id) {
                        break l1;
                    }
                } else if (typeId == DocumentType.CPF.getId()) {
                    break l1;
                }
                // Only reached for ids outside the first five that also failed the CPF check, so
                // NONE is the last id accepted.
                if (typeId != DocumentType.NONE.getId()) {
                    throw new UnicoCheckException(ErrorMessages.INVALID_DOCUMENT_TYPE.getMessage());
                }
            }
        }
        int i6 = stateB + 71;
        stateA = i6 % 128;
        if (i6 % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return typeId;
    }

    /**
     * The arguments 553705 and -553703 add up to 2, which makes dispatch run initCamera(Object[])
     * for this activity.
     */
    private void initCamera() {
        dispatch(new Object[]{this}, 553705, -553703, System.identityHashCode(this));
    }

    /**
     * Fills the three view fields that the click listener, the styling and the status text depend
     * on.
     */
    private void bindViews() {
        int i = 2 % 2;
        int i1 = stateA + 21;
        stateB = i1 % 128;
        if (i1 % 2 == 0) {
            statusText = findViewById(R.id.tv_status_document);
            maskView = findViewById(R.id.iv_mask);
            captureButton = findViewById(R.id.take_picture_document);
            int i2 = 1 / 0;
        } else {
            statusText = findViewById(R.id.tv_status_document);
            maskView = findViewById(R.id.iv_mask);
            captureButton = findViewById(R.id.take_picture_document);
        }
        int i2 = stateA + 9;
        stateB = i2 % 128;
        if (i2 % 2 == 0) {
            int i3 = 26 / 0;
        }
    }

    /**
     * Registers a capture listener that does no image work itself; it only sets the flag that the
     * frame analysis reads.
     */
    private void setupClickListeners() {
        int i = 2 % 2;
        int i1 = stateB + 117;
        stateA = i1 % 128;
        int i2 = i1 % 2;
        // Runs on the UI thread and only raises the flag, so the capture happens on the next frame
        // that reaches setAnalizy.
        captureButton.setOnClickListener(v -> {
            int i3 = 2 % 2;
            int i4 = stateA + 77;
            stateB = i4 % 128;
            captureRequested = true;
        });
        int i5 = stateA + 123;
        stateB = i5 % 128;
        int i6 = i5 % 2;
    }

    /**
     * Turns the current frame into a rotated bitmap, encodes it as base64 and reports it through
     * onSuccess. It must run before setAnalizy closes imageProxy.
     */
    private void processImage() {
        int i = 2 % 2;
        int i1 = stateA + 17;
        stateB = i1 % 128;
        int i2 = i1 % 2;
        // getImage can return null; in that case nothing is reported, and because setAnalizy has
        // already cleared captureRequested, the user has to tap again.
        Image image = imageProxy.getImage();
        if (image != null) {
            // The frame's rotation degrees are passed so the bitmap is turned to match the sensor
            // orientation before it is encoded.
            String base64 = BitmapUtils.encodeBitmapToBase64(BitmapUtils.loadBitmap(image,
                    imageProxy.getImageInfo().getRotationDegrees(), false, this), false);

            // finish() only asks for the activity to close, so the callback still runs here. The
            // timeout timer is cancelled afterwards through releaseCamera.
            finish();
            cameraBioManager.onSuccess(new DocumentCaptureResult(base64));
            releaseCamera();
            int i3 = stateB + 57;
            stateA = i3 % 128;
            int i4 = i3 % 2;
        }
        int i3 = stateB + 27;
        stateA = i3 % 128;
        int i4 = i3 % 2;
    }

    /**
     * Receives each analysed frame. It stores the frame, captures it if a tap is pending, and
     * always closes it so CameraX can deliver the next frame.
     */
    @Override
    public void setAnalizy(ImageProxy image) {
        int i = 2 % 2;
        int i1 = stateA + 69;
        stateB = i1 % 128;
        int i2 = i1 % 2;
        imageProxy = image;

        // The flag is cleared before processImage so a single tap produces at most one capture,
        // even if later frames arrive during processing.
        if (captureRequested) {
            captureRequested = false;
            processImage();
        }

        // Closing has to come after processImage, because getImage and the rotation info read from
        // this proxy.
        image.close();
        int i3 = stateA + 27;
        stateB = i3 % 128;
        int i4 = i3 % 2;
    }

    /**
     * Tints the mask drawable with the int that ColorConfig.dispatch derives from maskConfig. A
     * result of 0 means no tint is configured and leaves the layout's image as it is.
     */
    private void applyMaskDrawable(int docTypeId) {
        int i = 2 % 2;

        int i2 = stateB + 69;
        stateA = i2 % 128;
        if (i2 % 2 != 0) {
            Object[] args = new Object[1];
            ((Integer) ColorConfig.dispatch(args, -240304689, 240304690,
                    System.identityHashCode(args[0] = maskConfig))).intValue();
            ((Object) null).hashCode();
            throw null;
        }
        Object[] args = new Object[1];
        // The same ColorConfig.dispatch call with the same arguments is used in applyMaskLines, so
        // the mask and the frame lines share one color.
        if (((Integer) ColorConfig.dispatch(args, -240304689, 240304690,
                System.identityHashCode(args[0] = maskConfig))).intValue() != 0) {
            int i1 = stateA + 61;
            stateB = i1 % 128;
            if (i1 % 2 == 0) {
                throw null;
            }
            // A resource id of 0 means resolveMask found no drawable, so the view keeps whatever
            // image it already has.
            if (docTypeId != 0) {
                Object[] args1 = new Object[1];
                // Replaces the image with a newly loaded, tinted copy of the drawable rather than
                // tinting the current one.
                maskView.setImageDrawable(tintDrawable(docTypeId,
                        ((Integer) ColorConfig.dispatch(args1, -240304689, 240304690,
                        System.identityHashCode(args1[0] = maskConfig))).intValue()));
                int i5 = stateB + 91;
                stateA = i5 % 128;
                int i6 = i5 % 2;
            }
        }
    }

    /**
     * Applies four optional colors from maskConfig. A value of 0 counts as not set and keeps the
     * layout default, so fully transparent black cannot be chosen through this path.
     */
    private void applyColors() {
        int i = 2 % 2;
        int i1 = stateB + 89;
        stateA = i1 % 128;
        int get;
        if (i1 % 2 != 0) {
            int i2 = maskConfig.getBottomBackgroundColor();
            int i3 = 84 / 0;
            if (i2 != 0) {
                get = maskConfig.getBottomBackgroundColor();
                findViewById(R.id.background_bottom).setBackgroundColor(get);
            }
        } else if (maskConfig.getBottomBackgroundColor() != 0) {
            get = maskConfig.getBottomBackgroundColor();
            findViewById(R.id.background_bottom).setBackgroundColor(get);
        }

        // Status text color is applied straight to the bound TextView, so bindViews must already
        // have run.
        if (maskConfig.getStatusTextColor() != 0) {
            int get2 = maskConfig.getStatusTextColor();
            statusText.setTextColor(get2);
        }

        // The button background is rebuilt from the circle_white drawable and tinted, instead of
        // altering the layout's background.
        if (maskConfig.getCaptureButtonColor() != 0) {

            int i2 = stateA + 123;
            stateB = i2 % 128;
            int i3 = i2 % 2;
            RelativeLayout captureButtonContainer = findViewById(R.id.capture_button_secondary_container);
            int get3 = maskConfig.getCaptureButtonColor();
            // DrawableCompat.wrap lets setTint work on older platform versions as well.
            Drawable bg = DrawableCompat.wrap(AppCompatResources.getDrawable(this, R.drawable.circle_white));
            DrawableCompat.setTint(bg, get3);
            captureButtonContainer.setBackground(bg);
        }

        // The capture icon is reloaded from cam_action_stillshot and tinted the same way as the
        // button background.
        if (maskConfig.getCaptureIconColor() != 0) {
            int i2 = stateB + 81;
            stateA = i2 % 128;
            int i3 = i2 % 2;
            ImageView captureButtonDrawable = findViewById(R.id.capture_button_secondary_icon);
            int get4 = maskConfig.getCaptureIconColor();
            Drawable iconDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(this, R.drawable.cam_action_stillshot));
            DrawableCompat.setTint(iconDrawable, get4);
            captureButtonDrawable.setImageDrawable(iconDrawable);
        }

        int i2 = stateA + 35;
        stateB = i2 % 128;
        if (i2 % 2 == 0) {
            int i3 = 56 / 0;
        }
    }

    /**
     * Colors the four frame lines around the mask with the same mask color, at reduced opacity.
     * Nothing changes when that color is 0.
     */
    private void applyMaskLines() {
        int i = 2 % 2;
        int i1 = stateB + 77;
        stateA = i1 % 128;
        int i2 = i1 % 2;
        Object[] args = new Object[1];
        if (((Integer) ColorConfig.dispatch(args, -240304689, 240304690,
                System.identityHashCode(args[0] = maskConfig))).intValue() != 0) {
            int i4 = stateA + 7;
            stateB = i4 % 128;
            int i5 = i4 % 2;
            Object[] args1 = new Object[1];
            int maskLinesColor = ((Integer) ColorConfig.dispatch(args1, -240304689, 240304690,
                    System.identityHashCode(args1[0] = maskConfig))).intValue();

            View lineRight = findViewById(R.id.lineRight);
            lineRight.setBackgroundColor(maskLinesColor);
            // setAlpha on the ColorDrawable created by setBackgroundColor scales the color's own
            // alpha, so an opaque line color ends up at about half opacity (128 of 255).
            lineRight.getBackground().setAlpha(128);

            View lineLeft = findViewById(R.id.lineLeft);
            lineLeft.setBackgroundColor(maskLinesColor);
            lineLeft.getBackground().setAlpha(128);

            View lineTop = findViewById(R.id.lineTop);
            lineTop.setBackgroundColor(maskLinesColor);
            lineTop.getBackground().setAlpha(128);

            View lineBottom = findViewById(R.id.lineBottom);
            lineBottom.setBackgroundColor(maskLinesColor);
            lineBottom.getBackground().setAlpha(128);
        }
    }

    /**
     * Loads the given drawable resource, wraps it so tinting works on every supported version,
     * tints it and returns it. The caller becomes the owner of the new drawable.
     */
    private Drawable tintDrawable(int drawableResId, int color) {
        int i = 2 % 2;

        int i2 = stateB + 29;
        stateA = i2 % 128;
        int i3 = i2 % 2;
        Drawable drawable = DrawableCompat.wrap(
                AppCompatResources.getDrawable(this, drawableResId)
        );
        DrawableCompat.setTint(drawable, color);
        int i4 = stateA + 13;
        stateB = i4 % 128;
        int i5 = i4 % 2;
        return drawable;
    }

    /**
     * Returns the timeout extra, read with getLong under a key built by decryptString, but only if
     * getSerializable finds a non-null value under the first key built here. Otherwise it returns
     * 60.
     */
    private static Long readTimeoutExtra(Bundle bundle) {
        int i = 2 % 2;
        byte b = (byte) ExpandableListView.getPackedPositionType(0L);
        int i1 = Color.argb(0, 0, 0, 0) + 2128304929;
        int i2 = TextUtils.indexOf("", '0') + 15;
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        int i3 = 1415976545 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1);
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        short s = (short) (1 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
        Object[] result = new Object[1];
        decryptString(b, i1, i2, i3, s, result);
        // Presence is tested with getSerializable first, so an absent extra gives the default 60
        // instead of the 0 that getLong returns for a missing key.
        if (bundle.getSerializable(((String) result[0]).intern()) != null) {
            int i4 = stateB + 55;
            stateA = i4 % 128;
            int i5 = i4 % 2;
            byte b1 = (byte) View.combineMeasuredStates(0, 0);
            int i6 = TextUtils.getCapsMode("", 0, 0) + 2128304929;
            int i7 = TextUtils.lastIndexOf("", '0') + 15;
            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            int i8 = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 1415976544;
            short s1 = (short) (-1 - ExpandableListView.getPackedPositionChild(0L));
            Object[] result1 = new Object[1];
            decryptString(b1, i6, i7, i8, s1, result1);
            Long timeout = bundle.getLong(((String) result1[0]).intern());
            int i9 = stateB + 89;
            stateA = i9 % 128;
            int i10 = i9 % 2;
            return timeout;
        }

        // Default used when no timeout extra is given; setupBackHandler passes it on as 60 * 1000
        // = 60000.
        return 60L;
    }

    /**
     * Sets the callback shared by every instance through the base class's static field. It must be
     * set before the activity starts, since capture, timeout and back all call it without a null
     * check.
     */
    public static void setCameraBioManager(DocumentCaptureCallback cameraBioManager) {
        int i = 2 % 2;
        int i1 = stateB + 73;
        stateA = i1 % 128;
        if (i1 % 2 != 0) {
            CameraXBaseActivity.cameraBioManager = cameraBioManager;
            int i2 = 10 / 0;
        } else {
            CameraXBaseActivity.cameraBioManager = cameraBioManager;
        }
    }

    /**
     * Starts a CallbackTimer whose action cancels the timer, reports onTimeout and closes the
     * screen. It is stored in overlayHolder so the other exit paths can cancel it.
     */
    private void setupBackHandler() {
        int i = 2 % 2;
        // The action cancels the timer through releaseCamera before reporting, the same order used
        // by onBackPressed.
        overlayHolder = new CallbackTimer(() -> {
            int i3 = 2 % 2;
            int i4 = stateA + 13;
            stateB = i4 % 128;
            if (i4 % 2 == 0) {
                releaseCamera();
                cameraBioManager.onTimeout();
                finish();
                int i5 = 10 / 0;
            } else {
                releaseCamera();
                cameraBioManager.onTimeout();
                finish();
            }
            int i5 = stateA + 67;
            stateB = i5 % 128;
            int i6 = i5 % 2;
            return null;
        });
        // timeoutMs is scaled by 1000 here, so with the default of 60 the timer is started with
        // 60000.
        overlayHolder.start(timeoutMs * 1000);
        int i1 = stateA + 67;
        stateB = i1 % 128;
        int i2 = i1 % 2;
    }

    // Cancels the pending timeout timer, if any.
    private static Object releaseOverlay(Object[] args) {
        DocumentXActivity activity = (DocumentXActivity) args[0];
        int i = 2 % 2;
        int i1 = stateB + 91;
        stateA = i1 % 128;
        if (i1 % 2 != 0) {
            CaptureTimer overlay = activity.overlayHolder;
            int i2 = 13 / 0;
            // The null check makes repeated calls harmless: after the first cancel, overlayHolder
            // is null and later calls return at once.
            if (overlay == null) {
                return null;
            }
        } else if (activity.overlayHolder == null) {
            return null;
        }

        // Clearing the field after cancel() ensures that capture, timeout and back cannot each try
        // to cancel the same timer.
        activity.overlayHolder.cancel();
        activity.overlayHolder = null;

        int i2 = stateA + 13;
        stateB = i2 % 128;
        int i3 = i2 % 2;
        return null;
    }

    /**
     * Ends the capture as a cancellation: the timer is cancelled first so it cannot also report a
     * timeout, then onCancel runs and the activity closes.
     */
    @Override
    public void onBackPressed() {
        int i = 2 % 2;
        int i1 = stateA + 51;
        stateB = i1 % 128;
        if (i1 % 2 == 0) {
            releaseCamera();
            cameraBioManager.onCancel();
            finish();
            int i2 = 93 / 0;
        } else {
            releaseCamera();
            cameraBioManager.onCancel();
            finish();
        }
        int i2 = stateB + 105;
        stateA = i2 % 128;
        int i3 = i2 % 2;
    }

    /**
     * -1980956767 and 1980956767 add up to 0, which makes dispatch run releaseOverlay. Despite the
     * name, this only cancels the timeout timer.
     */
    private void releaseCamera() {
        dispatch(new Object[]{this}, -1980956767, 1980956767, System.identityHashCode(this));
    }

    /**
     * The two numbers add up to 1, which selects the frame-size step of dispatch; width and height
     * are boxed into args[1] and args[2].
     */
    private void applyFrameSize(float width, float height) {
        dispatch(new Object[]{this, Float.valueOf(width), Float.valueOf(height)}, 61809527, -61809526,
                System.identityHashCode(this));
    }

    /**
     * Runs the frame-size step with 720 by 1280, finds the preview view and requests the process
     * camera provider. The camera is bound asynchronously when that future completes.
     */
    private static Object initCamera(Object[] objArr) {
        Object[] objArr1 = new Object[3];
        DocumentXActivity instance = (DocumentXActivity) objArr[0];
        objArr1[0] = instance;
        int i = 2 % 2;
        int i1 = stateA + 75;
        stateB = i1 % 128;
        int i2 = i1 % 2;
        // These boxed Floats become args[1] and args[2] of the frame-size step; after the first
        // call, that step changes nothing.
        objArr1[1] = 720.0F;
        objArr1[2] = 1280.0F;
        dispatch(objArr1, 61809527, -61809526, System.identityHashCode(instance));
        // previewView must be assigned before the provider future completes, since bindCamera runs
        // later on the main thread.
        instance.previewView = (PreviewView) instance.findViewById(R.id.previewView);
        // The provider future is stored in the base class field because the listener below reads
        // it back with get().
        instance.cameraProviderFuture = ProcessCameraProvider.getInstance(instance);
        // Listeners run on the main executor, so bindCamera always runs on the UI thread, and only
        // after the provider is ready.
        instance.cameraProviderFuture.addListener(() -> {
            int i4 = 2 % 2;
            int i5 = stateB + 17;
            stateA = i5 % 128;
            int i6 = i5 % 2;
            try {
                if (i6 != 0) {
                    instance.bindCamera(instance.cameraProviderFuture.get(), true);
                } else {
                    instance.bindCamera(instance.cameraProviderFuture.get(), false);
                }
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
            int i7 = stateB + 41;
            stateA = i7 % 128;
            int i8 = i7 % 2;
        }, ContextCompat.getMainExecutor(instance));
        int i3 = stateA + 85;
        stateB = i3 % 128;
        if (i3 % 2 == 0) {
            throw null;
        }
        return null;
    }

    /**
     * Lets any Throwable, including checked ones, escape a method that declares none: the cast to
     * T is erased, so the original exception is thrown unchanged.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
        throw (T) exception;
    }

    // Decodes an obfuscated string and stores it in result[0].
    private static void decryptString(byte b, int i, int i1, int i2, short s, Object[] result) {
        try {
            int i3 = 2 % 2;
            // DecodeState carries the running index, position, previous and current char between
            // the reflected calls and the loop below.
            DecodeState state = new DecodeState();
            StringBuilder builder = new StringBuilder();
            int keyRight = DocumentXActivity.keyRight;
            Throwable error;
            l1: {
                int count;
                try {
                    Object[] args = new Object[2];
                    args[1] = keyRight;
                    args[0] = i1;
                    // Each reflected helper is looked up once: the Method is loaded through
                    // HiddenClassLoader, named via decodeString, and cached in methodCache under a
                    // fixed int key for later calls.
                    Object method = HiddenClassLoader.methodCache.get(-788997336);
                    if (method == null) {
                        int i4 = 55 - (ViewConfiguration.getLongPressTimeout() >> 16);
                        float complexToFloat = TypedValue.complexToFloat(0);
                        Class type = (Class) HiddenClassLoader.loadClass(i4,
                                (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 1037,
                                (char) (ViewConfiguration.getWindowTouchSlop() >> 8));
                        byte b1 = (byte) 0;
                        byte b2 = (byte) (b1 + 2);
                        Object[] name = new Object[1];
                        decodeString(b1, b2, (byte) (b2 - 3), name);
                        method = type.getMethod((String) name[0], int.class, int.class);
                        HiddenClassLoader.methodCache.put(-788997336, method);
                    }
                    // The first helper maps i1 and keyRight to the number of characters to
                    // produce; -1 selects the branch that derives the count from the key arrays
                    // instead.
                    count = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e1) {
                    error = e1;
                    break l1;
                }
                int i4;
                // i4 records whether that branch was taken; it is added to the starting index
                // below, shifting where reading begins by one.
                if (count == -1) {
                    int i5 = sequenceA + 117;
                    sequenceB = i5 % 128;
                    int i6 = i5 % 2;
                    i4 = 1;
                } else {
                    i4 = 0;
                }
                if (i4 != 0) {
                    byte[] bytes = keyBytes;
                    if (bytes != null) {
                        int i5 = sequenceA + 69;
                        sequenceB = i5 % 128;
                        int length;
                        byte[] decoded;
                        if (i5 % 2 == 0) {
                            length = bytes.length;
                            decoded = new byte[length];
                        } else {
                            length = bytes.length;
                            decoded = new byte[length];
                        }
                        for (int i6 = 0; i6 < length; i6++) {
                            int i7 = sequenceB + 59;
                            sequenceA = i7 % 128;
                            int i8 = i7 % 2;
                            byte b1 = bytes[i6];
                            byte byteValue;
                            try {
                                Object[] args = {(int) b1};
                                Object method = HiddenClassLoader.methodCache.get(1731179746);
                                if (method == null) {
                                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                    Class type = (Class) HiddenClassLoader.loadClass((elapsedCpuTime < 0L ? -1
                                            : elapsedCpuTime == 0L ? 0 : 1) + 27,
                                            (byte) KeyEvent.getModifierMetaStateMask() + 2689,
                                            (char) Drawable.resolveOpacity(0, 0));
                                    byte b2 = (byte) 0;
                                    byte b3 = (byte) (b2 + 1);
                                    Object[] name = new Object[1];
                                    decodeString(b2, b3, (byte) -b3, name);
                                    method = type.getMethod((String) name[0], int.class);
                                    HiddenClassLoader.methodCache.put(1731179746, method);
                                }
                                byteValue = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable e1) {
                                error = e1;
                                break l1;
                            }
                            decoded[i6] = byteValue;
                        }
                        bytes = decoded;
                    }
                    if (bytes != null) {
                        byte[] source = DocumentXActivity.keyBytes;
                        int keyMiddle = DocumentXActivity.keyMiddle;
                        int index;
                        try {
                            Object[] args = new Object[2];
                            args[1] = keyMiddle;
                            args[0] = i;
                            Object method = HiddenClassLoader.methodCache.get(-788997336);
                            if (method == null) {
                                Class type = (Class) HiddenClassLoader.loadClass(
                                        55 - (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                                        1037 - TextUtils.getOffsetBefore("", 0),
                                        (char) (ViewConfiguration.getMaximumFlingVelocity() >> 16));
                                byte b1 = (byte) 0;
                                byte b2 = (byte) (b1 + 2);
                                Object[] name = new Object[1];
                                decodeString(b1, b2, (byte) (b2 - 3), name);
                                method = type.getMethod((String) name[0], int.class, int.class);
                                HiddenClassLoader.methodCache.put(-788997336, method);
                            }
                            index = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e1) {
                            error = e1;
                            break l1;
                        }
                        count = (byte) ((byte) (int) (source[index] ^ 0x7b7b95aab8e3683dL)
                                + (int) (DocumentXActivity.keyRight ^ 0x7b7b95aab8e3683dL));
                    } else {
                        count = (short) ((short) (int) (keyShorts[i
                                + (int) (DocumentXActivity.keyMiddle ^ 0x7b7b95aab8e3683dL)]
                                ^ 0x7b7b95aab8e3683dL)
                                + (int) (DocumentXActivity.keyRight ^ 0x7b7b95aab8e3683dL));
                    }
                }
                // When count is not positive, no characters are added and result[0] receives the
                // builder's content as it is.
                if (count > 0) {
                    // Reading starts at this index and moves downward one element per character,
                    // through state.index--.
                    state.index = i + count - 2
                            + (int) (DocumentXActivity.keyMiddle ^ 0x7b7b95aab8e3683dL) + i4;
                    int keyLeft = DocumentXActivity.keyLeft;
                    Object appended;
                    try {
                        Object[] args = new Object[4];
                        args[3] = builder;
                        args[2] = keyLeft;
                        args[1] = i2;
                        args[0] = state;
                        // The four-argument helper receives the state, i2, keyLeft and the
                        // builder, and returns the builder. Its result is cast back to
                        // StringBuilder and the first character is appended.
                        Object method = HiddenClassLoader.methodCache.get(-1387297828);
                        if (method == null) {
                            int i5 = 28 - (android.os.Process.myPid() >> 22);
                            int i6 = 3029 - TextUtils.getCapsMode("", 0, 0);
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            Class type = (Class) HiddenClassLoader.loadClass(i5, i6,
                                    (char) (32617 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)));
                            byte b1 = (byte) 0;
                            byte b2 = (byte) b1;
                            Object[] name = new Object[1];
                            decodeString(b1, b2, (byte) (b2 - 1), name);
                            method = type.getMethod((String) name[0], Object.class, int.class, int.class, Object.class);
                            HiddenClassLoader.methodCache.put(-1387297828, method);
                        }
                        appended = ((Method) method).invoke(null, args);
                    } catch (Throwable e1) {
                        error = e1;
                        break l1;
                    }
                    ((StringBuilder) appended).append(state.current);
                    state.previous = state.current;
                    byte[] bytes = keyBytes;
                    if (bytes != null) {
                        int i5 = sequenceA + 33;
                        sequenceB = i5 % 128;
                        int length;
                        byte[] decoded;
                        if (i5 % 2 == 0) {
                            length = bytes.length;
                            decoded = new byte[length];
                        } else {
                            length = bytes.length;
                            decoded = new byte[length];
                        }
                        int i6 = 0;
                        while (i6 < length) {
                            int i7 = sequenceA + 35;
                            sequenceB = i7 % 128;
                            if (i7 % 2 == 0) {
                                decoded[i6] = (byte) (int) (bytes[i6] * 8897870049279436861L);
                                continue;
                            }
                            decoded[i6] = (byte) (int) (bytes[i6] ^ 0x7b7b95aab8e3683dL);
                            i6++;
                        }
                        bytes = decoded;
                    }
                    int i5;
                    if (bytes != null) {
                        i5 = 1;
                    } else {
                        i5 = 0;
                    }
                    state.position = 1;
                    // Position starts at 1 because the first character came from the helper; the
                    // loop adds the remaining count - 1 characters.
                    while (state.position < count) {
                        int i6 = sequenceB + 39;
                        sequenceA = i6 % 128;
                        byte b1;
                        short s1;
                        if (i6 % 2 != 0) {
                            int i7 = 23 / 0;
                            if (i5 == 0) {
                                s1 = (short) (int) (keyShorts[state.index--]
                                        ^ 0x7b7b95aab8e3683dL);
                                // Each new character is the previous one plus a key element
                                // adjusted by s and XORed with b, so every output character
                                // depends on all earlier ones.
                                state.current = (char) (state.previous + ((short) (s1 + s) ^ b));
                            } else {
                                b1 = (byte) (int) (DocumentXActivity.keyBytes[state.index--]
                                        ^ 0x7b7b95aab8e3683dL);
                                state.current = (char) (state.previous + ((byte) (b1 + s) ^ b));
                            }
                        } else if (i5 == 0) {
                            s1 = (short) (int) (keyShorts[state.index--]
                                    ^ 0x7b7b95aab8e3683dL);
                            state.current = (char) (state.previous + ((short) (s1 + s) ^ b));
                        } else {
                            b1 = (byte) (int) (DocumentXActivity.keyBytes[state.index--]
                                    ^ 0x7b7b95aab8e3683dL);
                            state.current = (char) (state.previous + ((byte) (b1 + s) ^ b));
                        }
                        // The result is truncated to char, so values wrap modulo 65536 rather than
                        // failing on overflow.
                        builder.append(state.current);
                        state.previous = state.current;
                        state.position++;
                    }
                }
                // The result is passed back through result[0] rather than a return value.
                result[0] = builder.toString();
                return;
            }
            // Reflection wraps helper failures, so a non-null cause is rethrown to expose the
            // helper's own exception; otherwise the original throwable is rethrown.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Called from the static initializer before the other static fields are set, so decodeString
     * sees encodedBytes from the start.
     */
    static void initStatics() {
        encodedBytes = new byte[]{};
        seedKey = 233;
    }

    // Builds a method name from encodedBytes and stores it in result[0].
    private static void decodeString(int i, int i1, int i2, Object[] result) {
        // decoded gets i * 4 + 1 bytes. Every call in this class passes 0, so the array holds one
        // byte and encodedBytes is never read.
        int i3 = i * 4;
        int i4 = i2 + 4;
        byte[] source = encodedBytes;
        int i5 = i1 + 103;
        // Each loop pass writes the running value and then, unless the last slot was just filled,
        // subtracts the next source byte, so each output byte is the previous one minus one source
        // byte.
        byte[] decoded = new byte[i3 + 1];
        int i6;
        if (source == null) {
            i5 += -i3;
            i6 = 0;
        } else {
            i6 = 0;
        }
        while (true) {
            decoded[i6] = (byte) i5;
            i4++;
            int i7 = i6 + 1;
            // With i of 0, i3 is 0 and this check passes on the first pass, returning a
            // one-character name before source[i4] is read.
            if (i6 == i3) {
                // The hibyte constructor String(byte[], int) sets each char's high byte to 0, so
                // each byte becomes one char in the range 0..255.
                result[0] = new String(decoded, 0);
                return;
            }
            // Bytes are read forward from index i2 + 5, because i4 is incremented before each
            // read.
            i5 += -source[i4];
            i6 = i7;
        }
    }
}
