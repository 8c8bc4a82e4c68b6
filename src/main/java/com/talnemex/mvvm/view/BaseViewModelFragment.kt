/*
 * Adds a ViewModel of the given class to the binding fragment. The ViewModel is built by
 * BundleViewModelFactory from the fragment arguments and set as the layout's viewModel variable.
 */
package com.talnemex.mvvm.view

import android.os.Bundle
import android.view.View

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.talnemex.mvvm.factory.BundleViewModelFactory

abstract class BaseViewModelFragment<T : ViewDataBinding, V : ViewModel>(layoutId: Int, private val dataClass: Class<V>) : BaseBindingFragment<T>(layoutId) {
    protected lateinit var data: V

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onFragmentCreated(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // data is assigned here, after onCreateView, so it is not yet set when onViewBound runs.
        // The fragment-scoped provider reuses an existing instance across recreation.
        data = ViewModelProvider(this, BundleViewModelFactory(arguments, dataClass)).get(dataClass)
        // Lets LiveData in binding expressions update only while the view is alive.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setVariable(com.talnemex.mvvm.BR.viewModel, data)
    }

    protected open fun onFragmentCreated(savedInstanceState: Bundle?) {}
}
