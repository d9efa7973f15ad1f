/*
 * Turns a Kotlin Continuation into a callback for Java callers.
 */
package com.vallenor.library.util

import java.util.function.BiConsumer

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class Coroutines {
    @JvmOverloads
    fun <R> getContinuation(onFinished : BiConsumer<R?, Throwable?>, dispatcher: CoroutineDispatcher = Dispatchers.Default) : Continuation<R> {
        return object : Continuation<R> {
            override val context: CoroutineContext get() = dispatcher
            override fun resumeWith(result: Result<R>) {
                onFinished.accept( if (result.isFailure)
                    null
                else
                    result.getOrNull(),
                    result.exceptionOrNull())
            }
        }
    }
}
