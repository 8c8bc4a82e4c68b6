/*
 * Base fragment that inflates a data-binding layout by id. It stores the binding and a scope tied
 * to the view lifecycle, then passes the root view to onViewBound for subclass setup.
 */
package com.talnemex.mvvm.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.coroutineScope

abstract class BaseBindingFragment<T : ViewDataBinding>(private val layoutId: Int) : Fragment() {
    protected lateinit var binding: T
    protected lateinit var lifecycleScope: LifecycleCoroutineScope

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If inflation yields null, no view is returned, binding stays unset and onViewBound is
        // skipped.
        binding = DataBindingUtil.inflate<T>(inflater, layoutId, container, false) ?: return null
        // This scope follows the view lifecycle, so its coroutines are cancelled when the view is
        // destroyed.
        lifecycleScope = viewLifecycleOwner.lifecycle.coroutineScope
        onViewBound(binding.root, savedInstanceState)
        return binding.root
    }

    protected open fun onViewBound(rootView: View, savedInstanceState: Bundle?) {}
}
