package io.unico.sdk.capture

class SdkInjectionLoader(
    private val injectionSource: SdkInjectionRemoteSource,
    private val cache: SdkInjectionCache,
    private val expiryChecker: ExpirationDateHelper,
    private val notifier: SdkInjectionNotifier,
) : SdkInjectionProvider {

    override suspend fun loadInjections(s: String): LoadResult<UnicoCheckLoaderloadSdkInjections12>? {
        val cached = cache.getCached()
        if (cached == null) {
            return fetchListener(s)
        }

        val isCacheFresh = isFresh(cached.expirationDate())
        return if (isCacheFresh) {
            notifier.publish(cached.injections())
            LoadResult.Success(cached)
        } else {
            // Stale cache: fetch again, and once more if the first fetch gives nothing
            fetchListener(s) ?: fetchListener(s)
        }
    }

    private suspend fun fetchListener(s: String): LoadResult<UnicoCheckLoaderloadSdkInjections12>? {
        val result = injectionSource.fetchInjections(s)

        if (result is LoadResult.Success) {
            notifier.publish(result.value().injections())
            cache.save(result.value())
        }

        return result
    }

    /**
     * Checks if the cached SDK injections are still fresh based on their expiration date.
     * @param s The expiration date string from the SDK injection response.
     * @return true if the date can be parsed and at least one unit of time remains before it, false otherwise.
     */
    private fun isFresh(s: String): Boolean {
        val injectionExpiryDate = expiryChecker.parseDate(s) ?: return false
        val daysToExpire = expiryChecker.daysUntil(injectionExpiryDate)

        return daysToExpire >= 1
    }
}
