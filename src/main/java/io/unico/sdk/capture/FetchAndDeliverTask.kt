/*
 * Starts a coroutine on the given dispatcher that loads a result from the source and passes it to
 * the consumer.
 */
package io.unico.sdk.capture

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class FetchAndDeliverTask(
    private val consumer: ResultConsumer,
    private val source: ResultSource,
    private val dispatcher: CoroutineDispatcher
) : Task, CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = dispatcher

    // Loads the result on the dispatcher and hands it to the consumer.
    override fun run(): Boolean {
        launch(dispatcher) {
            consumer.accept(source.load())
        }
        // Returns true at once, before the load or delivery has run or failed.
        return true
    }
}
