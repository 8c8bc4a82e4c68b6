/*
 * Hosts the reset-password login screen. It builds the view model from the "phone_or_email" intent
 * extra, binds it to the layout, and turns the view model's one-shot events into navigation or a
 * dialog. The keyboard's Next action hides the keyboard and calls submit. Confirmation events go
 * to the dial or the code confirmation screen depending on their type. Dialog events show a
 * message with a sign-up button that opens sign-up for the entered login.
 */
package com.talnemex.smartphone.screens.resetPasswordLogin

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.talnemex.activity.DrawerActivity
import com.talnemex.kotlin.extensions.view.hideKeyboard
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.StringIds
import com.talnemex.smartphone.databinding.ActivityResetPasswordLoginV2Binding
import com.talnemex.utils.Log
import com.talnemex.v3.navigation.RouterImpl

class ResetPasswordLoginActivityV2 : DrawerActivity() {
    private val viewModelHolder = viewModels<ResetPasswordLoginViewModel> {
        // A missing extra becomes an empty string through orEmpty, so the view model always gets a
        // non-null login.
        LoginViewModelFactory(intent.extras?.getString("phone_or_email").orEmpty())
    }
    val viewModel get() = viewModelHolder.value

    val router = RouterImpl(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(StringIds.reset_password_title)
        val binding = DataBindingUtil.setContentView<ActivityResetPasswordLoginV2Binding>(this, LayoutIds.activity_reset_password_login_v2)
        // The lifecycle owner lets the binding observe the view model's LiveData fields.
        binding.lifecycleOwner = this
        val viewModel = viewModel
        binding.viewModel = viewModel

        // Any other IME action returns false, so the default handling still applies.
        binding.phoneOrEmailInputField.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                binding.phoneOrEmailInputField.hideKeyboard()
                viewModel.submit()
                true
            } else false
        }

        viewModel.confirmationEvents.observe(this, Observer {
            when (it.type) {
                ResetPasswordLoginViewModel.ConfirmationType.PHONE -> router.showPasswordResetConfirmByDial(it.login)
                ResetPasswordLoginViewModel.ConfirmationType.CODE -> router.showPasswordResetConfirmByCode(it.login, it.usernameType)
            }
        })

        viewModel.dialogEvents.observe(this, Observer {
            showDialog(it.message, it.login)
        })
    }

    private fun showDialog(message: String, login: String) {
        Log.debugFor(this, "show dialog message $message login $login")
        AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(StringIds.sign_up) { _, _ ->
                    router.showSignUp(login)
                }.show()
    }

    class LoginViewModelFactory(private val login: String) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Ignores modelClass and always builds ResetPasswordLoginViewModel with the login
            // given to the factory.
            return ResetPasswordLoginViewModel(login) as T
        }
    }
}
