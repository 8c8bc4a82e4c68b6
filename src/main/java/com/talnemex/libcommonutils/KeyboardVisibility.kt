/*
 * Exposes keyboard visibility as a stream that starts at false and never repeats a value.
 */
package com.talnemex.libcommonutils

import rx.Observable
import rx.subjects.BehaviorSubject

object KeyboardVisibility {

    private val keyboardVisibilityState = BehaviorSubject.create(false)

    fun observeKeyboardVisibility(): Observable<Boolean> = keyboardVisibilityState.distinctUntilChanged()
}
