package io.unico.liveness.sdk.analysis.ondevice.analyzers

import io.unico.liveness.sdk.core.NativeLibWrapper
import java.util.concurrent.Executors
import java.util.concurrent.Future
import org.tensorflow.lite.Interpreter

/**
 * An on-device analysis with a model from the app's assets, which the native library decrypts.
 * The model is loaded once, in the background, on first use.
 */
internal abstract class Analyzer<I, O> {
    abstract fun modelName(): String

    abstract fun analyzeData(data: I): O

    private val interpreter: Future<Interpreter?> by lazy {
        Executors.newSingleThreadExecutor().submit<Interpreter?> { NativeLibWrapper.decryptAsset(modelName()) }
    }

    fun getInterpreterFuture(): Future<Interpreter?> = interpreter
}
