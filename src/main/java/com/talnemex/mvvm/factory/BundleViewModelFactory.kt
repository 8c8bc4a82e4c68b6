/*
 * Builds a view model of dataClass, passing args (which may be null) to a constructor taking a
 * Bundle, or else using the no-argument constructor, and casts the result to T.
 */
package com.talnemex.mvvm.factory

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.InvocationTargetException

/**
 * Factory for creating view model instances with params bundle.
 * Bundle is transferred into corresponding model constructor
 */
class BundleViewModelFactory<V: ViewModel>(private val args: Bundle?, private val dataClass: Class<V>): ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val viewModel = try {
            dataClass.getDeclaredConstructor(Bundle::class.java).newInstance(args)
        } catch (exception: Exception) {
            // An exception thrown inside the Bundle constructor is rethrown unwrapped; any other
            // failure, such as no such constructor, falls back to the no-argument constructor.
            when(exception) {
                is InvocationTargetException -> throw exception.targetException
            }
            dataClass.newInstance()
        }
        return (viewModel) as T
    }
}
