/*
 * Exposes one observable shown flag for the layout to bind; it starts false, show sets it true and
 * hide sets it false.
 */
package com.talnemex.v3.view;

import androidx.databinding.ObservableBoolean;

import com.talnemex.v3.contract.FlagStateContract;

public class FlagPresenter extends ObservableMvpView implements FlagStateContract {
    private final ObservableBoolean shown = new ObservableBoolean();

    public FlagPresenter(ViewContext viewContext) {
        super(viewContext);
    }

    @Override
    public void show() {
        shown.set(true);
    }

    public ObservableBoolean getShown() {
        return shown;
    }

    @Override
    public void hide() {
        shown.set(false);
    }
}
