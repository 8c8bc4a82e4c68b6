/*
 * Holds the toolbar, grid, loading indicator and offline label of a collection page by id. It
 * observes no fields and overrides neither bindViews nor setVariable. As a result, a rebind only
 * clears the dirty flags, and every setVariable call returns false.
 */
package com.talnemex.smartphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.talnemex.smartphone.R;

/**
 * Binding of the single_collection_page layout, written by hand as the data-binding compiler would:
 * the layout declares no variables, so it only holds its views by id.
 */
public class PageBinding extends HandWrittenBinding {
    public final Toolbar appToolbar;
    public final RecyclerView grid;
    public final ProgressBar loadingIndicator;
    public final TextView offlineLabel;

    public PageBinding(DataBindingComponent bindingComponent, View root) {
        // No observed fields, so no slots.
        super(bindingComponent, root, 0);
        appToolbar = root.findViewById(R.id.appToolbar);
        grid = root.findViewById(R.id.grid);
        loadingIndicator = root.findViewById(R.id.loadingIndicator);
        offlineLabel = root.findViewById(R.id.offlineLabel);
        setRootTag(root);
        // The rebind this schedules changes no view; it only clears the dirty flags.
        invalidateAll();
    }

    public static PageBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return bind(inflater.inflate(R.layout.single_collection_page, root, attachToRoot));
    }

    public static PageBinding bind(View view) {
        // Built with no DataBindingComponent.
        return new PageBinding(null, view);
    }
}
