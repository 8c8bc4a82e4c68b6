/*
 * Backs the sign-up screen through data binding: it holds observable flags and text for the layout
 * and passes user actions on to the presenter from getPresenter(), doing nothing while no
 * presenter is attached. The presenter drives it through the contract methods. showProgress and
 * hideProgress toggle waiting, showMessage fills the message and sets ready, and showState applies
 * the auth type, the register and recover flags and any error details, then clears ready. It owns
 * an input-field view model and a search-input view model built on the same view context, and
 * applyAuthType keeps the input field's type and label in step with the auth type. Dialogs are
 * built on the current activity.
 */
package com.talnemex.v3.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import com.talnemex.smartphone.StringIds;
import com.talnemex.utils.AuthConfigManager;
import com.talnemex.utils.ConfirmDialogs;
import com.talnemex.utils.DebugLog;
import com.talnemex.utils.SpannedFactory;
import com.talnemex.utils.UserAvailabilityHelper;
import com.talnemex.utils.ValueSubscriber;
import com.talnemex.v3.contract.SignUpContract;
import com.talnemex.v3.contract.SignUpPresenterContract;
import com.talnemex.v3.items.AuthConfigItem;
import com.talnemex.v3.items.UserAvailabilityItem;
import com.talnemex.v3.navigation.Router;
import com.talnemex.v3.utils.SmartLock;

public class AuthPresenter extends ObservableMvpView<SignUpPresenterContract> implements SignUpContract {
    /**
     * Set true by showMessage and back to false by showState, so whichever of the two ran last
     * decides its value.
     */
    private final ObservableBoolean ready = new ObservableBoolean();
    /**
     * True between showProgress and hideProgress; retryAfterWait forwards a retry only while it is
     * true.
     */
    private final ObservableBoolean waiting = new ObservableBoolean();
    private final ObservableField<Spanned> message = new ObservableField<>();
    /**
     * Filled from showState's error text only when that text is non-empty, so an empty error keeps
     * whatever details were shown before.
     */
    private final ObservableField<Spanned> details = new ObservableField<>();
    /**
     * Holds the last value passed to applyAuthType.
     */
    private final ObservableField<AuthConfigItem.AuthType> authType = new ObservableField<>();

    private final InputFieldViewModel socialPresenter;
    private final SearchInputPresenter searchPresenter;
    /**
     * Written by showState and also by enableContinue and disableContinue, so the most recent of
     * these calls wins.
     */
    private final ObservableBoolean canRegister = new ObservableBoolean();
    private final ObservableBoolean canRecover = new ObservableBoolean();
    /**
     * Starts false and is stored only here; the presenter reads it back through
     * isNotificationsEnabled.
     */
    private boolean notificationsEnabled = false;

    private final Router navigator;

    public AuthPresenter(ViewContext viewContext, Router navigator) {
        super(viewContext);
        this.navigator = navigator;
        // Both child view models are created once and share this view context; their getters
        // return these same instances every time.
        socialPresenter = new InputFieldViewModel(viewContext);
        searchPresenter = new SearchInputPresenter(viewContext);
    }

    @Override
    public void hideProgress() {
        waiting.set(false);
    }

    @Override
    public void showMessage(SpannedFactory messageBuilder) {
        // A message from the auth config takes precedence over the built-in one
        final String text = AuthConfigManager.INSTANCE.getAuthConfig().getMessage();
        // A non-empty config message such as "<b>Welcome</b>" is parsed as HTML; an empty one
        // falls back to the builder's text, created with the current activity.
        final Spanned html = !text.isEmpty() ? Html.fromHtml(text) : messageBuilder.create(getActivity());
        message.set(html);
        ready.set(true);
    }

    @Override
    public void showProgress() {
        waiting.set(true);
    }

