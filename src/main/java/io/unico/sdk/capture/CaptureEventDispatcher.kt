/*
 * Routes capture events and results to a CaptureListener. dispatchEvent picks the callback from
 * the event's runtime type. dispatchResult picks it from how much data a CaptureResult carries: a
 * complete result goes to onResult, a result with only essential data goes to onPartialResult, and
 * anything else goes to onError with CaptureErrors.UNEXPECTED_RESULT.
 */
package io.unico.sdk.capture

object CaptureEventDispatcher {

    @JvmStatic
    fun dispatchEvent(
        error: CaptureListener,
        throwable: CaptureEvent
    ) = when (throwable) {

        is PrimaryCaptureEvent ->
            error.onPrimaryEvent(throwable)

        is SecondaryCaptureEvent ->
            error.onSecondaryEvent(throwable)

        is CaptureErrorEvent ->
            error.onError(throwable)

        else ->
            error.onError(CaptureErrors.UNEXPECTED_RESULT)
    }

    @JvmStatic
    fun dispatchResult(
        error: CaptureListener,
        videoBlockedException: CaptureResult
    ) = when {

        // isComplete is tested first, so a result that is complete and also has essential data
        // goes only to onResult, never to onPartialResult.
        isComplete(videoBlockedException) ->
            error.onResult(videoBlockedException)

        hasEssentialData(videoBlockedException) ->
            error.onPartialResult(videoBlockedException)

        else ->
            error.onError(CaptureErrors.UNEXPECTED_RESULT)
    }

    private fun isComplete(
        videoBlockedException: CaptureResult
    ): Boolean {
        if (videoBlockedException.primaryData().isNullOrBlank()) return false
        if (videoBlockedException.secondaryData().isNullOrBlank()) return false
        // When details() is null, the safe call yields null, isNullOrBlank is true and the result
        // counts as incomplete.
        if (videoBlockedException.details()?.primaryDetail().isNullOrBlank()) return false
        if (videoBlockedException.details()?.secondaryDetail().isNullOrBlank()) return false
        if (videoBlockedException.details()?.extraDetail().isNullOrBlank()) return false
        return if (videoBlockedException.essentialData().isNullOrBlank()) false else true
    }

    private fun hasEssentialData(
        videoBlockedException: CaptureResult
    ): Boolean = videoBlockedException.essentialData().isNullOrBlank().not()
}
