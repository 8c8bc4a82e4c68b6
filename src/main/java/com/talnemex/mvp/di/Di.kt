package com.talnemex.mvp.di

import toothpick.config.Module

/**
 * Builds objects through Toothpick in a short-lived scope of their own (see [ScopeInjector]).
 */
object Di {
    fun <T> createInViewScope(clazz: Class<T>, vararg modules: Module): T =
        ScopeInjector.getInstance(clazz, *modules)
}