    @Override
    public void showAvailabilityDialog(UserAvailabilityItem.Type type) {
        // The label for the given availability type becomes the dialog's only text.
        final String string = UserAvailabilityHelper.INSTANCE.getUsernameTypeLabel(type);
        new AlertDialog.Builder(getActivity())
                .setMessage(string)
                .setPositiveButton(StringIds.user_availability_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button reports confirmation and the neutral button reports
                        // a decline; closing the dialog any other way reports neither.
                        if (getPresenter() != null) getPresenter().onAvailabilityConfirmed();
                    }
                })
                .setNeutralButton(StringIds.user_availability_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getPresenter() != null) getPresenter().onAvailabilityDeclined();
                    }
                })
                .show();
    }

    @Override
    public void requestSmartLock(SmartLock.Resolvable resolvable) {
        // Resolution is handed to the resolvable together with the current activity.
        resolvable.resolve(getActivity());
    }

    @Override
    public void showErrorDialog() {
        final Activity activity = getActivity();
        // No dialog is shown when no activity is attached.
        if (activity != null) {
            new AlertDialog.Builder(activity)
                    .setMessage(StringIds.error_dialog_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    @Override
    public void showState(String error, AuthConfigItem.AuthType authType, boolean canRegister, boolean canRecover) {
        // The type is applied first, so the input field's type and label are updated together with
        // the flags.
        applyAuthType(authType);
        this.canRecover.set(canRecover);
        this.canRegister.set(canRegister);
        if (!error.isEmpty()) {
            details.set(Html.fromHtml(error));
        }

        ready.set(false);
    }

    @Override
    public void askConfirmation() {
        final Activity activity = getActivity();
        // The confirmation dialog has no title; the answer arrives later through the subscriber.
        ConfirmDialogs.confirm(activity, null, activity.getString(StringIds.confirmation_message))
                .subscribe(new ValueSubscriber<Boolean>() {
                    @Override
                    protected void onValue(final Boolean isConfirmed) {
                        // Only an explicit true confirms; false or a null value does nothing.
                        if (isConfirmed != null && isConfirmed && getPresenter() != null) {
                            getPresenter().onConfirmed();
                        }
                    }
                });
    }

    /** Continue (register) is offered only while the typed credentials pass the local checks. */
    @Override
    public void enableContinue() {
        // Writes the same flag that showState sets from its canRegister argument.
        canRegister.set(true);
    }

    @Override
    public void disableContinue() {
        canRegister.set(false);
    }

    public ObservableBoolean getCanRecover() {
        return canRecover;
    }

    public ObservableBoolean getCanRegister() {
        return canRegister;
    }

    @Override
    public Router getNavigator() {
        return navigator;
    }

    public Spanned getSubtitle() {
        // A new plain span is built from the resource string on every call and carries no styling.
        return new SpannableString(getResources().getString(StringIds.subtitle));
    }

    public ObservableField<Spanned> getMessage() {
        return message;
    }

    public ObservableField<Spanned> getDetails() {
        return details;
    }

    @Override
    public SearchInputPresenter getSearchPresenter() {
        return searchPresenter;
    }

    @Override
    public InputFieldViewModel getSocialPresenter() {
        return socialPresenter;
    }

    public ObservableBoolean getWaiting() {
        return waiting;
    }

    public ObservableBoolean getReady() {
        return ready;
    }

    /** Next: the typed credentials are checked, then the EULA is shown. */
    public void continueToEula() {
        // Like the other action methods, this is dropped silently while no presenter is attached.
        if (getPresenter() != null) getPresenter().continueToEula();
    }

    /** "I agree": the EULA is accepted and the account is created. */
    public void acceptEula() {
        if (getPresenter() != null) getPresenter().acceptEula();
    }

    public void continueWithoutAuth() {
        if (getPresenter() != null) getPresenter().onContinueWithoutAuth();
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        // Only the local flag changes; nothing is sent to the presenter here.
        DebugLog.d(this, "onEnableNotifications " + notificationsEnabled);
        this.notificationsEnabled = notificationsEnabled;
    }

    @Override
    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void retryAfterWait() {
        if (waiting.get() && getPresenter() != null) getPresenter().onRetry();
    }

    public void applyAuthType(AuthConfigItem.AuthType type) {
        authType.set(type);
        // The input field gets the type and then the label for it, so its input mode and text
        // always match the stored type.
        socialPresenter.setInputType(type);
        final String label = UserAvailabilityHelper.getAuthTypeLabel(type);
        socialPresenter.setText(label);
    }
}
