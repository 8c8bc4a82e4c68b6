/*
 * Backs a search input through data binding. query holds what the user types, and each change to
 * it is forwarded to the presenter. text is display text set by the presenter, with clearVisible
 * tracking whether it is non-empty, and loading follows showLoading and hideLoading. Focus changes
 * are forwarded to the presenter as well.
 */
package com.talnemex.v3.view;

import android.text.TextUtils;

import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import com.talnemex.v3.contract.SearchInputPresenterContract;
import com.talnemex.v3.contract.SearchInputViewContract;

public class SearchInputPresenter extends ObservableMvpView<SearchInputPresenterContract> implements SearchInputViewContract {
    private ObservableField<String> query = new ObservableField<>();
    private ObservableField<String> text = new ObservableField<>();
    private ObservableBoolean clearVisible = new ObservableBoolean();
    private ObservableBoolean loading = new ObservableBoolean();

    public SearchInputPresenter(ViewContext viewContext) {
        super(viewContext);
        // Forwards every change of the query to the presenter
        query.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // Changes made before a presenter is attached are dropped, not queued.
                if (getPresenter() != null) {
                    getPresenter().onQueryChanged(query.get());
                }
            }
        });
    }

    @Override
    public void setText(String text) {
        this.text.set(text);
        // For example, null or "" hides the clear control, while "abc" shows it.
        clearVisible.set(!TextUtils.isEmpty(text));
    }

    @Override
    public void showLoading() {
        loading.set(true);
    }

    @Override
    public void setTextFromResource(int id) {
        // Going through setText keeps clearVisible in step for text taken from resources too.
        setText(getString(id));
    }

    @Override
    public void hideLoading() {
        loading.set(false);
    }

    public ObservableField<String> getText() {
        return text;
    }

    public ObservableField<String> getQuery() {
        return query;
    }

    public ObservableBoolean getClearVisible() {
        return clearVisible;
    }

    public void onFocusChange(Boolean hasFocus) {
        if (getPresenter() != null) getPresenter().onFocusChanged(hasFocus);
    }

    @Override
    public void setQuery(String query) {
        this.query.set(query);
    }
}
