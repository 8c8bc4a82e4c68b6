/*
 * Picks the binding class for a layout resource id and builds it around the inflated root view.
 * Unknown layout ids and every multi-root request give null, and no other mapper is chained in.
 * Only one layout tag resolves back to an id.
 */
package com.talnemex.smartphone.databinding;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.talnemex.smartphone.R;

import java.util.Collections;
import java.util.List;

/**
 * Written by hand where the data-binding compiler would generate it: maps the app's binding
 * layouts to their bindings. androidx.databinding.DataBinderMapperImpl
 * adds it to DataBindingUtil's mappers.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Ids are checked one at a time; for example R.layout.sign_up_view falls through the first
        // two checks and builds a SignUpViewBinding.
        if (layoutId == R.layout.single_collection_page) {
            return new PageBinding(bindingComponent, view);
        }
        if (layoutId == R.layout.default_sign_in_view) {
            return new DefaultSignInViewBinding(bindingComponent, view);
        }
        if (layoutId == R.layout.sign_up_view) {
            return new SignUpViewBinding(bindingComponent, view);
        }
        if (layoutId == R.layout.activity_profiles) {
            return new ActivityProfilesBinding(bindingComponent, view);
        }
        if (layoutId == R.layout.activity_reset_password_login_v2) {
            return new ActivityResetPasswordLoginV2Binding(bindingComponent, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Any other tag, including those of the four other layouts, gives 0.
        return "layout/single_collection_page_0".equals(tag) ? R.layout.single_collection_page : 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // No binding id has a name here, so every lookup gives null.
        return null;
    }
}
