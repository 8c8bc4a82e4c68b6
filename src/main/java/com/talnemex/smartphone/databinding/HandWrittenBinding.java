package com.talnemex.smartphone.databinding;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.function.Consumer;

/**
 * What the hand-written bindings share, as the data-binding compiler's output would have it: the
 * dirty flags that a new variable or a change of an observed field sets, the rebind that shows the
 * values again ({@link #bindViews()}), and the inverse binding of a text field.
 */
public abstract class HandWrittenBinding extends ViewDataBinding {
    private long mDirtyFlags = -1;

    protected HandWrittenBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    /** A variable got a new value: rebind. */
    protected void variableChanged(int propertyId) {
        synchronized (this) {
            mDirtyFlags = -1;
        }
        notifyPropertyChanged(propertyId);
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = -1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            mDirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        bindViews();
    }

    /** Shows the variables' current values in the views. */
    protected void bindViews() {
    }

    /** The inverse binding of a field: each edit is handed to {@code write}. */
    protected static void onEdited(EditText field, Consumer<String> write) {
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                write.accept(s.toString());
            }
        });
    }

    /** Set only when it differs, so writing an edit back does not move the cursor. */
    protected static void setIfChanged(EditText field, String text) {
        if (text != null && !TextUtils.equals(text, field.getText())) {
            field.setText(text);
        }
    }
}
