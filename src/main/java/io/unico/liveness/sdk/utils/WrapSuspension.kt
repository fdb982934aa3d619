package io.unico.liveness.sdk.utils

import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.exceptions.NoNetworkException
import io.unico.liveness.sdk.exceptions.OzException
import java.net.ConnectException
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Runs suspendFun on the IO dispatcher in coroutineScope and reports its value, or its failure
 * as an OzException, to the listener in the scope's context. Cancelling stops the call and
 * reports nothing.
 */
internal fun <T> wrapSuspension(
    coroutineScope: CoroutineScope,
    suspendFun: suspend () -> T,
    statusListener: StatusListener<T>?,
    sdkDispatchers: SDKDispatchers = SDKDispatchers(),
): Cancelable {
    val job = coroutineScope.launch {
        val result = runCatching { withContext(sdkDispatchers.io) { suspendFun() } }
        val error = result.exceptionOrNull()
        when {
            error == null -> statusListener?.onSuccess(result.getOrThrow())
            error is CancellationException -> Unit
            else -> statusListener?.onError(error.toOzException())
        }
    }
    return object : Cancelable {
        override fun cancel() = job.cancel()
    }
}

// A server's error answer keeps its HTTP status as the code and its body as the message.
private fun Throwable.toOzException(): OzException = when (this) {
    is OzException -> this
    is HttpException -> OzException(code(), response()?.errorBody()?.string()?.takeIf { it.isNotEmpty() } ?: message())
    is UnknownHostException, is ConnectException -> NoNetworkException()
    else -> OzException(message ?: javaClass.simpleName)
}
