/*
 * Collects capture state through setters and turns it into one report when submit is called.
 * setInfo pushes the info's settings, mode and flags into three stores before keeping the info,
 * while setTransition and setScale only keep their value; each setter returns true. submit reads
 * the current fields, with null for anything not set, and assembles a CaptureReport from the info,
 * both detection sources, the header, the transition and the scale. The report goes to the sender,
 * so setters must run before submit for their values to appear.
 */
package io.unico.sdk.capture

import kotlin.collections.firstOrNull

class CaptureStateListener(
    private val sender: CaptureReportSender,
    private val saver: CaptureSettingsStore,
    private val searcher: CaptureModeStore,
    private val dispatcher: CaptureFlagsStore
) : CaptureEventCollector {
    private var transition: CaptureTransition? = null
    private var info: CaptureInfo? = null
    private var scale: Double? = null
    private var menuProvider: CaptureHeader? = null
    private var listenerA: DetectionSource? = null
    private var listenerB: DetectionSource? = null

    override fun setTransition(new: CaptureTransition) = true.also { transition = new }
    /**
     * The three stores are updated before the field is assigned, so if any update throws, info
     * keeps its previous value while earlier stores may already hold the new data.
     */
    override fun setInfo(new: CaptureInfo): Boolean {
        saver.update(new.settings())
        searcher.update(new.mode())
        dispatcher.update(new.flags())
        info = new
        return true
    }

    override fun setScale(new: Double?) = true.also { scale = new }

    /**
     * Every value is read through a safe call, so with no info set all info-derived report fields
     * are null rather than causing an exception.
     */
    override fun submit(): Boolean {
        // The dispatch results are cast with nullable casts, so a null result passes through as
        // null, while a result of another type throws ClassCastException.
        val authenticationErrorState = info?.let {
            CaptureInfo.dispatch(arrayOf<Any?>(it), -1503272918, 1503272918,
                System.identityHashCode(it)) as CaptureStatus?
        }
        val clientHeader = menuProvider
        // The three summary values are read from separate results() calls on the same source, each
        // taking one of primary, secondary or tertiary.
        val tokenParts = listenerB?.results()?.primary()
        val tokenExpiration = listenerB?.results()?.secondary()
        val clientError = listenerB?.results()?.tertiary()
        val tokeType = DetectionSummary(clientHeader, tokenParts, tokenExpiration, clientError)
        val activity = CaptureDetails(authenticationErrorState, tokeType)
        val sessionId = info?.sessionId()
        val serverSignature = info?.serverSignature()
        val exchangeName = info?.exchangeName()
        val reference = transition
        val realResponse = info?.realResponse();
        val signature = CaptureSignature(realResponse)
        val verified = info?.let {
            CaptureInfo.dispatch(arrayOf<Any?>(it), -1968027697, 1968027699,
                System.identityHashCode(it)) as Boolean?
        }
        val elapsed = info?.let {
            CaptureInfo.dispatch(arrayOf<Any?>(it), -327448929, 327448930,
                System.identityHashCode(it)) as Long?
        }
        val duration = CaptureDuration(elapsed)
        // Only the score of the first primary result is used, and an empty list yields null.
        val firstScore = listenerA?.results()?.primary()?.firstOrNull()?.score()
        val currentScale = scale
        val obj = info?.options()
        val direction = info?.direction()
        val identifier = info?.identifier()
        val captureData = info?.captureData()
        val exchangeData = info?.exchangeData()
        val extras = info?.extras()
        val report =
            CaptureReport(identifier, sessionId, exchangeName, serverSignature, currentScale, firstScore, obj, signature,
                duration, captureData, verified, direction, reference, activity, exchangeData, extras)
        val new = sender.send(report)
        // A null or false reply from send both make submit return false.
        return new == true
    }
}
