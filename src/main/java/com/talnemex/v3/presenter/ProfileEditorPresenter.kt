/*
 * Drives a profile editing screen. It keeps the profile being edited next to the last saved copy,
 * and each edit produces a new immutable copy that is rendered to the view as a state object. A
 * new profile gets a single name-entry state, while an existing one gets a full form whose
 * callbacks lead back into this presenter. Saving calls the updater only when the edited copy
 * differs from the saved baseline, then runs a follow-up action such as closing, re-rendering or
 * switching profile. Avatars are fetched once, when the view attaches, and serve both the picker
 * and random assignment for new profiles.
 */
package com.talnemex.v3.presenter

import app.common.res.R
import com.talnemex.libcommonutils.ThreadUtils
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.ProfileEditState
import com.talnemex.v3.contract.ProfileEditorView
import com.talnemex.v3.entities.SecurityManager
import com.talnemex.v3.interactors.profile.AvatarsLoader
import com.talnemex.v3.interactors.profile.CurrentProfileLoader
import com.talnemex.v3.interactors.profile.ProfileDeleter
import com.talnemex.v3.interactors.profile.ProfileSwitcher
import com.talnemex.v3.interactors.profile.ProfileUpdater
import com.talnemex.v3.interactors.profilechange.ProfileChange
import com.talnemex.v3.interactors.security.SecurityInteractor
import com.talnemex.v3.items.AvatarInfo
import com.talnemex.v3.items.AvatarItem
import com.talnemex.v3.items.ContentAgeRestriction
import com.talnemex.v3.items.Gender
import com.talnemex.v3.items.ProfileItem
import com.talnemex.v3.items.SelectableOption
import java.util.Calendar
import java.util.Random

/**
 * The constructor is private, so instances come from the companion's create functions; passing
 * null makes the init block load the current profile first.
 */
class ProfileEditorPresenter private constructor(item: ProfileItem?) : MvpPresenter<ProfileEditorView>() {

    private var profile: ProfileItem? = item
    private val deleteInteractor = ProfileDeleter()
    private val saveInteractor = ProfileUpdater()
    private val switchInteractor = ProfileSwitcher()
    private val avatarsInteractor = AvatarsLoader()
    private val profileInteractor = CurrentProfileLoader()
    private val pinInteractor = SecurityInteractor()
    /**
     * Child presenter that runs pin validation before parental control is enabled and before
     * switching to this profile.
     */
    private val pinCodeValidator = bindChildWithFinder(PinCodeValidatorPresenter()) { content }
    private val yearEnabled = resources.getBoolean(R.bool.profile_year_enabled)
    private val parentalControlEnabled = resources.getBoolean(R.bool.parental_control_enabled)
    private val randomAvatarEnabled = resources.getBoolean(R.bool.random_avatar_enabled)

    /**
     * Baseline for change detection, replaced by the profile the updater returns after each
     * successful save.
     */
    private var originalProfile: ProfileItem? = profile
    private var avatars: List<AvatarItem>? = null
    /**
     * Cleared on first use, so the pin or parental control suggestion appears at most once per
     * presenter.
     */
    private var securitySuggestionPending = true

    /**
     * Last state posted, which saveAndClose reads to decide how to close.
     */
    private var state: ProfileEditState = ProfileEditState.IdleState

    private fun enableParentalControl() {
        pinCodeValidator.interactWithPinValidationIfNeeded(pinInteractor, true)
    }

    /**
     * Acts only in the name-entry state: a blank name is re-posted with an error, anything else
     * goes on to save.
     */
    private fun createOrShowError() {
        when (val current = state) {
            is ProfileEditState.NameInputState -> {
                if (current.name.isBlank()) {
                    postState(current.copy(nameError = resources.getString(R.string.enter_your_name)))
                } else {
                    createProfile()
                }
            }
            else -> {
            }
        }
    }

    private fun createProfile() {
        val item = profile ?: return
        // After saving, re-renders from the profile the updater returned.
        saveProfileAndRunOnSuccess(item, { showProfileInput() })
    }

    private fun deleteProfile() {
        val item = profile ?: return
        runWhenAlive(deleteInteractor.toTask(item, {
            view?.showDeleteError()
        }, {
            closePage()
        }))
    }

    private fun onAvatarChanged(value: AvatarItem) = onProfileChanged { copy(avatar = value) }

