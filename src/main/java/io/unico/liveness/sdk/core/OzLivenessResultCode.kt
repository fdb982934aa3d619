package io.unico.liveness.sdk.core

import android.app.Activity.RESULT_OK

/**
 * Values are activity result codes, compared against the resultCode handed back to
 * LivenessResultContract.parseResult.
 */
object OzLivenessResultCode {

    /**
     * Everything is completed successfully
     */
    const val SUCCESS = RESULT_OK

    /**
     * Failed to capture all needed recordings
     */
    const val ATTEMPTS_EXHAUSTED_ERROR = 4

    /**
     * General liveness error
     */
    const val ERROR = 3

    /**
     * Video recording error
     */
    const val VIDEO_RECORD_ERROR = 5

    /**
     * Run without actions
     */
    const val NO_ACTIONS_ERROR = 6

    /**
     * App is closed in background
     */
    const val FORCE_CLOSED = 7

    /**
     * Device has no front camera
     */
    const val DEVICE_HAS_NO_FRONT_CAMERA = 8

    /**
     * Device has no main camera
     */
    const val DEVICE_HAS_NO_MAIN_CAMERA = 9

    /**
     * Device has camera that doesn't satisfy requirements
     */
    const val DEVICE_CAMERA_CONFIGURATION_NOT_SUPPORTED = 10

    /**
     * User closed SDK manually
     */
    const val USER_CLOSED_LIVENESS = 13

    /**
     * Failed to perform face alignment test for a time
     */
    const val FACE_ALIGNMENT_TIMEOUT = 12

    /**
     * Failed to deliver sync data to server
     */
    const val INVALID_LICENSE_SERVER_REQUEST = 14

    /**
     * Server is being updated
     */
    const val CHECK_LICENSE_TEMPORARY_ERROR = 15

    /**
     * Didn't get response from server for specified timeout
     */
    const val CHECK_LICENSE_TIMEOUT = 16

    /**
     * Invalid productId
     */
    const val INVALID_LICENSE_PRODUCT_ID = 17

    /**
     * License was revoked by server
     */
    const val LICENSE_REVOKED = 18

    /**
     * Key from license is invalid
     */
    const val INVALID_LICENSE_KEY = 19

    /**
     * Check license period, the license might had been expired or has invalid start date
     */
    const val LICENSE_EXPIRED = 20

    /**
     * License was suspended
     */
    const val LICENSE_SUSPENDED = 21

    /**
     * The number of requests to the server was limited
     */
    const val LICENSE_METER_ATTRIBUTE_LIMIT_REACHED = 22

    /**
     * No Internet
     */
    const val LICENSE_SERVER_NO_CONNECTION = 23

    /**
     * Unustable connection
     */
    const val LICENSE_FRAUD_DETECTED = 24

    /**
     * Unknow error (Some error that's came from server that we didn't handle) 
     */
    @Deprecated(message = "Use CHECK_LICENSE_UNKNOWN_ERROR", replaceWith = ReplaceWith("OzLivenessResultCode.CHECK_LICENSE_UNKNOWN_ERROR"))
    const val INVALID_LICENSE_SERVER_RESPONSE = 25

    /**
     * Unknow error (Some error that's came from server that we didn't handle) 
     */
    const val CHECK_LICENSE_UNKNOWN_ERROR = 26

    /**
     * Data for license was modified
     */
    const val INVALID_LICENSE_DATA = 27

    /**
     * Sync checkLicense method was used (android only)
     */
    const val SYNC_CHECK_LICENSE_METHOD_USED = 28

    /**
     * License bundle error
     */
    const val LICENSE_BUNDLE_ERROR = 29

    /**
     * License is not initialized
     */
    const val LICENSE_NOT_INITIALIZED = 30
    
    /**
     * Parse error
     */
    const val LICENSE_PARSE_ERROR = 31

    /**
     * License activation limit was reached
     */
    const val LICENSE_ACTIVATION_LIMIT_REACHED = 32

    /**
     * Checks code for result relation to issue with checking license if any
     */
    @JvmStatic
    fun isOnlineLicenseResultCode(code: Int?): Boolean = when {
        // Returns true exactly for codes 14 through 32, including the deprecated 25, so older
        // callers are still classified. Null and any other value give false. A new license code
        // must be added here explicitly.
        code == INVALID_LICENSE_SERVER_REQUEST -> true
        code == CHECK_LICENSE_TEMPORARY_ERROR -> true
        code == CHECK_LICENSE_TIMEOUT -> true
        code == INVALID_LICENSE_PRODUCT_ID -> true
        code == LICENSE_REVOKED -> true
        code == INVALID_LICENSE_KEY -> true
        code == LICENSE_EXPIRED -> true
        code == LICENSE_SUSPENDED -> true
        code == LICENSE_METER_ATTRIBUTE_LIMIT_REACHED -> true
        code == LICENSE_SERVER_NO_CONNECTION -> true
        code == LICENSE_FRAUD_DETECTED -> true
        code == INVALID_LICENSE_SERVER_RESPONSE -> true
        code == CHECK_LICENSE_UNKNOWN_ERROR -> true
        code == INVALID_LICENSE_DATA -> true
        code == SYNC_CHECK_LICENSE_METHOD_USED -> true
        code == LICENSE_BUNDLE_ERROR -> true
        code == LICENSE_NOT_INITIALIZED -> true
        code == LICENSE_PARSE_ERROR -> true
        code == LICENSE_ACTIVATION_LIMIT_REACHED -> true
        else -> false
    }

}
