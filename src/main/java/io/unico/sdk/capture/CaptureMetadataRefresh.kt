package io.unico.sdk.capture

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body launched by [CaptureMetadataLoader]: fetches the metadata from the loader's source,
 * notifies the loader and publishes a fresh copy of the result. When nothing was fetched, a copy with
 * all values null is published.
 */
internal fun captureMetadataRefresh(loader: CaptureMetadataLoader): suspend CoroutineScope.() -> Unit = {
    val metadata = CaptureMetadataLoader.getSource(loader).fetch()
    CaptureMetadataLoader.afterFetch(loader)
    val fifthText = metadata?.fifthText
    val thirdNumber = metadata?.thirdNumber
    val firstText = if (metadata != null) {
        CaptureMetadata.dispatch(arrayOf<Any>(metadata), 803784594, -803784593, System.identityHashCode(metadata)) as String?
    } else {
        null
    }
    val thirdText = if (metadata != null) {
        CaptureMetadata.dispatch(arrayOf<Any>(metadata), 973475893, -973475893, System.identityHashCode(metadata)) as String?
    } else {
        null
    }
    val sixthText = metadata?.sixthText
    val firstNumber = metadata?.firstNumber
    val secondNumber = metadata?.secondNumber
    val seventhText = metadata?.seventhText
    val fourthText = metadata?.fourthText
    val fourthNumber = metadata?.fourthNumber
    val secondText = metadata?.secondText
    CaptureMetadataStore.update(
        CaptureMetadata(
            firstNumber, secondNumber, thirdNumber, fourthNumber,
            firstText, secondText, thirdText, fourthText, fifthText, sixthText, seventhText
        )
    )
}