    private fun onContentRestrictionChanged(contentAgeRestriction: ContentAgeRestriction) {
        // Picking ADULT never triggers the suggestion; picking any stricter level does, but only
        // when parental control is enabled.
        if (parentalControlEnabled && contentAgeRestriction != ContentAgeRestriction.ADULT) {
            showSecuritySuggestionIfNeeded()
        }
        onProfileChanged { copy(ageRestriction = contentAgeRestriction) }
    }

    private fun onGenderChanged(value: Gender) = onProfileChanged {
        copy(gender = value)
    }

    private fun onIsKidChanged(value: Boolean) {
        onProfileChanged {
            // A kid profile never keeps an unset or adult restriction
            val ageRestriction = if (value && (profile?.ageRestriction == null || profile?.ageRestriction == ContentAgeRestriction.ADULT)) {
                ContentAgeRestriction.TEENS
            } else {
                profile?.ageRestriction
            }
            copy(isKid = value, ageRestriction = ageRestriction)
        }
        showSecuritySuggestionIfNeeded()
    }

    private fun onNameChanged(value: String) = onProfileChanged { copy(name = value) }

    /**
     * With no profile loaded yet the change is skipped and showProfileInput returns without
     * rendering.
     */
    private fun onProfileChanged(change: ProfileItem.() -> ProfileItem) {
        profile = profile?.change()
        showProfileInput()
    }

    private fun onYearChanged(value: Int) = onProfileChanged {
        copy(year = ProfileItem.BirthYear.of(value))
    }

    private fun postState(state: ProfileEditState) {
        this.state = state
        // The field is set at once, but rendering is posted to the UI thread with the captured
        // parameter.
        ThreadUtils.runOnUiThread { view?.render(state) }
    }

    private fun saveProfileAndRunOnSuccess(item: ProfileItem, runWhenSaved: () -> Unit) {
        val orig = originalProfile
        // A new profile without an avatar gets a random one when that is enabled
        val item = if (item.avatar == null && item.isNew) {
            if (randomAvatarEnabled && avatars != null && avatars!!.isNotEmpty()) {
                val avatar = avatars!![Random().nextInt(avatars!!.size)]
                item.copy(avatar = avatar)
            } else {
                item.copy(avatar = null)
            }
        } else {
            item
        }
        when {
            // Clearing a name that was set before shows an error whose action closes the page, and
            // nothing is saved.
            item.name.isNullOrBlank() && !orig?.name.isNullOrBlank() -> {
                view?.showErrorWithAction(resources.getString(R.string.enter_your_name), { closePage() })
            }
            // Equality against the baseline decides the save, so unchanged or already saved
            // profiles skip the updater.
            orig != null
                    && item != orig -> {
                postState(ProfileEditState.SavingState)
                // Reached only when the baseline name was also blank, so the default name is saved
                // in its place.
                val updated = if (item.name.isNullOrBlank()) item.copy(name = item.defaultName()) else item
                runWhenAlive(saveInteractor.toTask(ProfileChange(orig, updated), {
                    view?.showErrorWithAction(resources.getString(R.string.profile_save_error), { closePage() })
                }, {
                    // Making the result the new baseline means a repeated save with no edits goes
                    // straight to runWhenSaved.
                    originalProfile = it
                    profile = it
                    runWhenSaved()
                }))
            }
            else -> {
                // Covers an unchanged profile and a null baseline: the follow-up runs without any
                // save.
                runWhenSaved()
            }
        }
    }

    private fun setPinCode() {
        view?.showPinSetup()
    }

    private fun showAvatarSelectionDialog() {
        val avatars = avatars ?: return
        view?.showAvatars(avatars, this::onAvatarChanged)
    }

