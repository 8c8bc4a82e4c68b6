package com.talnemex.mvp.di.scope

import javax.inject.Scope

/**
 * Scope annotation of the short-lived scopes ScopeInjector opens to build one instance.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class MvpScope
