/*
 * Runs a camera selfie capture screen. CameraX frames arrive in setAnalizy, are thinned by a
 * counter, and go to an ML Kit face detector. Each detected face is checked against an oval mask
 * by FaceValidator, and the screen switches between its success and error look. With auto capture,
 * a face that stays valid starts a 1.5 second countdown that whitens the screen and encodes a
 * frame to Base64; one more detection pass then decides whether the image and face and timing
 * metrics go to the static CameraBioManager. Many steps are routed through the static dispatch
 * method, whose case is the sum of its first two keys. Three timers share the flow (overall
 * timeout, session fallback to manual capture, and the short countdown), and finishBioFlow cancels
 * all of them.
 */
package com.privora.acessobio_android.activities;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioTrack;
import android.media.Image;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.privora.acessobio_android.R;
import com.privora.acessobio_android.services.dto.ErrorBio;
import com.privora.acessobio_android.view.BioMaskSilhouette;
import com.privora.acessobio_android.view.BioMaskView;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import io.unico.sdk.capture.AngleSample;
import io.unico.sdk.capture.BitmapUtils;
import io.unico.sdk.capture.CallbackTimer;
import io.unico.sdk.capture.CameraBioManager;
import io.unico.sdk.capture.CaptureTheme;
import io.unico.sdk.capture.CaptureThemeParser;
import io.unico.sdk.capture.CaptureTimer;
import io.unico.sdk.capture.CipherState;
import io.unico.sdk.capture.ErrorCode;
import io.unico.sdk.capture.FaceMetrics;
import io.unico.sdk.capture.FaceValidator;
import io.unico.sdk.capture.ReflectionCache;
import io.unico.sdk.capture.SelfieResult;
import io.unico.sdk.capture.SessionMetrics;
import io.unico.sdk.capture.MaskGeometry;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class SelfieXActivity extends CameraXBaseActivity {

    /**
     * Byte table read by decodeMethodName. keySeed's low two bits pick the name arguments for one
     * of the reflected lookups in decodeString.
     */
    private static byte[] keyBytes;
    private static int keySeed;
    /**
     * Passed with every character to the reflected per-character method in decodeString. It is set
     * once, by initHashSeed, from the static initializer.
     */
    private static int hashSeed;
    /**
     * stateCounter and stateIndex are touched only inside decodeString, where stateIndex receives
     * stateCounter plus a constant reduced modulo 128.
     */
    private static int stateCounter;
    private static int stateIndex;
    /**
     * Shared counters that almost every method rewrites as a previous value plus a constant,
     * modulo 128. Both start non-negative, so they stay within 0 to 127, and their parity picks
     * between the paired branches found throughout the class.
     */
    private static int stateA;
    private static int stateB;
    /**
     * Raised at the end of the static initializer. detectFaces runs its null-image assertion only
     * while this is false.
     */
    static boolean startupDone;
    /**
     * Static, so one value serves every instance. setCameraBioManager must assign it before
     * onBackPressed, a timer or a detection result reaches a callback, because those paths call it
     * with no null check.
     */
    private static CameraBioManager cameraBioManager;

    private ImageButton captureButton;
    /**
     * Base64 text of currentBitmap, written by captureFrameResult and later handed to
     * reportSession as the selfie payload.
     */
    private String encodedImage;
    /**
     * Length in seconds of sessionTimer, not of countdownTimer. It is read from the extras and
     * stays 0 when that extra is missing.
     */
    private long countdownSeconds;
    private View overlayView;
    /**
     * Becomes true once a frame has been captured while detection is on. The next detection result
     * then either sends that frame (face still valid) or discards it.
     */
    private boolean frameSent;
    private Bitmap currentBitmap;
    private FaceValidator maskHelper;
    /**
     * Short auto-capture timer built by startCountdownIfReady. While it is non-null,
     * isCountdownIdle refuses to start a second countdown.
     */
    private CaptureTimer countdownTimer;
    private ImageView logoView;
    private BioMaskView maskView;
    private ImageProxy pendingProxy;                   // frame aguardando processamento
    private CaptureTimer timeoutTimer;
    private FaceDetector faceDetector;
    /**
     * Overall session limit in seconds for timeoutTimer. It stays 0 unless its extra is present.
     */
    private long timeoutSeconds;
    private ProgressDialog progressDialog;
    private boolean showLogo;
    /**
     * Exists only when detection is enabled. When it expires, finishFlow switches the screen to
     * manual capture.
     */
    private CaptureTimer sessionTimer;
    /**
     * Last border color applied to the silhouette. resetStatus sets it to -1 before any detection,
     * so the equals calls in handleSuccess and handleFailure never see null, and repeated results
     * of the same kind skip the redraw.
     */
    private Integer lastStatusColor;
    private BioMaskView.MaskType maskType;
    private TextView statusText;
    private ImageView previewImage;
    private BioMaskSilhouette silhouetteView;
    private RelativeLayout captureContainer;
    /**
     * Theme colors. readExtras replaces this default with the parsed bundle, and every getter
     * result of 0 is treated as "unset".
     */
    private CaptureTheme bioState = new CaptureTheme();

    /**
     * Defaults to true. It is passed to camera binding, bitmap loading and FaceValidator, and
     * readExtras changes it only when its mirror key is present.
     */
    private boolean mirrored = true;
    private boolean detectionEnabled = true;
    private boolean autoCapture = true;

    private float ovalWidth=0;
    private float ovalHeight=0;

    private boolean faceCentered = true;

    /**
     * The geometry fields below are filled once by computeScale from the first analyzed frame's
     * size, then packed into MaskGeometry by createMaskHelper.
     */
    private float screenWidth=0;
    private float screenHeight=0;
    private float scaleFactor=1f;
    private boolean scaleComputed = false;

    private float ovalTop=0;
    private float strokeWidth =0;
    private float ovalY =0;
    private float ovalX=0;
    private float baseA = 160f;
    private float baseB = 240f;
    private float density = 2f;
    private float faceRatio = 0;

    // ===== Parâmetros da máscara =====
    private float marginPercent = 20;
    /**
     * marginPercent drives ovalTop and strokeWidth, while heightPercent and widthPercent set ovalX
     * and ovalY. All three are percentages of the frame's sides.
     */
    private float widthPercent = 30;
    private float heightPercent = 30;

    // ====== Estados/flags ======

    private boolean resultSent = false;
    /**
     * Once true, setAnalizy stops passing frames on, and handleSuccess and handleFailure return
     * early. sendResult is the only writer.
     */
    private boolean isProcessing = false;
    /**
     * True from the start of the auto-capture countdown until case 7 of dispatch clears it. While
     * it is true, detectFaces decodes each analyzed frame into currentBitmap, so the capture at
     * the end of the countdown has a recent image.
     */
    private boolean countdownActive = false;
    /**
     * Set by the capture button. It is consumed by setAnalizy when detection is off, or by
     * detectFaces when detection is on.
     */
    private boolean captureRequested = false;
    /**
     * Counts frames between detector runs. setAnalizy resets it to 0 each time a frame is sent to
     * detection.
     */
    private int frameCounter = 0;
    /**
     * successRecorded and analysisStarted make successTime and analysisStartTime one-time stamps:
     * the first valid face and the first analyzed frame.
     */
    private boolean successRecorded = false;
    private boolean analysisStarted = false;

    /**
     * Millisecond wall-clock stamps that reportSession combines into three durations.
     */
    private long startTime = 0;
    private long analysisStartTime = 0;
    private long successTime = 0;
    private long sessionEndTime = 0;
    /**
     * Number of analyzed faces with both eyes below the 0.7 open threshold, reported in
     * FaceMetrics.
     */
    private int eyesClosedCount = 0;
    /**
     * One sample per face per analyzed frame, reported unchanged in FaceMetrics. Nothing clears
     * these lists, so they grow with the session length.
     */
    private ArrayList<AngleSample> pitchSamples = new ArrayList<>();
    private ArrayList<AngleSample> headRollSamples = new ArrayList<>();
    private ArrayList<AngleSample> headYawSamples = new ArrayList<>();

    static {
        // Key data and the hash seed are set before anything in the class can decode a string. The
        // counters start at 0 and 1, and startupDone is raised last.
        initKeyData();
        stateCounter = 0;
        stateIndex = 1;
        stateA = 0;
        stateB = 1;
        initHashSeed();
        int counter = stateA;
        int i = counter + 103;
        stateB = i % 128;
        int i1 = i % 2;
        int i2 = 2 % 2;
        startupDone = true;
        int i3 = counter + 45;
        stateB = i3 % 128;
        int i4 = i3 % 2;
    }

    // Routes to the static handlers selected by the key arguments
    public static Object dispatch(Object[] args, int key1, int key2, int key3) {
        // The switch value simplifies to key1 + key2. Per bit, the two bracketed terms hold key1
        // and ~key2 in some order, so they sum to key1 − key2 − 1, and the coefficients then
        // cancel; key3 never changes the case. For example, 311591713 + (−311591706) = 7 selects
        // the countdown cancel, and −829975914 + 829975914 = 0 falls to readExtras.
        int notKey1 = ~key1;
        int notKey3 = ~key3;
        Object result = null;
        switch (key1 * -665 + key2 * 334 + notKey1 * -333 + (~(notKey1 | notKey3) | ~(key2 | key3)) * 333
                + (~(notKey1 | key3) | ~(key2 | notKey3)) * 333) {
            case 1:
                result = startTimeoutTimer(args);
                break;
            case 2:
                result = reportSession(args);
                break;
            case 3:
                result = finishFlow(args);
                break;
            case 4:
                result = computeScale(args);
                break;
            case 5:
                result = startCamera(args);
                break;
            case 6:
                {
                    // Falha na detecção: libera o frame
                    ImageProxy proxy = (ImageProxy) args[0];
                    Exception e = (Exception) args[1];
                    int i5 = 2 % 2;
                    int i6 = stateB + 85;
                    stateA = i6 % 128;
                    if (i6 % 2 != 0) {
                        proxy.close();
                        ViewConfiguration.getTouchSlop();
                        AudioTrack.getMaxVolume();
                        View.getDefaultSize(1, 1);
                    } else {
                        proxy.close();
                        ViewConfiguration.getTouchSlop();
                        AudioTrack.getMaxVolume();
                        View.getDefaultSize(0, 0);
                    }
                    e.getMessage();
                    int i7 = stateA + 87;
                    stateB = i7 % 128;
                    int i8 = i7 % 2;
                    break;
                }
            case 7:
                {
                    // Cancela a contagem para captura automática
                    SelfieXActivity activity = (SelfieXActivity) args[0];
                    int i5 = 2 % 2;
                    // countdownActive is cleared even when no timer exists, so detectFaces stops
                    // keeping frames. The timer is cancelled and nulled so isCountdownIdle can
                    // allow a new countdown.
                    activity.countdownActive = false;
                    CaptureTimer timer = activity.countdownTimer;
                    if (timer != null) {
                        int i6 = stateB + 37;
                        stateA = i6 % 128;
                        int i7 = i6 % 2;
                        timer.cancel();
                        activity.countdownTimer = null;
                        int i8 = stateA + 19;
                        stateB = i8 % 128;
                        int i9 = i8 % 2;
                    }
                    break;
                }
            case 8:
                {
                    // Resultado da detecção de faces
                    SelfieXActivity activity = (SelfieXActivity) args[0];
                    ImageProxy proxy = (ImageProxy) args[1];
                    List list = (List) args[2];
                    int i5 = 2 % 2;
                    int i6 = stateA + 21;
                    stateB = i6 % 128;
                    int i7 = i6 % 2;
                    // The proxy is closed before the faces are handled, because the list already
                    // holds everything needed. An empty list counts as a failed frame.
                    proxy.close();
                    if (list.isEmpty()) {
                        int i8 = stateA + 35;
                        stateB = i8 % 128;
                        int i9 = i8 % 2;
                        activity.handleFailure();
                        break;
                    }
                    // Faces are handled in list order. With several faces, each one adds samples
                    // and updates the screen, and faceCentered ends up holding the last face's
                    // result.
                    for (Face face : (List<Face>) list) {
                        activity.checkEyesOpen(face);
                        activity.recordHeadPose(face);
                        boolean centered = activity.maskHelper.isFaceValid(face);
                        activity.faceCentered = centered;
                        // Before a capture, validity only toggles the success or error look. After
                        // a capture (frameSent), this result confirms it: a still-valid face sends
                        // the stored image. Otherwise both flags reset, the preview is hidden and
                        // the white overlay removed, so capture can start over.
                        if (!activity.frameSent) {
                            if (centered) {
                                activity.handleSuccess();
                                continue;
                            }
                            activity.handleFailure();
                            continue;
                        }
                        if (centered) {
                            activity.sendResult();
                            continue;
                        }
                        activity.frameSent = false;
                        activity.resultSent = false;
                        activity.hidePreview();
                        activity.removeOverlay();
                        activity.handleFailure();
                    }
                    break;
                }
            default:
                result = readExtras(args);
                break;
        }
        return result;
    }

    /**
     * Builds a string of length characters into out[0]. Each input char plus delta passes through
     * a reflected (int, int) method together with hashSeed, and a second reflected call advances
     * the shared CipherState. The finished array is then rotated left by shift and optionally
     * reversed.
     */
    private static void decodeString(int shift, String input, int delta, boolean reverse, int length, Object[] out) {
        try {
            int i2 = 2 % 2;
            Object source;
            if (input != null) {
                int i3 = stateCounter + 121;
                stateIndex = i3 % 128;
                int i4 = i3 % 2;
                source = input.toCharArray();
            } else {
                source = input;
            }
            // A null input leaves chars null, so only a length of 0 lets the loop end without
            // reading it.
            char[] chars = (char[]) source;
            CipherState state = new CipherState();
            char[] result = new char[length];
            state.index = 0;
            Throwable error;
            outer: while (true) {
                // This exit branch runs once index reaches length. Within the outer loop, only the
                // reflected call on state can move state.index forward, so progress depends on
                // that call.
                if (state.index >= length) {
                    // Left rotation by state.offset. With length 5 and shift 2, the characters
                    // abcde become cdeab: copy[0..1] moves to the tail and copy[2..4] to the head.
                    // A shift of 0 or less skips this step.
                    if (shift > 0) {
                        state.offset = shift;
                        char[] copy = new char[length];
                        System.arraycopy(result, 0, copy, 0, length);
                        System.arraycopy(copy, 0, result, length - state.offset, state.offset);
                        System.arraycopy(copy, state.offset, result, 0, length - state.offset);
                    }
                    // Reversal copies from the end of result; as in the main loop, the reflected
                    // call on state is the only step that advances state.index.
                    if (reverse) {
                        int i3 = stateCounter + 85;
                        stateIndex = i3 % 128;
                        int i4 = i3 % 2;
                        char[] reversed = new char[length];
                        state.index = 0;
                        while (state.index < length) {
                            reversed[state.index] = result[length - state.index - 1];
                            try {
                                Object[] callArgs = new Object[2];
                                callArgs[1] = state;
                                callArgs[0] = state;
                                // Each reflected method is looked up once, by integer key, in
                                // ReflectionCache.methodCache. On a miss, the class comes from
                                // ReflectionCache.loadClass and the name from decodeMethodName,
                                // then the Method is stored for later calls.
                                Object method = ReflectionCache.methodCache.get(698798718);
                                if (method == null) {
                                    // These platform calls only produce the numeric arguments for
                                    // loadClass, and they are evaluated again on every cache miss.
                                    Class type = (Class) ReflectionCache.loadClass(TextUtils.getTrimmedLength("") + 44,
                                            View.MeasureSpec.getSize(0) + 1271,
                                            (char) (ViewConfiguration.getWindowTouchSlop() >> 8));
                                    byte b = (byte) (keySeed & 3);
                                    byte b1 = (byte) (b - 1);
                                    Object[] nameOut = new Object[1];
                                    decodeMethodName(b, b1, (byte) b1, nameOut);
                                    method = type.getMethod((String) nameOut[0], Object.class, Object.class);
                                    ReflectionCache.methodCache.put(698798718, method);
                                }
                                ((Method) method).invoke(null, callArgs);
                            } catch (Throwable t) {
                                // A failure in any reflected call leaves the outer loop with the
                                // throwable kept in error.
                                error = t;
                                break outer;
                            }
                        }
                        result = reversed;
                    }
                    String decoded = new String(result);
                    int i3 = stateCounter + 67;
                    stateIndex = i3 % 128;
                    int i4 = i3 % 2;
                    out[0] = decoded;
                    return;
                }
                int i3 = stateCounter + 77;
                stateIndex = i3 % 128;
                int i4 = i3 % 2;
                state.current = chars[state.index];
                result[state.index] = (char) (delta + state.current);
                int index = state.index;
                char value = result[index];
                int seed = hashSeed;
                char charValue;
                try {
                    Object[] callArgs = new Object[2];
                    callArgs[1] = seed;
                    callArgs[0] = (int) value;
                    Object method = ReflectionCache.methodCache.get(-636811389);
                    if (method == null) {
                        int i5 = KeyEvent.getDeadChar(0, 0) + 27;
                        int i6 = View.combineMeasuredStates(0, 0) + 2578;
                        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                        Class type = (Class) ReflectionCache.loadClass(i5, i6,
                                (char) (-1 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)));
                        byte b = (byte) 0;
                        byte b1 = (byte) b;
                        Object[] nameOut = new Object[1];
                        decodeMethodName(b, b1, (byte) b1, nameOut);
                        method = type.getMethod((String) nameOut[0], int.class, int.class);
                        ReflectionCache.methodCache.put(-636811389, method);
                    }
                    charValue = (Character) ((Method) method).invoke(null, callArgs);
                } catch (Throwable t) {
                    error = t;
                    break;
                }
                result[index] = charValue;
                try {
                    Object[] callArgs = new Object[2];
                    callArgs[1] = state;
                    callArgs[0] = state;
                    Object method = ReflectionCache.methodCache.get(698798718);
                    if (method == null) {
                        Class type = (Class) ReflectionCache.loadClass((ViewConfiguration.getLongPressTimeout() >> 16) + 44,
                                1271 - (ViewConfiguration.getFadingEdgeLength() >> 16),
                                (char) (ViewConfiguration.getPressedStateDuration() >> 16));
                        byte b = (byte) (keySeed & 3);
                        byte b1 = (byte) (b - 1);
                        Object[] nameOut = new Object[1];
                        decodeMethodName(b, b1, (byte) b1, nameOut);
                        method = type.getMethod((String) nameOut[0], Object.class, Object.class);
                        ReflectionCache.methodCache.put(698798718, method);
                    }
                    ((Method) method).invoke(null, callArgs);
                    continue;
                } catch (Throwable t) {
                    error = t;
                }
                break;
            }
            // Reflection wraps failures in InvocationTargetException, so the underlying cause is
            // thrown when present. rethrow lets checked throwables leave this method without a
            // throws clause.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // ==== Lifecycle ====

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int i = 2 % 2;
        int i1 = stateA + 97;
        stateB = i1 % 128;
        int i2 = i1 % 2;
        // The order below matters. readExtras must run before setupViews and both timers, because
        // it sets autoCapture, detectionEnabled, the theme, timeoutSeconds and countdownSeconds.
        // resetStatus must run before any detection result compares lastStatusColor.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfie_x);

        // Lê as opções da captura dos extras da intent
        dispatch(new Object[]{this}, -829975914, 829975914, System.identityHashCode(this));
        resetStatus();
        bindPreviewImage();
        // initCamera only registers a listener. Binding happens later on the main thread, so
        // frames may start arriving after the views below are added.
        initCamera();

        setupViews();
        // Inicia o tempo limite da captura
        dispatch(new Object[]{this}, 2108833099, -2108833098, System.identityHashCode(this));
        startCountdown();
        // The logo is added last, so it sits above the mask, silhouette and status box.
        if (showLogo) {
            int i3 = stateA + 121;
            stateB = i3 % 128;
            int i4 = i3 % 2;
            insertLogoUnico();
        }
        int i3 = stateB + 99;
        stateA = i3 % 128;
        int i4 = i3 % 2;
    }

    @Override
    public void onBackPressed() {
        int i = 2 % 2;
        int i1 = stateB + 115;
        stateA = i1 % 128;
        int i2 = i1 % 2;
        // The manager hears about the cancel before the timers are stopped. finish still runs if
        // stopping them throws.
        cameraBioManager.onUserCancel();
        try {
            finishBioFlow();
            finish();
        } catch (Exception e) {
            finish();
        }
        int i3 = stateB + 101;
        stateA = i3 % 128;
        if (i3 % 2 != 0) {
            int i4 = 94 / 0;
        }
    }

    @Override
    public void onStop() {
        int i = 2 % 2;
        int i1 = stateA + 99;
        stateB = i1 % 128;
        if (i1 % 2 == 0) {
            // Stopping the timers here keeps timeout, session or countdown callbacks from firing
            // once the screen is no longer visible.
            super.onStop();
            finishBioFlow();
            int i2 = 59 / 0;
        } else {
            super.onStop();
            finishBioFlow();
        }
    }

    /**
     * Stores the manager in the static field, so the value set through one instance applies to
     * every other instance as well.
     */
    public void setCameraBioManager(CameraBioManager manager) {
        int i = 2 % 2;
        int i1 = stateA + 115;
        stateB = i1 % 128;
        int i2 = i1 % 2;
        SelfieXActivity.cameraBioManager = manager;
        int i3 = stateB + 1;
        stateA = i3 % 128;
        int i4 = i3 % 2;
    }

    /**
     * Passed to FaceValidator; it reports the mirror flag, not which camera is bound.
     */
    private boolean isFrontCamera() {
        return mirrored;
    }

    // ==== Init/Bind ====

    private static Object readExtras(Object[] args) {
        // Reads the capture options from the launching intent's extras. When there are no extras,
        // it returns at once and every option keeps its field default. Each key is a string
        // rebuilt by decodeString from the numbers computed just before it, and it is interned
        // before the lookup.
        boolean mirror = false;
        SelfieXActivity activity = (SelfieXActivity) args[0];
        int i = 2 % 2;
        int i1 = stateB + 103;
        stateA = i1 % 128;
        Bundle extras;
        if (i1 % 2 != 0) {
            extras = activity.getIntent().getExtras();
            int i2 = 7 / 0;
            if (extras == null) {
                return null;
            }
        } else {
            extras = activity.getIntent().getExtras();
            if (extras == null) {
                return null;
            }
        }
        // The arithmetic on platform calls with empty or zero inputs only produces the shift,
        // delta and length handed to decodeString.
        int i2 = 4 - MotionEvent.axisFromString("");
        int i3 = Drawable.resolveOpacity(0, 0) + 198;
        int i4 = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 22;
        Object[] key1 = new Object[1];
        decodeString(i2, "",
                i3, false, i4, key1);
        activity.autoCapture = extras.getBoolean(((String) key1[0]).intern());
        int i5 = TextUtils.indexOf("", "", 0, 0) + 7;
        int i6 = 195 - (byte) KeyEvent.getModifierMetaStateMask();
        int i7 = TextUtils.getTrimmedLength("") + 16;
        Object[] key2 = new Object[1];
        decodeString(i5, "", i6, false, i7, key2);
        activity.detectionEnabled = extras.getBoolean(((String) key2[0]).intern());
        // The theme is parsed from the whole bundle rather than from a single key.
        activity.bioState = CaptureThemeParser.fromBundle(extras);
        float length = PointF.length(0.0F, 0.0F);
        int i8 = 1 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1);
        int i9 = 196 - ExpandableListView.getPackedPositionGroup(0L);
        int i10 = Color.blue(0) + 10;
        Object[] key3 = new Object[1];
        decodeString(i8, "", i9, false, i10, key3);
        activity.showLogo = extras.getBoolean(((String) key3[0]).intern());
        int i11 = TextUtils.indexOf("", '0', 0, 0) + 15;
        int i12 = TextUtils.getTrimmedLength("") + 201;
        int i13 = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 21;
        Object[] key4 = new Object[1];
        decodeString(i11, "",
                i12, false, i13, key4);
        // The long options are read only when their key holds a value, so a missing extra leaves
        // the seconds at 0.
        if (extras.getSerializable(((String) key4[0]).intern()) != null) {
            int i14 = 13 - TextUtils.indexOf("", '0', 0);
            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            int i15 = 201 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
            int i16 = 20 - TextUtils.indexOf("", '0');
            Object[] key5 = new Object[1];
            decodeString(i14, "",
                    i15, false, i16, key5);
            activity.timeoutSeconds = extras.getLong(((String) key5[0]).intern());
        }
        int i14 = 17 - TextUtils.indexOf("", "", 0);
        float maxVolume = AudioTrack.getMaxVolume();
        int i15 = 198 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
        float complexToFloat = TypedValue.complexToFloat(0);
        int i16 = 29 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
        Object[] key6 = new Object[1];
        decodeString(i14, "",
                i15, true, i16, key6);
        if (extras.getSerializable(((String) key6[0]).intern()) != null) {
            int i17 = stateA + 113;
            stateB = i17 % 128;
            int i18 = i17 % 2;
            float minVolume = AudioTrack.getMinVolume();
            int i19 = 17 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
            int i20 = 196 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
            int i21 = TextUtils.indexOf("", '0', 0, 0) + 30;
            Object[] key7 = new Object[1];
            decodeString(i19, "",
                    i20, true, i21, key7);
            activity.countdownSeconds = extras.getLong(((String) key7[0]).intern());
        }
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        int i17 = 5 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1);
        int i18 = 198 - KeyEvent.keyCodeFromString("");
        float complexToFloat1 = TypedValue.complexToFloat(0);
        int i19 = (complexToFloat1 > 0.0F ? 1 : complexToFloat1 == 0.0F ? 0 : -1) + 10;
        Object[] key8 = new Object[1];
        decodeString(i17, "", i18, false, i19, key8);
        // mirrored is replaced only when this key is present. The local flag starts false and
        // becomes true only when the boolean extra is false and the counter parity is even.
        if (extras.getSerializable(((String) key8[0]).intern()) != null) {
            int i20 = ExpandableListView.getPackedPositionGroup(0L) + 4;
            int i21 = 198 - Color.alpha(0);
            long currentThreadTimeMillis1 = SystemClock.currentThreadTimeMillis();
            int i22 = (currentThreadTimeMillis1 < -1L ? -1 : currentThreadTimeMillis1 == -1L ? 0 : 1) + 9;
            Object[] key9 = new Object[1];
            decodeString(i20, "", i21, false, i22, key9);
            if (!extras.getBoolean(((String) key9[0]).intern())) {
                int i23 = stateB + 43;
                stateA = i23 % 128;
                if (i23 % 2 == 0) {
                    mirror = true;
                }
            }
            activity.mirrored = mirror;
        }
        return null;
    }

    /**
     * -1 is the int value of Color.WHITE and matches the default error color, so the first failure
     * after startup does not redraw the mask.
     */
    private void resetStatus() {
        int i = 2 % 2;
        int i1 = stateA + 87;
        stateB = i1 % 128;
        int i2 = i1 % 2;
        lastStatusColor = -1;
        int i3 = stateB + 91;
        stateA = i3 % 128;
        int i4 = i3 % 2;
    }

    /**
     * Looks up the preview ImageView that hidePreview later hides, so it must run before any
     * detection result can reach hidePreview.
     */
    private void bindPreviewImage() {
        int i = 2 % 2;
        int i1 = stateA + 65;
        stateB = i1 % 128;
        if (i1 % 2 == 0) {
            previewImage = (ImageView) findViewById(R.id.ivPreview);
            throw null;
        }
        previewImage = (ImageView) findViewById(R.id.ivPreview);
        int i2 = stateB + 115;
        stateA = i2 % 128;
        if (i2 % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
    }

    /**
     * startTime marks the start of camera loading and is the base of the loading duration in
     * reportSession. The provider listener runs on the main executor and dispatches case 5,
     * startCamera.
     */
    private void initCamera() {
        int i = 2 % 2;
        int i1 = stateA + 123;
        stateB = i1 % 128;
        if (i1 % 2 != 0) {
            startTime = System.currentTimeMillis();
            previewView = (PreviewView) findViewById(R.id.previewView);
            cameraProviderFuture = ProcessCameraProvider.getInstance(this);
            cameraProviderFuture.addListener(() -> dispatch(new Object[]{this}, 2004644486, -2004644481,
                    System.identityHashCode(this)), ContextCompat.getMainExecutor(this));
            return;
        }
        startTime = System.currentTimeMillis();
        previewView = (PreviewView) findViewById(R.id.previewView);
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() -> dispatch(new Object[]{this}, 2004644486, -2004644481,
                System.identityHashCode(this)), ContextCompat.getMainExecutor(this));
        ((Object) null).hashCode();
        throw null;
    }

    /**
     * Called from the provider future's listener, so get() returns the completed provider without
     * waiting. A bind failure closes the screen and reports CAMERA_BIND_FAILED to the manager.
     */
    private static Object startCamera(Object[] args) {
        SelfieXActivity activity = (SelfieXActivity) args[0];
        int i = 2 % 2;
        int i1 = stateA + 29;
        stateB = i1 % 128;
        int i2 = i1 % 2;
        try {
            if (i2 != 0) {
                activity.bindCamera(activity.cameraProviderFuture.get(), activity.mirrored);
                int i3 = stateB + 25;
                stateA = i3 % 128;
                int i4 = i3 % 2;
                int i5 = stateA + 1;
                stateB = i5 % 128;
                int i6 = i5 % 2;
                return null;
            }
            activity.bindCamera(activity.cameraProviderFuture.get(), activity.mirrored);
            ((Object) null).hashCode();
            throw null;
        } catch (Exception e) {
            activity.finish();
            cameraBioManager.onError(new ErrorBio(ErrorCode.CAMERA_BIND_FAILED.getCode(),
                    ErrorCode.CAMERA_BIND_FAILED.getDescription()));
            int i3 = stateA + 1;
            stateB = i3 % 128;
            int i4 = i3 % 2;
            return null;
        }
    }

    private void createFaceDetector() {
        int i = 2 % 2;
        // Classification mode is what makes ML Kit fill the eye-open probabilities that
        // checkEyesOpen reads. Faces whose size is under 0.15 of the image are ignored, and
        // tracking keeps face IDs across frames.
        FaceDetectorOptions options = new FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                .setMinFaceSize(0.15f)
                .enableTracking()
                .build();
        faceDetector = FaceDetection.getClient(options);
        int i1 = stateB + 111;
        stateA = i1 % 128;
        int i2 = i1 % 2;
    }

    /**
     * setAnalizy calls this on every frame, but the body runs once, on the first frame, because
     * scaleComputed then blocks it. Portrait is decided by srcW < srcH.
     */
    private static Object computeScale(Object[] args) {
        SelfieXActivity activity = (SelfieXActivity) args[0];
        float srcW = ((Number) args[1]).floatValue();
        float srcH = ((Number) args[2]).floatValue();
        int i = 2 % 2;
        int i1 = stateA + 21;
        int i2 = i1 % 128;
        stateB = i2;
        int i3 = i1 % 2;
        if (!activity.scaleComputed) {
            i2 += 109;
            stateA = i2 % 128;
            int i4 = i2 % 2;
            activity.screenWidth = activity.getWidthPixels();
            activity.screenHeight = activity.getHeightPixels();
            int portrait;
            if (srcW < srcH) {
                portrait = 1;
            } else {
                portrait = 0;
            }
            float ratio;
            if (portrait != 0) {
                ratio = srcW / srcH;
                int i6 = stateA + 13;
                stateB = i6 % 128;
                int i7 = i6 % 2;
            } else {
                ratio = srcH / srcW;
            }
            // Example with a 480×640 frame on a 1080 px wide screen: it is portrait, ratio is
            // 0.75, scaleX is 1440 and scaleY about 1706.7. faceRatio is 1440 / 640 = 2.25,
            // because portrait ^ 1 is 0, which is not 1, so srcH is chosen.
            float scaleX = activity.screenWidth / ratio;
            float scaleY = 1280.0F / ratio;
            activity.faceRatio = scaleX / ((portrait ^ 1) != 1 ? srcH : srcW);
            int counter = stateB;
            float base;
            if (portrait != 0) {
                counter += 9;
                stateA = counter % 128;
                if (counter % 2 != 0) {
                    throw null;
                }
                base = srcH;
            } else {
                counter += 13;
                stateA = counter % 128;
                int i6 = counter % 2;
                base = srcW;
            }
            // scaleFactor is clamped to at least 1. For the 480×640 frame, base is 640 and the
            // value is about 2.67.
            float scale = scaleY / base;
            activity.scaleFactor = scale;
            activity.scaleFactor = scale < 1.0F ? 1.0F : scale;
            if (activity.debugMode) {
                ViewConfiguration.getKeyRepeatTimeout();
                TextUtils.lastIndexOf("", '0');
                Color.red(0);
                ViewConfiguration.getMinimumFlingVelocity();
                ViewConfiguration.getJumpTapTimeout();
                TextUtils.lastIndexOf("", '0', 0, 0);
                float currentScale = activity.scaleFactor;
            }
            float side;
            if (portrait != 0) {
                side = srcW;
            } else {
                side = srcH;
            }
            // In portrait, srcW is overwritten with srcH, so the next two lines always use the
            // longer frame side, while side holds the shorter one.
            if (portrait != 0) {
                int i6 = stateA + 65;
                stateB = i6 % 128;
                int i7 = i6 % 2;
                srcW = srcH;
            }
            // With the default 30% and 20% and a 480×640 frame: top = span = 192, so ovalX = 192
            // and ovalY = 384. side is 480, giving ovalTop = 96 and strokeWidth = 480 × 0.8 = 384.
            float top = activity.heightPercent / 100.0F * srcW;
            float span = srcW * (activity.widthPercent / 100.0F);

            // Guarda densidade do dispositivo
            activity.density = activity.getResources().getDisplayMetrics().density;
            float margin = activity.marginPercent;
            activity.ovalTop = margin / 100.0F * side;
            activity.strokeWidth = side * (margin / 100.0F * 4.0F);
            activity.ovalX = top;
            activity.ovalY = top + span;
            // createMaskHelper reads every value set above, so it comes last. Frames only reach
            // detection after this call, so maskHelper exists before any result needs it.
            activity.scaleComputed = true;
            activity.createMaskHelper();
            int i6 = stateB + 83;
            stateA = i6 % 128;
            int i7 = i6 % 2;
        }
        return null;
    }

    /**
     * Wraps the computed geometry and the mirror flag in a FaceValidator, which case 8 of dispatch
     * asks about each face.
     */
    private void createMaskHelper() {
        int i = 2 % 2;
        maskHelper = new FaceValidator(
                new MaskGeometry(
                        screenWidth,
                        screenHeight,
                        faceRatio,
                        ovalTop,
                        strokeWidth,
                        ovalY,
                        ovalX
                ),
                isFrontCamera()
        );
        int i1 = stateA + 111;
        stateB = i1 % 128;
        int i2 = i1 % 2;
    }

    /**
     * Stacks the views in order: the mask, then the silhouette bound to that mask, then the status
     * text raised above both. With detection on, a manual button is added only when autoCapture is
     * off, and handleFailure later dims it. With detection off, the button is created already
     * enabled, because no face check gates it.
     */
    private void setupViews() {
        int i = 2 % 2;
        int i1 = stateA + 119;
        stateB = i1 % 128;
        if (i1 % 2 == 0) {
            removeOverlay();
            addMask(BioMaskView.MaskType.SELFIE);
            addMaskSilhouette(getMaskColor());
            insertTvStatus();
            if (Build.VERSION.SDK_INT <= 123) {
                int i2 = stateB + 29;
                stateA = i2 % 128;
                int i3 = i2 % 2;
                detectionEnabled = false;
            }
        } else {
            removeOverlay();
            addMask(BioMaskView.MaskType.SELFIE);
            addMaskSilhouette(getMaskColor());
            insertTvStatus();
        }
        if (detectionEnabled) {
            createFaceDetector();
            if (!autoCapture) {
                int i2 = stateA + 81;
                stateB = i2 % 128;
                int i3 = i2 % 2;
                addCaptureButton();
            }
        } else {
            // Libera sem validar a máscara
            rebuildCaptureButton();
            int i2 = stateA + 89;
            stateB = i2 % 128;
            int i3 = i2 % 2;
        }
    }

    /**
     * Recreates the capture button from scratch and enables it. It is used at setup when detection
     * is off and by finishFlow after the session timer expires.
     */
    private void rebuildCaptureButton() {
        int i = 2 % 2;
        int i1 = stateB + 83;
        stateA = i1 % 128;
        if (i1 % 2 != 0) {
            addCaptureButton();
            enableCaptureButton();
            captureButton.bringToFront();
            throw null;
        }
        addCaptureButton();
        enableCaptureButton();
        captureButton.bringToFront();
        int i2 = stateA + 67;
        stateB = i2 % 128;
        int i3 = i2 % 2;
    }

    /**
     * Full opacity means usable; disableCaptureButton uses 0.7 alpha as the dimmed look.
     */
    private void enableCaptureButton() {
        int i = 2 % 2;
        int i1 = stateB + 39;
        stateA = i1 % 128;
        int i2 = i1 % 2;
        captureButton.setAlpha(1.0f);
        captureButton.setEnabled(true);
        int i3 = stateA + 109;
        stateB = i3 % 128;
        if (i3 % 2 == 0) {
            int i4 = 3 / 0;
        }
    }

    private void disableCaptureButton() {
        int i = 2 % 2;
        int i1 = stateA + 103;
        stateB = i1 % 128;
        int i2 = i1 % 2;
        captureButton.setAlpha(0.7f);
        captureButton.setEnabled(false);
        int i3 = stateB + 95;
        stateA = i3 % 128;
        int i4 = i3 % 2;
    }

    // Botão de capturar foto
    private void addCaptureButton() {
        int i = 2 % 2;
        int i1 = stateB + 5;
        stateA = i1 % 128;
        if (i1 % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        // The previous button and container are removed first, so calling this again never leaves
        // two buttons on screen.
        ImageButton button = captureButton;
        if (button != null) {
            ((ViewGroup) button.getParent()).removeView(captureButton);
            captureButton = null;
        }

        RelativeLayout container = this.captureContainer;
        if (container != null) {
            int i2 = stateB + 67;
            stateA = i2 % 128;
            if (i2 % 2 != 0) {
                ((ViewGroup) container.getParent()).removeView(this.captureContainer);
                this.captureContainer = null;
                ((Object) null).hashCode();
                throw null;
            }
            ((ViewGroup) container.getParent()).removeView(this.captureContainer);
            this.captureContainer = null;
            int i3 = stateA + 47;
            stateB = i3 % 128;
            if (i3 % 2 == 0) {
                int i4 = 5 / 2;
            }
        }

        // Container
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        captureContainer = new RelativeLayout(this);

        // Configuração do botão
        int sizeDp = 60;
        // A 60 dp square converted with the system density, for example 165 px at density 2.75.
        // The 40 bottom margin is in raw pixels, not dp.
        RelativeLayout.LayoutParams bp = new RelativeLayout.LayoutParams(
                dpToPx(sizeDp),
                dpToPx(sizeDp)
        );
        bp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bp.bottomMargin = 40;

        captureButton = new ImageButton(this);

        // Inicializa o botão
        captureButton.setBackground(ContextCompat.getDrawable(this, R.drawable.cam_circle_selector));
        // updateCaptureIcon always replaces the selector background set just above.
        updateCaptureIcon();

        captureButton.setPadding(15, 15, 15, 15);
        captureButton.setScaleType(ImageView.ScaleType.FIT_XY);
        captureButton.setLayoutParams(bp);

        // Ação ao clicar
        captureButton.setOnClickListener(v -> {
                    int i5 = 2 % 2;
                    int i6 = stateA + 101;
                    stateB = i6 % 128;
                    captureRequested = i6 % 2 != 0;
                    addOverlay();
                }
        );

        captureContainer.addView(captureButton);
        addContentView(captureContainer, rlp);
    }

    /**
     * A theme color of 0 means unset, and the white circle and camera icon keep their own colors.
     * Otherwise each drawable is wrapped and tinted with the theme color.
     */
    private void updateCaptureIcon() {
        int i = 2 % 2;
        int i1 = stateB + 35;
        stateA = i1 % 128;
        int i2 = i1 % 2;
        int i3 = stateA + 69;
        stateB = i3 % 128;
        boolean hasButtonColor;
        if (i3 % 2 == 0) {
            int buttonColor = bioState.getColorBackgroundTakePictureButton();
            int i4 = 23 / 0;
            hasButtonColor = buttonColor != 0;
        } else {
            hasButtonColor = bioState.getColorBackgroundTakePictureButton() != 0;
        }
        if (hasButtonColor) {
            int mask = bioState.getColorBackgroundTakePictureButton();

            Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(this, R.drawable.circle_white));

            DrawableCompat.setTint(drawable, mask);
            captureButton.setBackground(drawable);
        } else {
            captureButton.setBackground(getResources().getDrawable(R.drawable.circle_white, getApplicationContext().getTheme()));
            int i4 = stateA + 57;
            stateB = i4 % 128;
            int i5 = i4 % 2;
        }

        if (this.bioState.getColorIconTakePictureButton() != 0) {
            int cor = this.bioState.getColorIconTakePictureButton();

            Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(this, R.drawable.cam_action_stillshot));

            DrawableCompat.setTint(drawable, cor);
            captureButton.setImageDrawable(drawable);
        } else {
            captureButton.setImageDrawable(getResources().getDrawable(R.drawable.cam_action_stillshot, getApplicationContext().getTheme()));
        }
    }

    public void insertTvStatus() {
        int i = 2 % 2;
        int i1 = stateA + 1;
        stateB = i1 % 128;
        if (i1 % 2 == 0) {
            TextView current = statusText;
            int i2 = 72 / 0;
            if (current != null) {
                ((ViewGroup) statusText.getParent()).removeView(statusText);
                statusText = null;
            }
        } else if (statusText != null) {
            ((ViewGroup) statusText.getParent()).removeView(statusText);
            statusText = null;
        }

        // Example on a 1080×2400 screen at density 2.75: bgWidth = 1080 − 220 = 860 px; x = 540 −
        // 430 = 110, which centres the box; y = (1200 + 25) / 2 = 612.5, near the upper quarter of
        // the screen.
        statusText = new TextView(this);

        // Largura do fundo
        int bgWidth = getWidthPixels() - dpToPx(80);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bgWidth, dpToPx(40));
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        statusText.setLayoutParams(params);
        statusText.setPadding(0, dpToPx(6), 0, dpToPx(6));
        // The box starts with the error text. handleSuccess and handleFailure swap it only when
        // the border color changes.
        statusText.setText(getString(R.string.status_error));

        // -1 is opaque white, used when the theme gives no text color.
        int color = this.bioState.getColorTextBoxStatus() != 0 ? this.bioState.getColorTextBoxStatus() : -1;

        statusText.setTextColor(color);

        float y = ((getHeightPixels() /2f) +25f) /2f;
        statusText.setY(y);
        statusText.setX((getWidthPixels() /2f) -(bgWidth /2f));

        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);

        int corFundo;

        if (this.bioState.getColorBackgroundBoxStatus() != 0) {
            int i4 = stateA + 101;
            stateB = i4 % 128;
            if (i4 % 2 == 0) {
                this.bioState.getColorBackgroundBoxStatus();
                throw null;
            }
            corFundo = this.bioState.getColorBackgroundBoxStatus();
        } else {
            corFundo = ResourcesCompat.getColor(getResources(), R.color.color_bg_status_message, null);
        }

        bg.setColor(corFundo);
        bg.setCornerRadius(25f); // Arredondando um pouco os cantos

        // Adiciona o fundo ao TextView
        statusText.setBackground(bg);

        // Tamanho do texto
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);

        // Negrito
        statusText.setTypeface(null, Typeface.BOLD);

        statusText.setGravity(Gravity.CENTER);
        // Added straight to the window content. addMask and addMaskSilhouette raise it again, so
        // it stays above the full-screen views.
        addContentView(statusText, params);

        TextView current = statusText;
        if (current != null) {current.bringToFront();}
    }

    /**
     * Example on a 2400 px tall screen: y = 1200 − 28 = 1172, and the view is placed at 1.5 × 1172
     * = 1758, in the lower part of the screen.
     */
    public void insertLogoUnico() {
        int i = 2 % 2;
        ImageView current = this.logoView;
        if (current != null) {
            ((ViewGroup) current.getParent()).removeView(this.logoView);
            this.logoView = null;
        }

        logoView = new ImageView(this);

        // Largura do fundo
        int bgWidth = getWidthPixels() - dpToPx(100);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bgWidth, dpToPx(40));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        logoView.setLayoutParams(params);
        logoView.setPadding(0, dpToPx(6), 0, dpToPx(6));

        logoView.setImageDrawable(getDrawable(R.drawable.img_unico));

        float y = ((getHeightPixels() /2f) -28f);
        logoView.setY(y / 2f + y);

        logoView.setX((getWidthPixels() /2f) -(bgWidth /2f));
        logoView.bringToFront();

        addContentView(logoView, params);

        ImageView added = this.logoView;
        if (added != null) {
            int i2 = stateB + 125;
            stateA = i2 % 128;
            int i3 = i2 % 2;
            added.bringToFront();
            int i4 = stateB + 67;
            stateA = i4 % 128;
            int i5 = i4 % 2;
        }
    }

    // ==== Mask ====

    private void addMask(BioMaskView.MaskType type) {
        // Replaces any existing mask view. When the Integer from CaptureTheme.dispatch with these
        // keys is non-zero, it goes to BioMaskView as an extra argument; zero uses the shorter
        // constructor. The type argument is stored in maskType, while the view itself is built as
        // SELFIE.
        int i = 2 % 2;
        int i1 = stateB + 81;
        stateA = i1 % 128;
        if (i1 % 2 != 0) {
            this.maskType = type;
            ((Object) null).hashCode();
            throw null;
        }
        this.maskType = type;
        BioMaskView current = this.maskView;
        if (current != null) {
            ((ViewGroup) current.getParent()).removeView(this.maskView);
            this.maskView = null;
        }

        if (((Integer) CaptureTheme.dispatch(
                new Object[]{bioState},
                -240304689,
                240304690,
                System.identityHashCode(bioState)
        )).intValue() != 0
        ) {
            maskView = new BioMaskView(this, BioMaskView.MaskType.SELFIE, this,
                    Integer.valueOf(((Integer) CaptureTheme.dispatch(new Object[]{bioState}, -240304689, 240304690,
                            System.identityHashCode(bioState))).intValue()));
        } else {
            maskView = new BioMaskView(this, BioMaskView.MaskType.SELFIE, this);
        }
        addFullScreenView(maskView);
        // Garante que o texto fique acima da máscara
        TextView text = statusText;
        if (text != null) {
            int i2 = stateB + 87;
            stateA = i2 % 128;
            int i3 = i2 % 2;
            text.bringToFront();
        }
    }

    private Integer getMaskColor() {
        // Returns the value CaptureTheme.dispatch gives for these keys, or -1 when that value is
        // 0. setupViews passes the result to the silhouette.
        int i = 2 % 2;
        if (((Integer) CaptureTheme.dispatch(
                new Object[]{bioState},
                1423696955,
                -1423696955,
                System.identityHashCode(bioState)
        )).intValue() != 0) {
            int i1 = stateB + 27;
            stateA = i1 % 128;
            if (i1 % 2 != 0) {
                Integer.valueOf(((Integer) CaptureTheme.dispatch(new Object[]{bioState}, 1423696955,
                        -1423696955, System.identityHashCode(bioState))).intValue());
                throw null;
            }
            return ((Integer) CaptureTheme.dispatch(
                    new Object[]{bioState},
                    1423696955,
                    -1423696955,
                    System.identityHashCode(bioState)
            )).intValue();
        }
        Integer color = -1;
        int i1 = stateB + 71;
        stateA = i1 % 128;
        int i2 = i1 % 2;
        return color;
    }

    private void addMaskSilhouette(Integer color) {
        // Must run after addMask, because the silhouette is built around the current maskView and
        // maskType. updateMask later re-binds the same pair.
        int i = 2 % 2;
        int i1 = stateA + 95;
        stateB = i1 % 128;
        if (i1 % 2 == 0) {
            BioMaskSilhouette current = this.silhouetteView;
            int i2 = 88 / 0;
        }
        if (silhouetteView != null) {
            ((ViewGroup) silhouetteView.getParent()).removeView(silhouetteView);
            silhouetteView = null;
            int i2 = stateB + 77;
            stateA = i2 % 128;
            int i3 = i2 % 2;
        }
        silhouetteView = new BioMaskSilhouette(this, maskView, maskType, color);

        addFullScreenView(silhouetteView);
        // Garante que o texto fique acima da silhueta
        TextView text = statusText;
        if (text != null) {
            int i2 = stateB + 23;
            stateA = i2 % 128;
            if (i2 % 2 != 0) {
                text.bringToFront();
                throw null;
            }
            text.bringToFront();
        }
    }

    // ==== Liberar captura de tela ====

    private void addOverlay() {
        // Adds a new white, 80% opaque full-screen view over everything. Only the latest one is
        // kept in overlayView, which removeOverlay takes out.
        int i = 2 % 2;
        overlayView = new View(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        overlayView.setLayoutParams(params);
        overlayView.setBackgroundColor(Color.WHITE);
        overlayView.setAlpha(0.8f);

        this.addContentView(overlayView, params);
        int i1 = stateB + 17;
        stateA = i1 % 128;
        int i2 = i1 % 2;
    }

    private void removeOverlay() {
        int i = 2 % 2;
        int i1 = stateB + 73;
        stateA = i1 % 128;
        if (i1 % 2 != 0) {
            throw null;
        }
        View current = this.overlayView;
        if (current != null) {
            ((ViewGroup) current.getParent()).removeView(this.overlayView);
            this.overlayView = null;
            int i2 = stateA + 15;
            stateB = i2 % 128;
            int i3 = i2 % 2;
        }
    }

    // ==== Utils /dp ====

    private void addFullScreenView(View view) {
        // Each full-screen layer is drawn on a hardware layer and fills the content area.
        int i = 2 % 2;
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        addContentView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));
        int i1 = stateA + 1;
        stateB = i1 % 128;
        int i2 = i1 % 2;
    }

    /**
     * Uses the system display density, so it needs no activity instance. On the multiplying path,
     * 40 dp at density 2.75 gives 110 px, truncated toward zero.
     */
    private static int dpToPx(int dp) {
        int i1 = 2 % 2;
        int i2 = stateB + 117;
        stateA = i2 % 128;
        int i3 = i2 % 2;
        float f = dp;
        int px = (int) (i3 != 0 ? f - Resources.getSystem().getDisplayMetrics().density
                : f * Resources.getSystem().getDisplayMetrics().density);
        int i5 = stateB + 55;
        stateA = i5 % 128;
        int i6 = i5 % 2;
        return px;
    }

    // Obter as dimensões reais da tela
    public int getHeightPixels() {
        // Reads the default display's metrics on every call. The status box, the logo and
        // computeScale rely on these sizes.
        int i = 2 % 2;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        int i1 = stateB + 75;
        stateA = i1 % 128;
        if (i1 % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return heightPixels;
    }

    public int getWidthPixels() {
        int i = 2 % 2;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int i1 = stateB + 5;
        stateA = i1 % 128;
        int i2 = i1 % 2;
        return widthPixels;
    }

    // ====== Timers/Flow ======

    private static Object startTimeoutTimer(Object[] args) {
        // Dispatched as case 1 from onCreate. The timer runs for timeoutSeconds × 1000 ms (30 s
        // gives 30000 ms) and calls onTimeout when it ends; cancelTimeoutTimer is the way to stop
        // it early.
        SelfieXActivity instance = (SelfieXActivity) args[0];
        int i = 2 % 2;
        instance.timeoutTimer = new CallbackTimer(() -> instance.onTimeout());
        instance.timeoutTimer.start(instance.timeoutSeconds * 1000L);
        int i1 = stateA + 11;
        stateB = i1 % 128;
        if (i1 % 2 == 0) {
            throw null;
        }
        return null;
    }

    /**
     * Cancels its own timer, tells the manager the session timed out, and closes the screen.
     * Finishing leads to onStop, which stops the remaining timers.
     */
    private Unit onTimeout() {
        int i = 2 % 2;
        int i1 = stateA + 97;
        stateB = i1 % 128;
        int i2 = i1 % 2;
        cancelTimeoutTimer();
        cameraBioManager.onSessionTimeout();
        finish();
        int i3 = stateB + 115;
        stateA = i3 % 128;
        if (i3 % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return null;
    }

    private void startCountdown() {
        // The session timer exists only when detection is on. After countdownSeconds, it
        // dispatches case 3, finishFlow, to give up on automatic capture.
        int i = 2 % 2;
        int i1 = stateA + 95;
        stateB = i1 % 128;
        int i2 = i1 % 2;
        if (detectionEnabled) {
            sessionTimer = new CallbackTimer(() -> {
                int i5 = 2 % 2;
                int i6 = stateA + 31;
                stateB = i6 % 128;
                if (i6 % 2 == 0) {
                    dispatch(new Object[]{this}, 1006338126, -1006338123, System.identityHashCode(this));
                    int i7 = 92 / 0;
                } else {
                    dispatch(new Object[]{this}, 1006338126, -1006338123, System.identityHashCode(this));
                }
                return null;
            });
            sessionTimer.start(countdownSeconds * 1000L);
        }
        int i3 = stateA + 81;
        stateB = i3 % 128;
        int i4 = i3 % 2;
    }

    private void cancelTimeoutTimer() {
        // A null field means no timer is running, so repeated calls do nothing further.
        int i = 2 % 2;
        int i1 = stateB + 37;
        stateA = i1 % 128;
        if (i1 % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        CaptureTimer timer = this.timeoutTimer;
        if (timer != null) {
            timer.cancel();
            this.timeoutTimer = null;
        }
        int i2 = stateB + 47;
        stateA = i2 % 128;
        if (i2 % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
    }

    private void cancelCountdown() {
        int i = 2 % 2;
        int i1 = stateB + 17;
        stateA = i1 % 128;
        if (i1 % 2 != 0) {
            throw null;
        }
        CaptureTimer timer = this.sessionTimer;
        if (timer != null) {
            timer.cancel();
            this.sessionTimer = null;
        }
        int i2 = stateB + 117;
        stateA = i2 % 128;
        int i3 = i2 % 2;
    }

    /**
     * Fallback when the session timer expires. Detection is switched off, so setAnalizy now takes
     * frames only on a button press; the button is rebuilt enabled, and the manager is told
     * through onAutoCaptureTimeout.
     */
    private static Object finishFlow(Object[] args) {
        SelfieXActivity instance = (SelfieXActivity) args[0];
        int i = 2 % 2;
        int i1 = stateA + 93;
        stateB = i1 % 128;
        int i2 = i1 % 2;
        instance.cancelCountdown();
        instance.detectionEnabled = false;
        instance.rebuildCaptureButton();
        instance.removeOverlay();
        cameraBioManager.onAutoCaptureTimeout();
        int i3 = stateA + 31;
        stateB = i3 % 128;
        if (i3 % 2 == 0) {
            int i4 = 58 / 0;
        }
        return null;
    }

    @Override
    public void setAnalizy(ImageProxy imageProxy) {
        int i = 2 % 2;
        if (!analysisStarted) {
            int i1 = stateB + 21;
            stateA = i1 % 128;
            int i2 = i1 % 2;
            analysisStartTime = System.currentTimeMillis();
            analysisStarted = true; // marca que já iniciou
        }

        // computeScale receives every frame's size, but only its first call does any work, so the
        // mask geometry follows the first frame.
        Object[] args = new Object[3];
        args[0] = this;
        float width = imageProxy.getWidth();
        float height = imageProxy.getHeight();
        args[1] = width;
        args[2] = height;
        dispatch(args, -107795212, 107795216, System.identityHashCode(this));

        if (!isProcessing) {
            if (detectionEnabled) {
                int i1 = stateA + 39;
                stateB = i1 % 128;
                // On the counting path, frames 3, 6, 9 and so on go to detection and the counter
                // restarts at 0. The other frames are closed at once so CameraX can deliver the
                // next one.
                if (i1 % 2 == 0 ? (frameCounter >>= 1) >>> 2 == 0 : ++frameCounter % 3 == 0) {
                    frameCounter = 0;
                    processMLImage(imageProxy);
                } else {
                    imageProxy.close();
                }
            } else {
                // Without detection, a button press is served from this very frame: it is decoded
                // with its rotation and the mirror flag, then encoded and sent through
                // captureFrameResult.
                if (captureRequested) {
                    captureRequested = false;
                    currentBitmap = BitmapUtils.loadBitmap(imageProxy.getImage(), imageProxy.getImageInfo().getRotationDegrees(), mirrored, this);
                    captureFrameResult();
                }
                imageProxy.close();
            }
        }
    }

    public void processMLImage(ImageProxy image) {
        // Thin entry point; all detection work is in detectFaces.
        int i = 2 % 2;
        int i1 = stateB + 61;
        stateA = i1 % 128;
        int i2 = i1 % 2;
        detectFaces(image);
        int i3 = stateA + 27;
        stateB = i3 % 128;
        int i4 = i3 % 2;
    }

    public void detectFaces(ImageProxy imageProxy) {
        int i = 2 % 2;
        Image mediaImage = imageProxy.getImage();
        InputImage image = null;
        if (mediaImage != null) {
            // A frame is decoded into a bitmap only while a countdown runs or a capture was
            // requested, so no Bitmap is built for ordinary analyzed frames.
            boolean keepFrame = true;
            if (!countdownActive) {
                int i1 = stateA + 83;
                stateB = i1 % 128;
                int i2 = i1 % 2;
                if (!captureRequested) {
                    keepFrame = false;
                }
            }
            if (keepFrame) {
                if (pendingProxy != null) {
                    pendingProxy = null;
                    int i1 = stateB + 59;
                    stateA = i1 % 128;
                    int i2 = i1 % 2;
                }
                pendingProxy = imageProxy;
                if (currentBitmap != null) {
                    currentBitmap = null;
                }
                currentBitmap = BitmapUtils.loadBitmap(mediaImage, imageProxy.getImageInfo().getRotationDegrees(), mirrored, this);
                if (captureRequested) {
                    int i1 = stateB + 89;
                    stateA = i1 % 128;
                    captureRequested = i1 % 2 != 0;
                    captureFrameResult();
                }
            }
            // ML Kit receives the media image plus its rotation. If getImage returned null, image
            // stays null and is still passed to process.
            image = InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees());
        }

        if (!startupDone) {
            int i1 = stateA + 5;
            stateB = i1 % 128;
            int i2 = i1 % 2;
            if (image == null) throw new AssertionError();
        }

        // The proxy stays open until a listener closes it. Success goes to case 8 and failure to
        // case 6 of dispatch, and both close it.
        faceDetector.process(image)
                .addOnSuccessListener(faces -> dispatch(new Object[]{this, imageProxy, faces}, 813432671,
                        -813432663, System.identityHashCode(this)))
                .addOnFailureListener(e -> dispatch(new Object[]{imageProxy, e}, 1329443366, -1329443360,
                        (int) System.currentTimeMillis()));
    }

    private void recordHeadPose(Face face) {
        // The Euler X, Z and Y angles are stored as pitch, roll and yaw samples, each with its own
        // timestamp taken at the call.
        int i = 2 % 2;
        pitchSamples.add(new AngleSample(Double.valueOf(face.getHeadEulerAngleX()), Long.valueOf(System.currentTimeMillis())));
        headRollSamples.add(new AngleSample(Double.valueOf(face.getHeadEulerAngleZ()), Long.valueOf(System.currentTimeMillis())));
        headYawSamples.add(new AngleSample(Double.valueOf(face.getHeadEulerAngleY()), Long.valueOf(System.currentTimeMillis())));
        int i1 = stateA + 107;
        stateB = i1 % 128;
        int i2 = i1 % 2;
    }

    private void checkEyesOpen(Face face) {
        int i = 2 % 2;
        int i1 = stateA + 47;
        stateB = i1 % 128;
        if (i1 % 2 == 0) {
            face.getLeftEyeOpenProbability().floatValue();
            face.getRightEyeOpenProbability().floatValue();
            throw null;
        }
        // Probabilities are null when ML Kit could not classify the face, and such faces are
        // skipped. A face counts only when both eyes are below 0.7: 0.4 and 0.65 counts, but 0.4
        // and 0.8 does not.
        Float left = face.getLeftEyeOpenProbability();
        Float right = face.getRightEyeOpenProbability();

        if (left != null && right != null && left < 0.7) {
            int i2 = stateB + 53;
            int i3 = i2 % 128;
            stateA = i3;
            if (i2 % 2 != 0) {
                ((Object) null).hashCode();
                throw null;
            }
            if (right < 0.7) {
                eyesClosedCount++;
                i3 += 37;
                stateB = i3 % 128;
                int i4 = i3 % 2;
            }
        }
    }

    /* ================= Main Flow ================= */
    private void handleSuccess() {
        int i = 2 % 2;
        // successTime marks only the first valid face and feeds the success delay in
        // reportSession.
        if (!successRecorded) {
            int i1 = stateA + 111;
            stateB = i1 % 128;
            int i2 = i1 % 2;
            successTime = System.currentTimeMillis();
            successRecorded = true;
        }

        if (!isProcessing) {
            int i1 = stateB + 49;
            stateA = i1 % 128;
            if (i1 % 2 != 0) {
                ((Object) null).hashCode();
                throw null;
            }
            if (!resultSent) {
                // The border and text change only when the resolved color differs from the last
                // one applied, so consecutive valid frames do not redraw.
                Integer color = resolveStatusColor();
                if (!lastStatusColor.equals(color)) {
                    lastStatusColor = color;
                    updateMask();
                    statusText.setText(getString(R.string.status_success));
                }

                // A running countdown is left alone. Otherwise the button is enabled and, with
                // auto capture, a new countdown may start.
                if (!countdownActive) {
                    int i2 = stateA + 77;
                    stateB = i2 % 128;
                    int i3 = i2 % 2;
                    if (captureButton != null) enableCaptureButton();
                    startCountdownIfReady();
                }
            }
        }
    }

    private void handleFailure() {
        int i = 2 % 2;
        if (isProcessing) return;
        // Any invalid or missing face cancels a running auto-capture countdown through case 7, so
        // the face must stay valid for the whole 1.5 s.
        dispatch(new Object[]{this}, 311591713, -311591706, System.identityHashCode(this));

        Integer color;
        // The error border comes from the theme, or is -1 (white) when unset.
        if (bioState.getColorSilhouetteError() != 0) {
            color = bioState.getColorSilhouetteError();
        } else {
            color = -1;
        }

        if (!lastStatusColor.equals(color)) {
            lastStatusColor = color;
            updateMask();
            statusText.setText(getString(R.string.status_error));
        }

        if (captureButton != null) {
            int i1 = stateB + 39;
            int i2 = i1 % 128;
            stateA = i2;
            int i3 = i1 % 2;
            // The button is dimmed only while detection gates it. After the fallback to manual
            // capture, it stays enabled.
            if (detectionEnabled) {
                i2 += 67;
                stateB = i2 % 128;
                int i4 = i2 % 2;
                disableCaptureButton();
            }
        }
    }

    /* ================= Camera Capture Flow ================= */
    private void startCountdownIfReady() {
        int i = 2 % 2;
        int i1 = stateB + 115;
        int i2 = i1 % 128;
        stateA = i2;
        if (i1 % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        if (autoCapture) {
            i2 += 33;
            stateB = i2 % 128;
            if (i2 % 2 == 0) {
                isCountdownIdle();
                throw null;
            }
            // countdownActive is raised before the timer starts, so detectFaces begins keeping
            // frames at once. When the 1.5 s end, case 7 clears the countdown, the screen whitens,
            // and the latest kept bitmap is captured.
            if (isCountdownIdle()) {
                countdownActive = true;
                countdownTimer = new CallbackTimer(() -> {
                            int i5 = 2 % 2;
                            int i6 = stateA + 41;
                            stateB = i6 % 128;
                            int i7 = i6 % 2;
                            dispatch(new Object[]{this}, 311591713, -311591706, System.identityHashCode(this));
                            addOverlay();
                            captureFrameResult();
                            int i8 = stateB + 9;
                            stateA = i8 % 128;
                            if (i8 % 2 != 0) {
                                ((Object) null).hashCode();
                                throw null;
                            }
                            return null;
                        }
                );
                countdownTimer.start(1500L);
                int i3 = stateA + 107;
                stateB = i3 % 128;
                int i4 = i3 % 2;
            }
        }
    }

    private boolean isCountdownIdle() {
        int i = 2 % 2;
        // Idle means no countdown timer and no progress dialog; either one blocks a new countdown.
        if (countdownTimer == null) {
            int counter = stateB;
            int i1 = counter + 119;
            stateA = i1 % 128;
            if (i1 % 2 != 0) {
                ((Object) null).hashCode();
                throw null;
            }
            if (progressDialog == null) {
                counter += 107;
                stateA = counter % 128;
                int i2 = counter % 2;
                return true;
            }
        }
        return false;
    }

    private void finishBioFlow() {
        int i = 2 % 2;
        int i1 = stateB + 9;
        stateA = i1 % 128;
        int i2 = i1 % 2;
        // Stops all three timers: the countdown through case 7, then the timeout and session
        // timers. It runs on back, on stop and before a result is sent, so no timer fires
        // afterwards.
        dispatch(new Object[]{this}, 311591713, -311591706, System.identityHashCode(this));
        cancelTimeoutTimer();
        cancelCountdown();
        int i3 = stateB + 105;
        stateA = i3 % 128;
        if (i3 % 2 != 0) {
            int i4 = 72 / 0;
        }
    }

    private void captureFrameResult() {
        int i = 2 % 2;
        // Encodes whatever currentBitmap holds at this moment: a frame kept by detectFaces during
        // a countdown or on request, or the frame decoded in setAnalizy.
        encodedImage = BitmapUtils.encodeBitmapToBase64(currentBitmap, false);

        resultSent = true;
        // With detection on, the image waits for the next detection result to confirm the face
        // (case 8). Without detection, it is sent right away.
        if (detectionEnabled) {
            int i1 = stateB + 81;
            stateA = i1 % 128;
            if (i1 % 2 != 0) {
                this.frameSent = false;
            } else {
                this.frameSent = true;
            }
        } else {
            sendResult();
            int i1 = stateA + 87;
            stateB = i1 % 128;
            int i2 = i1 % 2;
        }
    }

    // ==== Preview ====

    private void hidePreview() {
        int i = 2 % 2;
        int i1 = stateA + 69;
        stateB = i1 % 128;
        int i2 = i1 % 2;
        // INVISIBLE keeps the view's layout space while hiding it.
        previewImage.setVisibility(View.INVISIBLE);
        int i3 = stateA + 3;
        stateB = i3 % 128;
        if (i3 % 2 == 0) {
            int i4 = 73 / 0;
        }
    }

    // ==== Envio resultado SDK ====

    private void sendResult() {
        int i = 2 % 2;
        int i1 = stateB + 79;
        stateA = i1 % 128;
        // sessionEndTime is taken first and feeds the total duration. Timers are stopped before
        // the hand-off so none fires during delivery. Any exception closes the screen and reports
        // RESULT_FAILED instead.
        sessionEndTime = System.currentTimeMillis();

        try {
            finishBioFlow();
            isProcessing = i1 % 2 == 0;
            Object[] args = new Object[2];
            String image = this.encodedImage;
            args[0] = this;
            args[1] = image;
            dispatch(args, 1003947321, -1003947319, System.identityHashCode(this));
        } catch (Exception e) {
            e.getMessage();
            finish();
            cameraBioManager.onError(new ErrorBio(ErrorCode.RESULT_FAILED.getCode(), ErrorCode.RESULT_FAILED.getDescription()));
        }
        int i2 = stateA + 89;
        stateB = i2 % 128;
        if (i2 % 2 == 0) {
            int i3 = 80 / 0;
        }
    }

    private static Object reportSession(Object[] args) {
        SelfieXActivity instance = (SelfieXActivity) args[0];
        String txt = (String) args[1];
        int i = 2 % 2;

        instance.dismissProgress();

        // Example: startTime 1000, analysisStartTime 1800, successTime 3300 and sessionEndTime
        // 5000 give a total of 3200 ms, loading of 800 ms and a success delay of 1500 ms, passed
        // in that order to setTimings. If no valid face was ever seen, successTime is 0 and the
        // last value is negative.
        long sessionEnd = instance.sessionEndTime;
        long analysisStart = instance.analysisStartTime;
        long loadingDuration = analysisStart - instance.startTime;
        long successDelay = instance.successTime - analysisStart;

        SessionMetrics.INSTANCE.setFaceMetrics(new FaceMetrics(Integer.valueOf(instance.eyesClosedCount),
                instance.pitchSamples, instance.headRollSamples, instance.headYawSamples));
        SessionMetrics.INSTANCE.setTimings(sessionEnd - analysisStart, loadingDuration, successDelay);

        // The manager gets the Base64 image and a callback. The screen closes only when the
        // manager invokes that callback, which runs onSessionClosed.
        cameraBioManager.onSuccess(new SelfieResult(txt), () -> instance.onSessionClosed());

        int i1 = stateA + 81;
        stateB = i1 % 128;
        if (i1 % 2 == 0) {
            int i2 = 42 / 0;
        }
        return null;
    }

    private Unit onSessionClosed() {
        int i = 2 % 2;
        int i1 = stateB + 31;
        stateA = i1 % 128;
        int i2 = i1 % 2;
        finish();
        int i3 = stateA + 75;
        stateB = i3 % 128;
        int i4 = i3 % 2;
        return null;
    }

    private void dismissProgress() {
        int i = 2 % 2;
        // Dismissed only while showing; the field is cleared so isCountdownIdle no longer sees a
        // dialog.
        ProgressDialog dialog = this.progressDialog;
        if (dialog != null) {
            int i1 = stateA + 111;
            stateB = i1 % 128;
            if (i1 % 2 == 0) {
                dialog.isShowing();
                throw null;
            }
            if (dialog.isShowing()) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
        }
        int i1 = stateA + 39;
        stateB = i1 % 128;
        int i2 = i1 % 2;
    }

    // ==== Utils cor/máscara ====

    private Integer resolveStatusColor() {
        // The success border is the theme color when set, otherwise the green resource color.
        int i = 2 % 2;
        int i1 = stateB + 43;
        stateA = i1 % 128;
        int i2 = i1 % 2;
        if (bioState.getColorSilhouetteSuccess() != 0) {
            return bioState.getColorSilhouetteSuccess();
        }
        Integer color = ResourcesCompat.getColor(getResources(), R.color.colorGreenMaskBorder, null);
        int i3 = stateA + 77;
        stateB = i3 % 128;
        if (i3 % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return color;
    }

    private void updateMask() {
        int i = 2 % 2;
        int i1 = stateB + 113;
        stateA = i1 % 128;
        int i2 = i1 % 2;
        // Pushes the current mask, type and lastStatusColor into the silhouette and requests a
        // redraw. Callers assign lastStatusColor before calling.
        silhouetteView.setBioMaskView(maskView);
        silhouetteView.setMaskType(maskType);
        silhouetteView.colorBorder = lastStatusColor;
        silhouetteView.invalidate();
        int i3 = stateA + 83;
        stateB = i3 % 128;
        int i4 = i3 % 2;
    }

    static void initHashSeed() {
        hashSeed = -1870008743;
    }

    /**
     * Typed wrappers around dispatch. Each key pair sums to its case number: 2, 7, 3, 1 and 4, and
     * 0 for the default readExtras.
     */
    private void reportSession(String image) {
        dispatch(new Object[]{this, image}, 1003947321, -1003947319, System.identityHashCode(this));
    }

    private void resetCountdown() {
        dispatch(new Object[]{this}, 311591713, -311591706, System.identityHashCode(this));
    }

    private void finishFlow() {
        dispatch(new Object[]{this}, 1006338126, -1006338123, System.identityHashCode(this));
    }

    private void startTimeout() {
        dispatch(new Object[]{this}, 2108833099, -2108833098, System.identityHashCode(this));
    }

    private void computeScale(float srcW, float srcH) {
        dispatch(new Object[]{this, Float.valueOf(srcW), Float.valueOf(srcH)}, -107795212, 107795216,
                System.identityHashCode(this));
    }

    private void readExtras() {
        dispatch(new Object[]{this}, -829975914, 829975914, System.identityHashCode(this));
    }

    /**
     * Produces a string of 1 − 3·size bytes into out[0]. The first byte is seed + 107, and each
     * later byte subtracts the next keyBytes entry, starting at index 4 − 3·offset. new
     * String(bytes, 0) turns each byte into a char with a zero high byte.
     */
    private static void decodeMethodName(short seed, byte offset, short size, Object[] out) {
        byte[] data = keyBytes;
        int value = seed + 107;
        int count = size * 3;
        int index = 4 - offset * 3;
        byte[] bytes = new byte[1 - count];
        int last = 0 - count;
        int pos = -1;
        if (data == null) {
            value = -value + index++;
            pos = -1;
        }
        while (true) {
            pos++;
            bytes[pos] = (byte) value;
            if (pos == last) {
                out[0] = new String(bytes, 0);
                return;
            }
            byte next = data[index];
            index++;
            value = -next + value;
        }
    }

    /**
     * Runs first in the static initializer, before anything can read keyBytes or keySeed.
     */
    static void initKeyData() {
        keyBytes = new byte[]{};
        keySeed = 173;
    }

    /**
     * The cast to T is erased at run time, so any throwable, checked or not, leaves here
     * unchanged. The RuntimeException return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
