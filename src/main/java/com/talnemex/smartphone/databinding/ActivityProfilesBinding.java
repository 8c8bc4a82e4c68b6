package com.talnemex.smartphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.talnemex.smartphone.R;
import com.talnemex.utils.SmartphoneConstants;
import com.talnemex.v3.view.ProfilesView;

/**
 * Binding of the activity_profiles layout, written by hand as the data-binding compiler would: the layout
 * holds only its toolbar, so the presenter variable is kept and nothing else is bound.
 */
public class ActivityProfilesBinding extends ViewDataBinding {
    public final Toolbar toolbar;

    private ProfilesView mPresenter;
    private long mDirtyFlags = -1;

    public ActivityProfilesBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        setRootTag(root);
        invalidateAll();
    }

    public static ActivityProfilesBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return bind(inflater.inflate(R.layout.activity_profiles, root, attachToRoot));
    }

    public static ActivityProfilesBinding bind(View view) {
        return new ActivityProfilesBinding(null, view);
    }

    public ProfilesView getPresenter() {
        return mPresenter;
    }

    public void setPresenter(ProfilesView presenter) {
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
            setPresenter((ProfilesView) variable);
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
