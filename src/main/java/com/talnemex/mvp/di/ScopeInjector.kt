package com.talnemex.mvp.di

import com.talnemex.mvp.di.scope.MvpScope
import i.j
import toothpick.config.Module

object ScopeInjector {
    fun <T> getInstance(clazz: Class<T>, vararg customModules: Module): T {
        // A fresh Any() never equals another key, so each call gets its own scope name.
        val randomName = Any()

        val scope = j.e(randomName)

        scope
                .c(MvpScope::class.java)

        if (customModules.isNotEmpty()) {
            scope.b(*customModules)
        }

        val instance = scope
                .a(clazz)
        j.a(randomName)
        return instance
    }
}
