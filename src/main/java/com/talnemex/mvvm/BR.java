package com.talnemex.mvvm;

/**
 * Binding variable ids of this package's layouts, written by hand as the data-binding compiler
 * would generate them.
 */
public class BR {
    public static final int _all = 0;
    public static final int viewModel = 1;
}
