/*
 * Holds an observable index and a ready flag that change together. setIndex stores the index and
 * clears ready, while reset returns the index to 0 and sets ready. Initially the index is 0 and
 * ready is true, the same state reset gives.
 */
package com.talnemex.v3.view;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;

import com.talnemex.v3.contract.IndexStateContract;

public class IndexStatePresenter extends ObservableMvpView implements IndexStateContract {
    private final ObservableInt index = new ObservableInt();
    private final ObservableBoolean ready = new ObservableBoolean(true);

    public IndexStatePresenter(ViewContext viewContext) {
        super(viewContext);
    }

    @Override
    public void setIndex(int index) {
        this.index.set(index);
        ready.set(false);
    }

    public ObservableInt getIndex() {
        return index;
    }

    @Override
    public void reset() {
        index.set(0);
        ready.set(true);
    }
}
