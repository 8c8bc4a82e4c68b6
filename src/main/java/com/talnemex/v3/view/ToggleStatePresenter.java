/*
 * Holds one enabled flag for the layout to bind, true from the start. enable and disable set it
 * directly, and the connectivity callbacks map onto them: showNoInternet disables and
 * hideNoInternet enables.
 */
package com.talnemex.v3.view;

import androidx.databinding.ObservableBoolean;

import com.talnemex.v3.contract.NoInternetContract;

public class ToggleStatePresenter extends ObservableMvpView implements NoInternetContract {

    private final ObservableBoolean enabled = new ObservableBoolean(true);

    public ToggleStatePresenter(ViewContext viewContext) {
        super(viewContext);
    }

    @Override
    public void enable() {
        this.enabled.set(true);
    }

    public ObservableBoolean getEnabled() {
        return enabled;
    }

    @Override
    public void disable() {
        this.enabled.set(false);
    }

    /** Offline: the section is disabled until the connection is back. */
    @Override
    public void showNoInternet() {
        disable();
    }

    @Override
    public void hideNoInternet() {
        // Coming back online simply re-enables; any earlier disable call is not remembered.
        enable();
    }
}
