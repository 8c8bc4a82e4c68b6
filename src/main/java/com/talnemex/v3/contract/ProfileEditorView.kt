/*
 * Profile editor view: renders ProfileEditState, offers avatars with a selection callback, shows
 * errors and PIN or parental suggestions that run onAccept, confirms close and closes. content is
 * its PIN check view.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.AvatarItem

interface ProfileEditorView {
    val content: ContentContract

    fun render(state: ProfileEditState)
    fun showAvatars(avatars: List<AvatarItem>, onSelected: (AvatarItem) -> Unit)
    fun showDeleteError()
    fun showErrorWithAction(message: String, action: () -> Unit)
    fun showPinSetup()
    fun showSetPinSuggestion(onAccept: () -> Unit)
    fun showParentalControlSuggestion(onAccept: () -> Unit)
    fun showSwitchedProfile(name: String?)
    fun confirmClose(onConfirm: () -> Unit)
    fun close()
}
