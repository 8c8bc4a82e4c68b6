/*
 * Deletes watch progress for several items at once: each item's deletion becomes an Observable,
 * flatMap merges them, and the Completable ends when all finish or one fails.
 */
package com.talnemex.smartphone.screens.continuewatching

import com.talnemex.v3.interactors.watched.DeleteWatchProgressInteractor
import com.talnemex.v3.items.ContentListItem
import rx.Completable
import rx.Observable

object ContinueWatchingDeleter {
    private fun deleteItem(item: ContentListItem): Observable<Unit> =
        DeleteWatchProgressInteractor.deleteWatchProgress(item).toObservable()

    /**
     * An empty list completes at once.
     */
    fun deleteItems(params: List<ContentListItem>): Completable = Observable.from(params)
        .flatMap(this::deleteItem)
        .toCompletable()
}