    private fun showProfileInput(initial: Boolean = false) {
        val item = profile ?: return
        // New profiles only ask for a name; pressing enter creates the profile.
        state = if (item.isNew) {
            ProfileEditState.NameInputState(
                    name = item.name ?: "",
                    nameError = null,
                    onNameChanged = this::onNameChanged,
                    onEnterPressed = { createOrShowError() }
            )
        } else {
            ProfileEditState.ProfileFormState(
                    name = if (initial) (item.name ?: item.defaultName()) else (item.name ?: ""),
                    onNameChanged = this::onNameChanged,
                    nameError = if (if (initial) (item.name ?: item.defaultName()).isBlank() else item.name?.isNullOrBlank() != false) resources.getString(R.string.enter_your_name) else null,
                    age = if (yearEnabled) SelectableOption(item.year?.year, years) { it?.let(::onYearChanged) } else null,
                    gender = if (yearEnabled) SelectableOption(item.gender, genders) { it?.let(::onGenderChanged) } else null,
                    isKid = if (item.isAdmin || parentalControlEnabled) item.isKid else null,
                    isKidChanged = this::onIsKidChanged,
                    selectAvatar = this::showAvatarSelectionDialog,
                    restriction = SelectableOption(item.ageRestriction, if (item.isKid && !parentalControlEnabled) kidRestrictions else restrictions) { it?.let(::onContentRestrictionChanged) },
                    isCurrent = item.isCurrent,
                    avatar = AvatarInfo.create(item.avatar?.image, currentUser = item.isCurrent, letterSource = item.name),
                    deleteProfile = if (item.isCurrent || item.isAdmin) null else this::deleteProfile,
                    switchToThisProfile = if (item.isCurrent) null else this::switchToThisProfile
            )
        }
        postState(state)
    }

    // Offers pin or parental control setup once per editor session
    private fun showSecuritySuggestionIfNeeded() {
        if (securitySuggestionPending) {
            securitySuggestionPending = false
            // At most one suggestion appears: pin setup when the pin is off, otherwise parental
            // control when that is off; null settings show nothing.
            runWhenViewAttached(SecurityManager.getSecuritySettings()
                    .toTask(onSuccess = {
                        when {
                            it?.pinEnabled == false -> {
                                view?.showSetPinSuggestion(this@ProfileEditorPresenter::setPinCode)
                            }
                            it?.parentalControlEnabled == false -> {
                                view?.showParentalControlSuggestion(this@ProfileEditorPresenter::enableParentalControl)
                            }
                        }
                    }, key = SecurityManager))
        }
    }

    private fun switchToThisProfile() {
        val profile = profile ?: return
        // The profile is saved first, so switching never happens with unsaved edits; the switched
        // message uses the name captured before saving.
        saveProfileAndRunOnSuccess(profile, {
            showProfileInput()
            pinCodeValidator.interactWithPinValidationIfNeeded(switchInteractor, profile) {
                withView { showSwitchedProfile(profile.name) }
            }
        })
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // Re-renders the last state whenever a view attaches.
        postState(state)
        // Until avatars arrive, the avatar picker does nothing and new profiles get no random
        // avatar.
        if (avatars == null) {
            runWhenViewAttached(avatarsInteractor.toTask {
                avatars = it
            })
        }
    }

    fun saveAndClose() {
        val current = state
        val item = profile
        when {
            // While a save is running, closing needs the user's confirmation.
            current == ProfileEditState.SavingState -> view?.confirmClose { closePage() }
            // Name entry closes without saving, because creation happens only on enter.
            current == ProfileEditState.IdleState || current is ProfileEditState.NameInputState -> closePage()
            current is ProfileEditState.ProfileFormState -> if (item != null) {
                saveProfileAndRunOnSuccess(item, { closePage() })
            } else {
                closePage()
            }
        }
    }

    private fun closePage() = withView { close() }

    init {
        // No profile was given, so the current one is loaded and becomes both the edited copy and
        // the baseline.
        if (originalProfile == null) {
            runWhenAlive(profileInteractor.toTask {
                profile = it
                originalProfile = it
                showProfileInput(initial = true)
            })
        } else {
            showProfileInput(initial = true)
        }
    }

    companion object {
        /**
         * Computed once, when the class loads: if the current year is Y, the list runs Y, Y-1,
         * down to Y-110, which is 111 entries.
         */
        private val years = (0..110).map { Calendar.getInstance().apply { add(Calendar.YEAR, -it) }.get(Calendar.YEAR) }
        private val genders = Gender.values().toList()
        private val restrictions = ContentAgeRestriction.values().toList()
        /**
         * All restrictions except ADULT, offered to kid profiles.
         */
        private val kidRestrictions = restrictions.minus(ContentAgeRestriction.ADULT)

        fun create() = ProfileEditorPresenter(null)

        fun create(profile: ProfileItem) = ProfileEditorPresenter(profile)
    }
}
