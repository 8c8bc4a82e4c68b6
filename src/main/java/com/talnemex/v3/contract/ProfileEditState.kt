/*
 * The profile editor's states form a closed set: idle, saving, name input, and the full profile
 * form. The input states carry their callbacks, so the view calls straight back through the state
 * it renders.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.AvatarInfo
import com.talnemex.v3.items.ContentAgeRestriction
import com.talnemex.v3.items.Gender
import com.talnemex.v3.items.SelectableOption

/**
 * What the profile editor shows.
 */
sealed class ProfileEditState {
    object IdleState : ProfileEditState()

    object SavingState : ProfileEditState()

    /**
     * Name entry with its nullable error, a callback for each edit, and one for the Enter key.
     */
    data class NameInputState(
        val name: String,
        val nameError: String?,
        val onNameChanged: (String) -> Unit,
        val onEnterPressed: () -> Unit
    ) : ProfileEditState()

    /**
     * Because callbacks are fields, data-class equality compares them by reference, so states
     * built with fresh lambdas never compare equal. deleteProfile and switchToThisProfile are
     * nullable, while restriction is not.
     */
    data class ProfileFormState(
        val name: String,
        val onNameChanged: (String) -> Unit,
        val nameError: String?,
        val age: SelectableOption<Int?>?,
        val gender: SelectableOption<Gender?>?,
        val isKid: Boolean?,
        val isKidChanged: (Boolean) -> Unit,
        val selectAvatar: () -> Unit,
        val restriction: SelectableOption<ContentAgeRestriction?>,
        val isCurrent: Boolean,
        val avatar: AvatarInfo,
        val deleteProfile: (() -> Unit)?,
        val switchToThisProfile: (() -> Unit)?
    ) : ProfileEditState()
}
