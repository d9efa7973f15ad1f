package com.vallenor.library.repository

import arrow.core.Either

import java.util.Date

/**
 * Loads the entries of a feed area: the first page (loadInitial, which may answer "unchanged" with
 * a null item list when lastUpdate still matches) and further pages.
 *
 * @param <A> the area the feed belongs to
 * @param <I> the type of the entries
 */
interface FeedRepository<A, I> {
    /**
     * A null items list in the result means nothing changed since lastUpdate.
     */
    suspend fun loadInitial(activity: A, lastUpdate: Date?): Either<ErrorResult, ListResult<I>>

    suspend fun loadPage(activity: A, page: Int): Either<ErrorResult, ListResult<I>>
}
