package io.unico.liveness.sdk.core

import android.content.res.AssetManager
import android.util.Base64

import com.auth0.jwt.JWT
import com.auth0.jwt.algorithms.Algorithm

import io.unico.liveness.sdk.security.model.License
import io.unico.liveness.sdk.utils.preparedPublicKey

import java.io.File
import java.nio.ByteBuffer
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec

import org.tensorflow.lite.Interpreter

/**
 * Wrapper that is used to invoke native methods
 */
object NativeLibWrapper {

    internal fun init() {
        // Must run before any external method here. Otherwise the JVM throws UnsatisfiedLinkError
        // on the first native call.
        System.loadLibrary("oz_native")
    }

    /**
     * Decrypts given [filename]. Method is provided by a 'oz_native' library
     * and should be called in a specific build environment
     *
     * @param filename name of model file in assets
     * @return Interpreter
     */
    fun decryptAsset(filename: String): Interpreter {
        // Needs CoreInternal.context to be set before the call.
        return decryptAsset(CoreInternal.context.assets, filename)
    }

    /**
     * Decrypts data from DB. Method is provided by a 'oz_native' library and
     * should be called in a specific build environment
     *
     * @param data data to be decrypted in ByteArray form
     * @return decoded data in ByteArray
     */
    fun decryptLogData(data: ByteArray): ByteArray {
        // Both log methods pass type 0 and both connection methods pass type 1. Each encrypt and
        // decrypt pair shares a type, so keep the pairs matched if these change.
        return decryptByteArray(data, 0)
    }

    /**
     * Encrypts given data. Method is provided by a 'oz_native' library and
     * should be called in a specific build environment
     *
     * @param data data to be encrypted in ByteArray form
     * @return encoded data in ByteArray
     */
    fun encryptLogData(data: ByteArray): ByteArray {
        return encryptByteArray(data, 0)
    }

    /**
     * Decrypts data from connection. Method is provided by a 'oz_native' library and
     * should be called in a specific build environment
     *
     * @param data data to be decrypted in ByteArray form
     * @return decoded data in ByteArray
     */
    fun decryptConnection(data: ByteArray): ByteArray {
        return decryptByteArray(data, 1)
    }

    /**
     * Encrypts given data. Method is provided by a 'oz_native' library and
     * should be called in a specific build environment
     *
     * @param data data to be encrypted in ByteArray form
     * @return encoded data in ByteArray
     */
    fun encryptConnection(data: ByteArray): ByteArray {
        return encryptByteArray(data, 1)
    }

    /**
     * Verifies digital signature. Method is provided by a 'oz_native' library and
     * should be called in a specific build environment
     *
     * @param license used to verify signature
     * @return true if the signature is valid
     */
    internal fun isLicenseValid(license: License): Boolean {
        // Kotlin toByteArray() encodes as UTF-8. The native check receives the text bytes, not
        // decoded Base64.
        val preparedPublicKey = license.getEncodedPublicKey().toByteArray()
        val preparedPayload = license.getPayloadB64().toByteArray()
        val preparedSignature = license.getSignature().toByteArray()
        return isLicenseValid(preparedPublicKey, preparedPayload, preparedSignature)
    }

    /**
     * Verifies JWT token. Method is provided by a 'oz_native' library and
     * should be called in a specific build environment
     *
     * @param activationToken used token
     * @param publicKey key to verify with; the native key is used when it is absent
     */
    internal fun verifyJWTToken(activationToken: String, publicKey: String?) {
        // A key passed by the caller takes precedence. The native key is used only when publicKey
        // is null.
        val results =
                publicKey
                        ?.let {
                            publicKey.preparedPublicKey()
                        }
                        ?: getJWTToken()

        // The key text must be Base64 of an X.509 SubjectPublicKeyInfo. Otherwise decode or
        // generatePublic throws.
        val decoded = Base64.decode(results, Base64.DEFAULT)
        val spec = X509EncodedKeySpec(decoded)
        val kf = KeyFactory.getInstance("RSA")
        val rsaPublicKey = kf.generatePublic(spec) as RSAPublicKey

        // The private key is null, so this Algorithm can only verify and cannot sign.
        val algorithm = Algorithm.RSA256(rsaPublicKey, null)

        // The issued-at claim is skipped. Expiry and not-before are still checked by the
        // verifier's defaults.
        val verifier = JWT.require(algorithm)
                .ignoreIssuedAt()
                .build()

        // Returns nothing. An invalid token is reported only through the exception thrown by
        // verify.
        verifier.verify(activationToken)
    }

