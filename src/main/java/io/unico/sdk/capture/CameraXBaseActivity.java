/*
 * Callback contract for camera events named as a face-inference timeout and a manual close by the
 * user, with overloads taking nothing or an error object.
 */
package io.unico.sdk.capture;

import com.privora.acessobio_android.services.dto.ErrorBio;

public interface CameraXBaseActivity {

    void onSystemChangedTypeCameraTimeoutFaceInference();

    void onSystemChangedTypeCameraTimeoutFaceInference(final CaptureEvent error);

    void onUserClosedCameraManually();

    void onUserClosedCameraManually(final ErrorBio error);

    void onUserClosedCameraManually(final CaptureEvent error);

    void AcessoBioListener();
}
