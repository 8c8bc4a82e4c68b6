/*
 * Deletes a content item's server-side watch progress by its id, reporting only completion or
 * failure.
 */
package com.talnemex.v3.interactors.watched

import com.talnemex.api.ApiUser
import com.talnemex.v3.items.ContentListItem
import rx.Completable

object DeleteWatchProgressInteractor {

    fun deleteWatchProgress(params: ContentListItem): Completable = ApiUser().removeWatchProgress(params.id).toCompletable()
}
