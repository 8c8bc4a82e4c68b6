package com.talnemex.mvp.di

import com.talnemex.mvp.di.scope.MvpScope
import toothpick.Toothpick
import toothpick.config.Module

object ScopeInjector {
    /** The app's scope; each object's own scope opens under it and sees its bindings. */
    const val APP_SCOPE = "app"

    fun <T> getInstance(clazz: Class<T>, vararg customModules: Module): T {
        // A fresh Any() never equals another key, so each call gets its own scope name.
        val randomName = Any()

        val scope = Toothpick.openScopes(APP_SCOPE, randomName)

        scope
                .supportScopeAnnotation(MvpScope::class.java)

        if (customModules.isNotEmpty()) {
            scope.installModules(*customModules)
        }

        val instance = scope
                .getInstance(clazz)
        Toothpick.closeScope(randomName)
        return instance
    }
}
