/*
 * Submits a case through the repository on a background coroutine and hands the outcome to a
 * callback on the main dispatcher. Both dispatchers can be injected, and submit returns before the
 * repository call finishes.
 */
package io.unico.sdk.capture

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CaseSubmitter(
    private val repository: CaseRepository,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
): CoroutineScope {

    /**
     * Coroutines launched from this scope start on the IO dispatcher, and the context carries no
     * Job.
     */
    override val coroutineContext: CoroutineContext
        get() = ioDispatcher

    fun submit(
        caseName: String?,
        caseDescription: String,
        callback: CaseCallback
    ) {
        launch {
            // A null case name is sent to the repository as an empty string.
            val repositoryResult = repository.submit(caseName ?: "", caseDescription)

            // The callback is always invoked on the main dispatcher.
            withContext(mainDispatcher) {
                repositoryResult
                    .onSuccess { callback.onSuccess(it) }
                    .onError { callback.onError(it) }
            }
        }
    }

}
