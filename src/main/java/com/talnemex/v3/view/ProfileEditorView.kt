/*
 * Renders each ProfileEditState into one set of activity views. Idle and saving show only
 * progress, name input shows only the name field, and the form shows avatar, name, year, gender,
 * kid switch, restriction and the delete and switch buttons. The listeners set up in init read the
 * current state when an event fires and call its callbacks, ignoring states that lack them. The
 * rendering flag covers the whole of render, so programmatic updates of the name, kid switch and
 * spinners are not reported back as user changes. Dialogs and toasts are shown on the presenter's
 * request.
 */
package com.talnemex.v3.view

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CompoundButton
import android.widget.GridView
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textfield.TextInputLayout
import com.talnemex.kotlin.extensions.view.onTextChanged
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.contract.ProfileEditState
import com.talnemex.v3.contract.ProfileEditorView as ProfileEditorContract
import com.talnemex.v3.items.AvatarItem
import com.talnemex.v3.items.ContentAgeRestriction
import com.talnemex.v3.items.Gender
import com.talnemex.v3.items.SelectableOption
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.presenter.ProfileEditorPresenter
import com.talnemex.widgets.AvatarView

/**
 * The profile editor screen: a name input for a new profile, else the full profile form. Every
 * callback is taken from the last rendered state.
 */
