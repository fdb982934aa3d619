package io.unico.liveness.sdk.core.emulator_checker

import android.hardware.camera2.CameraCharacteristics
import androidx.camera.camera2.interop.Camera2CameraInfo
import io.unico.liveness.sdk.core.emulator_checker.checkers.BuildParametersChecker
import io.unico.liveness.sdk.core.emulator_checker.checkers.Checker
import io.unico.liveness.sdk.core.emulator_checker.checkers.MissingCameraCharacteristicsChecker
import io.unico.liveness.sdk.core.emulator_checker.checkers.RuntimeParametersChecker
import io.unico.liveness.sdk.logging.OzLogger

/**
 * Runs every checker: an emulator if any of them matched, with all their values. A checker that
 * fails is logged and counts as no match.
 */
class EmulatorCheckerImpl(
    private val checkers: List<Checker> = listOf(
        BuildParametersChecker(),
        RuntimeParametersChecker(),
        MissingCameraCharacteristicsChecker(),
    ),
) : EmulatorChecker {
    override fun check(
        characteristics: CameraCharacteristics?,
        cameraInfo: Camera2CameraInfo?,
        logger: OzLogger,
    ): Pair<Boolean, Map<String, String>> {
        val results = checkers.mapNotNull { checker ->
            runCatching { checker.check(characteristics, cameraInfo) }
                .onFailure { logger.log("OzLivenessSDK", "${checker.javaClass.simpleName} failed: ${it.message}") }
                .getOrNull()
        }
        return results.any { it.first } to results.fold(emptyMap()) { acc, result -> acc + result.second }
    }
}
