/*
 * Settable global hook mapping program events to their reminder ids, or null.
 */
package com.talnemex.v3.entities

import com.talnemex.v3.items.ProgramEventInfoItem

import rx.Observable

object RemindersIdsHolder {
    var idsProvider: ((List<ProgramEventInfoItem>) -> Observable<Set<String>>)? = null
}
