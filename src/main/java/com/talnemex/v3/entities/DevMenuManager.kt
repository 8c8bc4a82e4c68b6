/*
 * Publishes the dev menu enabled flag as a stream that replays its latest value to new
 * subscribers.
 */
package com.talnemex.v3.entities

import com.talnemex.tools.dev.menu.DevMenuSettings
import com.talnemex.utils.IntentCallbackReceiver
import rx.Observable
import rx.subjects.BehaviorSubject

object DevMenuManager {

    private val enabledSubject : BehaviorSubject<Boolean> = BehaviorSubject.create(DevMenuSettings.getInstance().isEnabled)
    init {
        // Re-reads the setting on each broadcast instead of using the intent's contents.
        IntentCallbackReceiver({ enabledSubject.onNext(DevMenuSettings.getInstance().isEnabled) }).register("action_dev_menu_status_changed")
    }

    fun observeEnabled(): Observable<Boolean> =
        enabledSubject
}
