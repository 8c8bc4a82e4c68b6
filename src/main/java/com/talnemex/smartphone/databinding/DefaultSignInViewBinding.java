/*
 * Keeps the default sign-in view in step with an AuthView presenter. bindViews re-registers nine
 * observables on slots 0 to 8. When a presenter is set, it also copies titles, field texts, field
 * errors, error messages and visibility flags into the views. A change of any registered
 * observable schedules the next rebind. Text watchers write edits of the two text fields back into
 * the presenter's query fields. The buttons forward clicks to the presenter that is current at
 * click time, and two of them act only when it is a PhoneAuthView.
 */
package com.talnemex.smartphone.databinding;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.talnemex.smartphone.R;
import com.talnemex.utils.SmartphoneConstants;
import com.talnemex.v3.view.AuthView;
import com.talnemex.v3.view.PhoneAuthView;

/**
 * Binding of the default_sign_in_view layout, written by hand as the data-binding compiler would:
 * the presenter variable is the screen's AuthView; its texts, errors and loading flag are shown,
 * the login and password fields are bound both ways to their inputs' queries, and the buttons call
 * its actions.
 */
public class DefaultSignInViewBinding extends HandWrittenBinding {
    /**
     * Slot ids for the observed fields, also used as dirty-flag bits; there are nine, matching the
     * count passed to the superclass.
     */
    private static final int FIELD_PHONE_NUMBER = 0;
    private static final int FIELD_AUTH_ERROR = 1;
    private static final int FIELD_RECOVERY_ERROR = 2;
    private static final int FIELD_LOADING = 3;
    private static final int FIELD_QUERY = 4;
    private static final int FIELD_QUERY_ERROR = 5;
    private static final int FIELD_PASSWORD = 6;
    private static final int FIELD_PASSWORD_ERROR = 7;
    private static final int FIELD_VISIBLE = 8;

    public final TextView titleText;
    public final TextView infoText;
    public final EditText phoneNumberField;
    public final EditText passwordField;
    public final TextView authError;
    public final TextView recoveryError;
    public final Button smsButton;
    public final Button emailButton;
    public final Button forgotPasswordButton;
    public final Button signUpButton;
    public final Button socialLoginButton;
    public final Button askForSupport;
    public final ProgressBar loading;

    private AuthView<?> mPresenter;

