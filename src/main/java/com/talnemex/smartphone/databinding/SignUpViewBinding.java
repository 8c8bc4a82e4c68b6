package com.talnemex.smartphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.talnemex.smartphone.R;
import com.talnemex.utils.SmartphoneConstants;
import com.talnemex.v3.view.AuthPresenter;

/**
 * Binding of the sign_up_view layout, written by hand as the data-binding compiler would: the layout
 * holds only its toolbar, so the presenter variable is kept and nothing else is bound.
 */
public class SignUpViewBinding extends ViewDataBinding {
    public final Toolbar toolbar;

    private AuthPresenter mPresenter;
    private long mDirtyFlags = -1;

    public SignUpViewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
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
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(SmartphoneConstants.presenter);
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x3L;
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
        if (variableId == SmartphoneConstants.presenter) {
            setPresenter((AuthPresenter) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
