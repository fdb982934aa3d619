package br.com.brilerel.haven

import org.junit.Assert.assertTrue
import org.junit.Assert.fail

/**
 * Runs a job that reaches a hidden string or class and checks that it stops in the given method,
 * whether the failure is the first one (the decoder's own exception) or a later NoClassDefFoundError
 * of a class whose initializer failed before.
 */
fun assertStopsIn(className: String, methodName: String, job: () -> Unit) {
    try {
        job()
    } catch (stop: Throwable) {
        val frames = generateSequence(stop) { it.cause }.flatMap { it.stackTrace.asSequence() }
        assertTrue("$stop", frames.any { it.className == className && it.methodName == methodName })
        return
    }
    fail("the job ran past $className.$methodName")
}