    public DefaultSignInViewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 9);
        titleText = root.findViewById(R.id.titleText);
        infoText = root.findViewById(R.id.infoText);
        phoneNumberField = root.findViewById(R.id.phoneNumberField);
        passwordField = root.findViewById(R.id.passwordField);
        authError = root.findViewById(R.id.authError);
        recoveryError = root.findViewById(R.id.recoveryError);
        smsButton = root.findViewById(R.id.smsButton);
        emailButton = root.findViewById(R.id.emailButton);
        forgotPasswordButton = root.findViewById(R.id.forgotPasswordButton);
        signUpButton = root.findViewById(R.id.signUpButton);
        socialLoginButton = root.findViewById(R.id.socialLoginButton);
        askForSupport = root.findViewById(R.id.askForSupport);
        loading = root.findViewById(R.id.loading);
        // The inverse binding of the login field: each edit is written back to the query.
        onEdited(phoneNumberField, text -> {
            // ObservableField.set compares by reference, so an equal but distinct string would
            // still notify and rebind. This check stops an edit that only echoes the bound text.
            // With no presenter, the edit is dropped.
            if (mPresenter != null && !TextUtils.equals(text, mPresenter.getViewState().getQuery().get())) {
                mPresenter.getViewState().getQuery().set(text);
            }
        });
        // The password field is bound both ways to the password input's query.
        onEdited(passwordField, text -> {
            // The same guard applies to the password field, whose text belongs to the dialog
            // helper's query rather than to the view state.
            if (mPresenter != null && !TextUtils.equals(text, mPresenter.getDialogHelper().getQuery().get())) {
                mPresenter.getDialogHelper().getQuery().set(text);
            }
        });
        forgotPasswordButton.setOnClickListener(v -> {
            // Acts only when the presenter is a PhoneAuthView; any other AuthView ignores the
            // click.
            if (mPresenter instanceof PhoneAuthView) ((PhoneAuthView) mPresenter).onSecondStepClicked();
        });
        signUpButton.setOnClickListener(v -> {
            if (mPresenter instanceof PhoneAuthView) ((PhoneAuthView) mPresenter).onFirstStepClicked();
        });
        smsButton.setOnClickListener(v -> {
            // Clicks before setPresenter do nothing.
            if (mPresenter != null) mPresenter.onSmsRequested();
        });
        emailButton.setOnClickListener(v -> {
            if (mPresenter != null) mPresenter.onEmailRequested();
        });
        socialLoginButton.setOnClickListener(v -> {
            if (mPresenter != null) mPresenter.onSocialLoginRequested();
        });
        askForSupport.setOnClickListener(v -> {
            if (mPresenter != null) mPresenter.onSupportClicked();
        });
        setRootTag(root);
        invalidateAll();
    }

    public static DefaultSignInViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return bind(inflater.inflate(R.layout.default_sign_in_view, root, attachToRoot));
    }

    public static DefaultSignInViewBinding bind(View view) {
        return new DefaultSignInViewBinding(null, view);
    }

    public AuthView<?> getPresenter() {
        return mPresenter;
    }

    public void setPresenter(AuthView<?> presenter) {
        // Marks every flag dirty, notifies listeners of the presenter property and schedules a
        // rebind.
        mPresenter = presenter;
        variableChanged(SmartphoneConstants.presenter);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == SmartphoneConstants.presenter) {
            setPresenter((AuthView<?>) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void bindViews() {
        AuthView<?> presenter = mPresenter;
        // These are registered before the null check, so clearing the presenter also drops every
        // observer of the old one.
        updateRegistration(FIELD_PHONE_NUMBER, presenter != null ? presenter.getPhoneNumberField() : null);
        updateRegistration(FIELD_AUTH_ERROR, presenter != null ? presenter.getAuthError() : null);
        updateRegistration(FIELD_RECOVERY_ERROR, presenter != null ? presenter.getRecoveryError() : null);
        updateRegistration(FIELD_LOADING, presenter != null ? presenter.getLoading() : null);
        updateRegistration(FIELD_QUERY, presenter != null ? presenter.getViewState().getQuery() : null);
        updateRegistration(FIELD_QUERY_ERROR, presenter != null ? presenter.getViewState().getTextField() : null);
        updateRegistration(FIELD_PASSWORD, presenter != null ? presenter.getDialogHelper().getQuery() : null);
        updateRegistration(FIELD_PASSWORD_ERROR, presenter != null ? presenter.getDialogHelper().getText() : null);
        updateRegistration(FIELD_VISIBLE, presenter != null ? presenter.getVisible() : null);
        // With no presenter, the views keep what they last showed; nothing is cleared.
        if (presenter == null) {
            return;
        }
        // Title and info are not observed and change only with a rebind caused by something else.
        titleText.setText(presenter.getTitleText());
        infoText.setText(presenter.getInfoText());
        String phoneNumber = presenter.getPhoneNumberField().get();
        String query = presenter.getViewState().getQuery().get();
        // A non-empty query wins over the phone number. With an empty query and phone number 555,
        // the field gets 555, its watcher writes 555 into the query, and the next rebind finds
        // them equal. If both are null, the field keeps its text.
        setIfChanged(phoneNumberField, !TextUtils.isEmpty(query) ? query : phoneNumber);
        String queryError = presenter.getViewState().getTextField().get();
        // An empty error clears the field's error instead of setting a blank one.
        phoneNumberField.setError(TextUtils.isEmpty(queryError) ? null : queryError);
        setIfChanged(passwordField, presenter.getDialogHelper().getQuery().get());
        String passwordError = presenter.getDialogHelper().getText().get();
        passwordField.setError(TextUtils.isEmpty(passwordError) ? null : passwordError);
        // Sign-up is shown only while the visible flag is true.
        signUpButton.setVisibility(presenter.getVisible().get() ? View.VISIBLE : View.GONE);
        showText(authError, presenter.getAuthError().get());
        showText(recoveryError, presenter.getRecoveryError().get());
        // Shown when either social mode is VISIBLE. These two values are not registered, so they
        // are read only on a rebind.
        socialLoginButton.setVisibility(presenter.getSingleSocial() == View.VISIBLE || presenter.getMultipleSocial() == View.VISIBLE ? View.VISIBLE : View.GONE);
        loading.setVisibility(presenter.getLoading().get() ? View.VISIBLE : View.GONE);
    }

    /**
     * Null or empty text hides the view as well as clearing it.
     */
    private static void showText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
