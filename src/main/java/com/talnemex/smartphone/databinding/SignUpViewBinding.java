/*
 * Keeps the sign-up view in step with an AuthPresenter. bindViews re-registers nine observables on
 * slots 0 to 8. Once a presenter is set, it also copies the two field texts, the helper and error
 * texts, the message, the details and the ready, waiting and can-register flags into the views.
 * Login edits are written back into the social presenter's query, and password edits into the
 * search presenter's query. The ready flag switches the screen between the Next step and the EULA
 * step.
 */
package com.talnemex.smartphone.databinding;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;

import com.google.android.material.textfield.TextInputLayout;
import com.talnemex.smartphone.R;
import com.talnemex.utils.SmartphoneConstants;
import com.talnemex.v3.view.AuthPresenter;

/**
 * Binding of the sign_up_view layout, written by hand as the data-binding compiler would: the
 * presenter variable is the screen's AuthPresenter; the login and password fields are bound both
 * ways to its inputs' queries, their texts shown under them, the EULA message and details shown,
 * and Next continues to the EULA, which "I agree" accepts.
 */
public class SignUpViewBinding extends HandWrittenBinding {
    /**
     * Slot ids, also used as dirty-flag bits; there are nine, matching the count given to the
     * superclass.
     */
    private static final int FIELD_LOGIN = 0;
    private static final int FIELD_LOGIN_TEXT = 1;
    private static final int FIELD_PASSWORD = 2;
    private static final int FIELD_PASSWORD_TEXT = 3;
    private static final int FIELD_MESSAGE = 4;
    private static final int FIELD_DETAILS = 5;
    private static final int FIELD_READY = 6;
    private static final int FIELD_WAITING = 7;
    private static final int FIELD_CAN_REGISTER = 8;

    public final Toolbar toolbar;
    public final TextView message;
    public final TextInputLayout phoneOrEmail;
    public final EditText signUpLogin;
    public final TextInputLayout passwordLayout;
    public final EditText signUpPassword;
    public final TextView details;
    public final Button next;
    public final Button acceptEula;
    public final ProgressBar progress;

    private AuthPresenter mPresenter;

    public SignUpViewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 9);
        toolbar = root.findViewById(R.id.toolbar);
        message = root.findViewById(R.id.message);
        phoneOrEmail = root.findViewById(R.id.phone_or_email);
        signUpLogin = root.findViewById(R.id.signUpLogin);
        passwordLayout = root.findViewById(R.id.passwordLayout);
        signUpPassword = root.findViewById(R.id.signUpPassword);
        details = root.findViewById(R.id.details);
        next = root.findViewById(R.id.next);
        acceptEula = root.findViewById(R.id.acceptEula);
        progress = root.findViewById(R.id.progress);
        // Lets links inside the message text be clicked.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        // The inverse bindings of both fields: each edit is written back to the input's query.
        onEdited(signUpLogin, text -> writeBack(mPresenter != null ? mPresenter.getSocialPresenter().getQuery() : null, text));
        onEdited(signUpPassword, text -> writeBack(mPresenter != null ? mPresenter.getSearchPresenter().getQuery() : null, text));
        next.setOnClickListener(v -> {
            // The presenter is read at click time, so clicks before setPresenter do nothing.
            if (mPresenter != null) mPresenter.continueToEula();
        });
        acceptEula.setOnClickListener(v -> {
            if (mPresenter != null) mPresenter.acceptEula();
        });
        setRootTag(root);
        invalidateAll();
    }

    public static SignUpViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return bind(inflater.inflate(R.layout.sign_up_view, root, attachToRoot));
    }

    public static SignUpViewBinding bind(View view) {
        return new SignUpViewBinding(null, view);
    }

    public AuthPresenter getPresenter() {
        return mPresenter;
    }

    public void setPresenter(AuthPresenter presenter) {
        mPresenter = presenter;
        variableChanged(SmartphoneConstants.presenter);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == SmartphoneConstants.presenter) {
            setPresenter((AuthPresenter) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void bindViews() {
        AuthPresenter presenter = mPresenter;
        // These are registered before the null check, so clearing the presenter unregisters the
        // old observables.
        updateRegistration(FIELD_LOGIN, presenter != null ? presenter.getSocialPresenter().getQuery() : null);
        updateRegistration(FIELD_LOGIN_TEXT, presenter != null ? presenter.getSocialPresenter().getTextField() : null);
        updateRegistration(FIELD_PASSWORD, presenter != null ? presenter.getSearchPresenter().getQuery() : null);
        updateRegistration(FIELD_PASSWORD_TEXT, presenter != null ? presenter.getSearchPresenter().getText() : null);
        updateRegistration(FIELD_MESSAGE, presenter != null ? presenter.getMessage() : null);
        updateRegistration(FIELD_DETAILS, presenter != null ? presenter.getDetails() : null);
        updateRegistration(FIELD_READY, presenter != null ? presenter.getReady() : null);
        updateRegistration(FIELD_WAITING, presenter != null ? presenter.getWaiting() : null);
        updateRegistration(FIELD_CAN_REGISTER, presenter != null ? presenter.getCanRegister() : null);
        // With no presenter, the views keep their last state.
        if (presenter == null) {
            return;
        }
        // Null queries leave the fields as they are. Equal text is not set again, so the cursor
        // stays put while typing.
        setIfChanged(signUpLogin, presenter.getSocialPresenter().getQuery().get());
        setIfChanged(signUpPassword, presenter.getSearchPresenter().getQuery().get());
        // The login input's text field is shown as helper text, not as an error.
        phoneOrEmail.setHelperText(presenter.getSocialPresenter().getTextField().get());
        String passwordError = presenter.getSearchPresenter().getText().get();
        // An empty password text clears the error rather than showing a blank one.
        passwordLayout.setError(TextUtils.isEmpty(passwordError) ? null : passwordError);
        boolean ready = presenter.getReady().get();
        message.setText(presenter.getMessage().get());
        message.setVisibility(ready ? View.VISIBLE : View.GONE);
        details.setText(presenter.getDetails().get());
        next.setVisibility(ready ? View.GONE : View.VISIBLE);
        // Next is enabled only by canRegister, whatever the text fields hold.
        next.setEnabled(presenter.getCanRegister().get());
        acceptEula.setVisibility(ready ? View.VISIBLE : View.GONE);
        progress.setVisibility(presenter.getWaiting().get() ? View.VISIBLE : View.GONE);
    }

    /**
     * Writes an edit into a query unless there is no query or it already holds equal text. The
     * check matters because ObservableField.set compares by reference and would notify for an
     * equal string.
     */
    private static void writeBack(ObservableField<String> query, String text) {
        if (query != null && !TextUtils.equals(text, query.get())) {
            query.set(text);
        }
    }
}