class ProfileEditorView(
    private val router: Router,
    private val activity: FragmentActivity
) : MvpView<ProfileEditorPresenter>(), ProfileEditorContract {

    override val content = PinCodeValidatorView(activity.supportFragmentManager)

    /**
     * Views are looked up once at construction, so the activity's layout must already be set when
     * this object is created.
     */
    private val progressView = activity.findViewById<View>(R.id.progress)
    private val avatarView = activity.findViewById<AvatarView>(R.id.avatar)
    private val nameLayout = activity.findViewById<TextInputLayout>(R.id.name)
    private val formView = activity.findViewById<View>(R.id.form)
    private val yearView = activity.findViewById<Spinner>(R.id.year)
    private val genderView = activity.findViewById<Spinner>(R.id.gender)
    private val kidView = activity.findViewById<CompoundButton>(R.id.kid)
    private val restrictionView = activity.findViewById<Spinner>(R.id.ageRestriction)
    private val deleteView = activity.findViewById<Button>(R.id.delete)
    private val switchView = activity.findViewById<Button>(R.id.switch_profile)

    /**
     * Starts idle. Every listener below reads this field when its event fires, so callbacks always
     * come from the last rendered state.
     */
    private var state: ProfileEditState = ProfileEditState.IdleState

    /** Set while the view itself changes a field, so the change is not reported back. */
    private var rendering = false

    init {
        // Typed text goes to whichever state has a name callback. A null text becomes empty, and
        // in other states the text is dropped.
        nameLayout.editText?.onTextChanged { text ->
            if (rendering) return@onTextChanged
            when (val current = state) {
                is ProfileEditState.NameInputState -> current.onNameChanged(text ?: "")
                is ProfileEditState.ProfileFormState -> current.onNameChanged(text ?: "")
                else -> Unit
            }
        }
        // Only the Done action in the name-input state is consumed. Returning false leaves other
        // actions to their default handling.
        nameLayout.editText?.setOnEditorActionListener { _, actionId, _ ->
            val current = state
            if (actionId == EditorInfo.IME_ACTION_DONE && current is ProfileEditState.NameInputState) {
                current.onEnterPressed()
                true
            } else false
        }
        // Outside the form state the as? cast yields null, so the click does nothing.
        avatarView.setOnClickListener { (state as? ProfileEditState.ProfileFormState)?.selectAvatar?.invoke() }
        // Guarded by rendering, because setting isChecked in render also fires this listener.
        kidView.setOnCheckedChangeListener { _, checked ->
            if (!rendering) (state as? ProfileEditState.ProfileFormState)?.isKidChanged?.invoke(checked)
        }
        deleteView.setOnClickListener { (state as? ProfileEditState.ProfileFormState)?.deleteProfile?.invoke() }
        switchView.setOnClickListener { (state as? ProfileEditState.ProfileFormState)?.switchToThisProfile?.invoke() }
    }

    /**
     * The state is stored before drawing, so listeners fired during drawing, and all later ones,
     * see it.
     */
    override fun render(state: ProfileEditState) {
        this.state = state
        rendering = true
        when (state) {
            // Idle and saving look the same: only the progress indicator is visible.
            ProfileEditState.IdleState, ProfileEditState.SavingState -> {
                progressView.setVisible(true)
                avatarView.setVisible(false)
                nameLayout.setVisible(false)
                formView.setVisible(false)
            }
            is ProfileEditState.NameInputState -> {
                progressView.setVisible(false)
                avatarView.setVisible(false)
                nameLayout.setVisible(true)
                formView.setVisible(false)
                setName(state.name, state.nameError)
            }
            is ProfileEditState.ProfileFormState -> {
                progressView.setVisible(false)
                avatarView.setVisible(true)
                nameLayout.setVisible(true)
                formView.setVisible(true)
                avatarView.setAvatar(state.avatar)
                setName(state.name, state.nameError)
                bindOption(yearView, state.age) { it.toString() }
                bindOption(genderView, state.gender) { activity.getString(genderTitle(it)) }
                bindOption(restrictionView, state.restriction) { activity.getString(restrictionTitle(it)) }
                // A null isKid hides the switch and leaves it unchecked.
                kidView.setVisible(state.isKid != null)
                kidView.isChecked = state.isKid == true
                // Delete and switch buttons appear only when the state supplies the callbacks
                // their click listeners invoke.
                deleteView.setVisible(state.deleteProfile != null)
                switchView.setVisible(state.switchToThisProfile != null)
            }
        }
        // Cleared only after every field is set, so text, switch and spinner events raised during
        // render are ignored.
        rendering = false
    }

    /** The text is set only when it differs, so typing keeps its cursor. */
    private fun setName(name: String, error: String?) {
        val editText = nameLayout.editText
        if (editText != null && editText.text.toString() != name) {
            editText.setText(name)
            // After replacing the text, the cursor moves to the end; for example, the name "Ann"
            // puts it at 3.
            editText.setSelection(name.length)
        }
        // A null error clears the layout's error text.
        nameLayout.error = error
    }

    /**
     * Shows the options of [option] in [spinner]; hidden when the option is null. An unset value
     * shows as an empty first entry.
     */
    private fun <T : Any> bindOption(spinner: Spinner, option: SelectableOption<T?>?, title: (T) -> String) {
        spinner.setVisible(option != null)
        if (option == null) return
        // For example, options [MALE, FEMALE] with nothing selected become [null, MALE, FEMALE]
        // with titles ["", male, female]. With MALE selected, the list stays at two entries.
        val entries: List<T?> = if (option.selected == null) listOf<T?>(null) + option.options else option.options
        val titles = entries.map { it?.let(title) ?: "" }
        // The listener is removed while the adapter and selection are replaced, so the new
        // selection is not reported.
        spinner.onItemSelectedListener = null
        spinner.adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, titles)
        // indexOf gives -1 when the selected value is not among the entries, and coercing it to 0
        // shows the first entry. false turns off the selection animation.
        spinner.setSelection(entries.indexOf(option.selected).coerceAtLeast(0), false)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The empty entry maps to null and is never reported. A selection equal to the
                // current value is not reported either, which also filters repeats of the rendered
                // selection.
                val value = entries.getOrNull(position)
                if (!rendering && value != null && value != option.selected) option.change(value)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }

    override fun showAvatars(avatars: List<AvatarItem>, onSelected: (AvatarItem) -> Unit) {
        // The grid fits as many columns as its width allows, each avatarSize pixels wide.
        val grid = GridView(activity).apply { numColumns = GridView.AUTO_FIT; columnWidth = avatarSize() }
        val dialog = AlertDialog.Builder(activity)
            .setView(grid)
            .setNegativeButton(StringIds.dialogNegative, null)
            .show()
        grid.adapter = object : BaseAdapter() {
            override fun getCount() = avatars.size
            override fun getItem(position: Int) = avatars[position]
            override fun getItemId(position: Int) = position.toLong()
            // A recycled AvatarView is reused when given; otherwise a new one avatarSize pixels
            // square is made.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View =
                ((convertView as? AvatarView) ?: AvatarView(activity).apply {
                    layoutParams = ViewGroup.LayoutParams(avatarSize(), avatarSize())
                }).apply { setAvatar(avatars[position]) }
        }
        // Picking an avatar reports it and closes the dialog. The negative button only closes it.
        grid.setOnItemClickListener { _, _, position, _ ->
            onSelected(avatars[position])
            dialog.dismiss()
        }
    }

    /**
     * Converts 72 dp to pixels; for example, density 2.0 gives 144 px.
     */
    private fun avatarSize() = (AVATAR_SIZE_DP * activity.resources.displayMetrics.density).toInt()

    override fun showDeleteError() {
        Toast.makeText(activity, R.string.profile_delete_error, Toast.LENGTH_SHORT).show()
    }

    /**
     * The dialog has only a positive button, which runs action.
     */
    override fun showErrorWithAction(message: String, action: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(StringIds.dialogPositive) { _, _ -> action() }
            .show()
    }

    override fun showPinSetup() = router.showCreatePin()

    override fun showSetPinSuggestion(onAccept: () -> Unit) =
        showSuggestion(R.string.profile_set_pin_suggestion, onAccept)

    override fun showParentalControlSuggestion(onAccept: () -> Unit) =
        showSuggestion(R.string.profile_parental_control_suggestion, onAccept)

    /**
     * Shared by both suggestions: positive runs onAccept, and negative just dismisses.
     */
    private fun showSuggestion(message: Int, onAccept: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(StringIds.dialogPositive) { _, _ -> onAccept() }
            .setNegativeButton(StringIds.dialogNegative, null)
            .show()
    }

    /** After a switch the app starts over from the main page as the new profile. */
    override fun showSwitchedProfile(name: String?) {
        Toast.makeText(activity, activity.getString(R.string.profile_switched, name ?: ""), Toast.LENGTH_SHORT).show()
        // Routes to the main page before finishing this activity.
        router.showResumeMain()
        close()
    }

    override fun confirmClose(onConfirm: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(R.string.profile_close_while_saving)
            .setPositiveButton(StringIds.dialogPositive) { _, _ -> onConfirm() }
            .setNegativeButton(StringIds.dialogNegative, null)
            .show()
    }

    override fun close() {
        // Skipped when the activity is already finishing, so a second close does nothing.
        if (!activity.isFinishing) activity.finish()
    }

    private companion object {
        const val AVATAR_SIZE_DP = 72

        /**
         * The when has no else branch, so a new enum value does not compile until it is mapped
         * here.
         */
        fun genderTitle(gender: Gender) = when (gender) {
            Gender.MALE -> R.string.gender_male
            Gender.FEMALE -> R.string.gender_female
        }

        fun restrictionTitle(restriction: ContentAgeRestriction) = when (restriction) {
            ContentAgeRestriction.KIDS -> R.string.age_restriction_kids
            ContentAgeRestriction.TEENS -> R.string.age_restriction_teens
            ContentAgeRestriction.ADULT -> R.string.age_restriction_adult
        }
    }
}
