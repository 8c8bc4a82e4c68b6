/*
 * Keeps the reset-password screen's views in step with a ResetPasswordLoginViewModel. Setting the
 * view model marks every flag dirty and schedules a rebind. bindViews then moves the observation
 * of its three LiveData fields onto slots 0 to 2 and copies the label, hint, text, error and
 * enabled state into the views. Edits in the input field are written back into phoneOrEmail, whose
 * change schedules the next rebind. As with any LiveData in a binding, updates reach the views
 * only once a lifecycle owner is set on the binding.
 */
package com.talnemex.smartphone.databinding;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.MutableLiveData;

import com.talnemex.mvvm.BR;
import com.talnemex.smartphone.R;
import com.talnemex.smartphone.screens.resetPasswordLogin.ResetPasswordLoginViewModel;

/**
 * Binding of the activity_reset_password_login_v2 layout, written by hand as the data-binding
 * compiler would: the label and hint show the view model's auth texts, the input field is bound
 * both ways to phoneOrEmail, the error text follows errorMessage, and the submit button is enabled
 * by usernameValid and calls submit().
 */
public class ActivityResetPasswordLoginV2Binding extends HandWrittenBinding {
    /**
     * Slot ids for the observed LiveData, also used as dirty-flag bits (1 << id); each must stay
     * below the slot count of 3 given to the superclass.
     */
    private static final int FIELD_PHONE_OR_EMAIL = 0;
    private static final int FIELD_ERROR_MESSAGE = 1;
    private static final int FIELD_USERNAME_VALID = 2;

    public final Toolbar toolbar;
    public final TextView phoneOrEmailLabel;
    public final EditText phoneOrEmailInputField;
    public final TextView errorText;
    public final Button submitButton;

    private ResetPasswordLoginViewModel mViewModel;

    public ActivityResetPasswordLoginV2Binding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 3);
        toolbar = root.findViewById(R.id.toolbar);
        phoneOrEmailLabel = root.findViewById(R.id.phone_or_email_label);
        phoneOrEmailInputField = root.findViewById(R.id.phone_or_email_input_field);
        errorText = root.findViewById(R.id.error_text);
        submitButton = root.findViewById(R.id.submit_button);
        // The inverse binding of the input field: each edit is written back to phoneOrEmail.
        onEdited(phoneOrEmailInputField, text -> {
            // LiveData.setValue notifies observers even for an equal value, so this check stops a
            // rebind for an edit that only echoes what bindViews set. Before setViewModel, edits
            // are dropped.
            if (mViewModel != null && !TextUtils.equals(text, mViewModel.getPhoneOrEmail().getValue())) {
                mViewModel.getPhoneOrEmail().setValue(text);
            }
        });
        submitButton.setOnClickListener(v -> {
            // The view model is read at click time, so a click before setViewModel does nothing.
            ResetPasswordLoginViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.submit();
            }
        });
        setRootTag(root);
        // All flags are marked dirty so the first rebind runs even with no view model: no label or
        // hint, the error hidden and the button disabled.
        invalidateAll();
    }

    public static ActivityResetPasswordLoginV2Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return bind(inflater.inflate(R.layout.activity_reset_password_login_v2, root, attachToRoot));
    }

    public static ActivityResetPasswordLoginV2Binding bind(View view) {
        return new ActivityResetPasswordLoginV2Binding(null, view);
    }

    public ResetPasswordLoginViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(ResetPasswordLoginViewModel viewModel) {
        mViewModel = viewModel;
        variableChanged(BR.viewModel);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == BR.viewModel) {
            setViewModel((ResetPasswordLoginViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void bindViews() {
        ResetPasswordLoginViewModel viewModel = mViewModel;
        MutableLiveData<String> phoneOrEmail = viewModel != null ? viewModel.getPhoneOrEmail() : null;
        MutableLiveData<String> errorMessage = viewModel != null ? viewModel.getErrorMessage() : null;
        MutableLiveData<Boolean> usernameValid = viewModel != null ? viewModel.getUsernameValid() : null;
        // A null LiveData, as when there is no view model, drops the slot's previous observer, so
        // replacing the view model moves observation to the new one.
        updateLiveDataRegistration(FIELD_PHONE_OR_EMAIL, phoneOrEmail);
        updateLiveDataRegistration(FIELD_ERROR_MESSAGE, errorMessage);
        updateLiveDataRegistration(FIELD_USERNAME_VALID, usernameValid);

        // Label and hint are read but not observed, so they change only when something else
        // triggers a rebind.
        phoneOrEmailLabel.setText(viewModel != null ? viewModel.getAuthLabel() : null);
        phoneOrEmailInputField.setHint(viewModel != null ? viewModel.getAuthHint() : null);
        String text = phoneOrEmail != null ? phoneOrEmail.getValue() : null;
        // Set only when it differs, so writing an edit back does not move the cursor.
        if (!TextUtils.equals(text, phoneOrEmailInputField.getText())) {
            phoneOrEmailInputField.setText(text);
        }
        String error = errorMessage != null ? errorMessage.getValue() : null;
        errorText.setText(error);
        // A null or empty error hides the text instead of showing a blank line.
        errorText.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
        Boolean valid = usernameValid != null ? usernameValid.getValue() : null;
        // A null value counts as false, so the button stays disabled until usernameValid holds
        // true.
        submitButton.setEnabled(Boolean.TRUE.equals(valid));
    }
}
