/*
 * Holds one observable string for the layout to bind; showText replaces it, and it stays null
 * until the first call.
 */
package com.talnemex.v3.view;

import androidx.databinding.ObservableField;

import com.talnemex.v3.contract.TextStateContract;

public class TextStatePresenter extends ObservableMvpView implements TextStateContract {
    private final ObservableField<String> text = new ObservableField<>();

    public TextStatePresenter(ViewContext viewContext) {
        super(viewContext);
    }

    @Override
    public void showText(String value) {
        text.set(value);
    }

    public ObservableField<String> getText() {
        return text;
    }
}
