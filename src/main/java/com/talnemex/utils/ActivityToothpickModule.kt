/*
 * Builds a Toothpick module that exposes one FragmentActivity under several types: Context,
 * Activity and LifecycleOwner all resolve to the activity itself, Resources and FragmentManager to
 * objects taken from it, and Router and LayoutProvider to new wrappers around it. The module is
 * plain configuration, so the caller must install it into a scope before anything there can be
 * injected.
 */
package com.talnemex.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import com.talnemex.mvp.activity.ActivityLayoutProvider
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.navigation.RouterImpl
import toothpick.config.Module

/**
 * Creates a module that binds [Context], [Resources], [Activity], [LifecycleOwner],
 * [FragmentManager], [Router] and [LayoutProvider] to instances of this activity.
 */
fun FragmentActivity.createActivityModule(): Module = Module().apply {
    val activity = this@createActivityModule
    // The cast chooses the String overload of withName, so each binding here is registered without
    // a name.
    bind(Context::class.java).withName(null as String?).toInstance(activity)
    val resources: Resources = activity.resources
    bind(Resources::class.java).withName(null as String?).toInstance(resources)
    bind(Activity::class.java).withName(null as String?).toInstance(activity)
    bind(LifecycleOwner::class.java).withName(null as String?).toInstance(activity)
    bind(FragmentManager::class.java).withName(null as String?).toInstance(activity.supportFragmentManager)
    // The router and layout provider are built once, when the module is built, so every injection
    // through this module gets those same two objects.
    val router = RouterImpl(activity)
    bind(Router::class.java).withName(null as String?).toInstance(router)
    val layoutProvider = ActivityLayoutProvider(activity)
    bind(LayoutProvider::class.java).withName(null as String?).toInstance(layoutProvider)
}

object ActivityToothpickModule {
    /**
     * Delegates to the extension function, so both call forms return an equivalent module.
     */
    fun createActivityModule(activity: FragmentActivity): Module = activity.createActivityModule()
}
