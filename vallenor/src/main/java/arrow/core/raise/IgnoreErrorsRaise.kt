@file:OptIn(ExperimentalContracts::class)

package arrow.core.raise

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/**
 * Raise that replaces every raised error with the one produced by [error].
 */
@PublishedApi
internal class IgnoreErrorsRaise<N>(
    private val raise: Raise<N?>,
    private val error: () -> N,
) : Raise<Any?> {
    /**
     * A None goes through raise, so the null passed there is thrown away and the wrapped Raise
     * receives error() instead.
     */
    @RaiseDSL
    inline fun <A> Option<A>.bind(): A = when (this) {
        is None -> raise(null)
        is Some -> value
    }

    @RaiseDSL
    fun <A> A?.bind(): A = this ?: raise(null)

    @RaiseDSL
    inline fun ensure(value: Boolean) {
        // The contract lets callers treat value as true after the call, because raise never
        // returns.
        contract {
            returns() implies value
        }
        if (!value) raise(null)
    }

    @RaiseDSL
    inline fun <A> ensureNotNull(value: A?): A {
        contract {
            returns() implies (value != null)
        }
        return value ?: raise(null)
    }

    // The given error is ignored; the wrapped Raise gets the one from error()
    @RaiseDSL
    override fun raise(r: Any?): Nothing {
        raise.raise(error())
    }
}
