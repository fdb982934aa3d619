package io.unico.sdk.capture

class Geolocation(private val source: HintSource, private val mapper: CallbackMapper) : HintDispatcher {

    // Successful results are mapped to a callback; failures keep their error.
    override suspend fun dispatch(orientation: String, prompt: String): Outcome<HintCallback> {
        return when (val hint = source.getHint(orientation, prompt)) {
            is Outcome.Success -> Outcome.Success(mapper.map(hint.data))
            is Outcome.Failure -> Outcome.Failure(hint.error)
        }
    }
}
