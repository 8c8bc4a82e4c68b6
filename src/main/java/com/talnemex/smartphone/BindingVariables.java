package com.talnemex.smartphone;

/**
 * Binding variable ids of this app's layouts, written by hand as the data-binding compiler would
 * generate them (its BR class); viewModel is com.talnemex.mvvm.BR.viewModel, so these follow it.
 */
public final class BindingVariables {
    public static final int item = 2;
    public static final int presenter = 3;

    private BindingVariables() {
    }
}
