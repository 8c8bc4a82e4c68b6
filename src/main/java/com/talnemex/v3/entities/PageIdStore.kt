/*
 * Keeps the most recent page id and gives observers that value first, followed by every later
 * change.
 */
package com.talnemex.v3.entities

import rx.subjects.PublishSubject

object PageIdStore {
    private val pageIdSubject = PublishSubject.create<String>()

    fun observeLastPageId() = pageIdSubject.startWith(lastPageId)

    fun setLastPageId(id: String?) {
        lastPageId = id
        pageIdSubject.onNext(id)
    }

    private var lastPageId: String? = null
}
