/*
 * Builds a Toothpick module that binds Application, Context and Resources to fixed instances taken
 * from TvApplication.instance when the module is built.
 */
package com.talnemex.di

import android.app.Application
import android.content.Context
import android.content.res.Resources
import com.talnemex.app.TvApplication
import toothpick.config.Module
import toothpick.ktp.binding.bind
import toothpick.ktp.binding.module

fun appModule(): Module = module {
    bind<Application>().toInstance(TvApplication.instance)
    bind<Context>().toInstance(TvApplication.instance.applicationContext)
    bind<Resources>().toInstance(TvApplication.instance.resources)
}