    /**
     * Detects if virtual environment. Method is provided by a 'oz_native' library and
     * should be called in a specific build environment
     *
     * @param filesDir directory for run tests
     * @return true if virtual environment is detected
     */
    internal fun isVirtualEnvironmentDetected(filesDir: File): Boolean {
        return isVirtualEnvironmentDetected(filesDir.absolutePath)
    }

    /**
     * Copies bytes from [from] to [to]. Returns `true` if success or `false` if fail.
     * Provided by 'oz_native' library and should be called in a specific build environment.
     *
     * @param from the source [ByteArray].
     * @param fromOffset the start position in [from] from where to get bytes.
     * @param fromRowStride passed from [Image.getPlanes() as PlaneProxy].
     * @param fromPixelStride passed from [Image.getPlanes() as PlaneProxy].
     * @param to the destination byte buffer.
     * @param toRowStride passed from [Image.getPlanes() as PlaneProxy].
     * @param toPixelStride passed from [Image.getPlanes() as PlaneProxy].
     * @param width passed from [Image.getWidth].
     * @param height passed from [Image.getHeight].
     *
     * @return `true` if success or `false` if fail.
     */
    external fun copyPlane(
        from: ByteArray,
        fromOffset: Int,
        fromRowStride: Int,
        fromPixelStride: Int,
        to: ByteBuffer,
        toRowStride: Int,
        toPixelStride: Int,
        width: Int,
        height: Int
    ) : Boolean

    /**
     * Converts NV21 yuv frame to NV12 by swapping UV->VU. Returns `true` if success or `false`
     * if fail. Sampling size of array should be equal [from]. Method is provided by 'oz_native'
     * library and should be called in a specific build environment. 
     *
     * @param to: the destination [ByteArray].
     * @param from: the source [ByteArray].
     * @param width, height: dimensions of the source 'y' plane.
     * @param sample: index of pixel (and its 'vu' pair) to sample and store. 
     */
    external fun sampleNV12(to: ByteArray, from: ByteArray, width: Int, height: Int, sample: Int): Boolean

    /**
     * Crops and puts [from] into [to] according to a specified rectangle.
     *
     * @param from: the source [ByteBuffer].
     * @param fromRowStride: passed from [Image.getPlanes() as PlaneProxy].
     * @param fromPixelStride: passed from [Image.getPlanes() as PlaneProxy].
     * @param fromLeft, fromTop, fromRight, fromBottom: the cropping [Rect].
     * @param to: the destination [ByteArray].
     * @param toOffset: the start position in [to] from 'put'.
     * @param toPixelStride: passed from NV21 format. Should be [1] for 'y' plane and [2] for 'uv' plane.
     * @param toShift: extract 'u' and 'v' planes separately. Should be [0] for 'u' and [1] for 'v'.
     */
    external fun extractPlaneCropped(
        from: ByteBuffer,
        fromRowStride: Int, fromPixelStride: Int,
        fromLeft: Int, fromTop: Int, fromRight: Int, fromBottom: Int,
        to: ByteArray, toOffset: Int, toPixelStride: Int, toShift: Int
    ) : Boolean

    /**
     * Swaps bytes in [from] to 'uv' pairs and puts them into [to]. Optimized for fast swapping
     * 'vu' to 'uv' and extracting separately 'u' and 'v' planes.
     *
     * @param to: the destination [ByteBuffer].
     * @param position: the encoded position in plane [(left + top * pRowStride) * 2 + pShift].
     * @param from: the source [ByteArray].
     * @param offset: the start position in [from] for transpose.
     * @param count: the amount of bytes to transpose.
     */
    external fun putPairsSwapped(to: ByteBuffer, position: Int, from: ByteArray, offset: Int, count: Int) : Boolean

    /**
     * JNI binds these by package, class and method name, so renaming or moving them breaks linking
     * with oz_native.
     */
    private external fun decryptAsset(assetManager: AssetManager, filename: String): Interpreter
    private external fun decryptByteArray(data: ByteArray, type: Int): ByteArray
    private external fun encryptAsset(assetManager: AssetManager, filename: String): Interpreter
    private external fun encryptByteArray(data: ByteArray, type: Int): ByteArray
    private external fun isLicenseValid(
        jarray: ByteArray,
        message: ByteArray,
        sign: ByteArray
    ): Boolean

    private external fun getJWTToken(): String
    private external fun isVirtualEnvironmentDetected(filePath: String): Boolean
}
