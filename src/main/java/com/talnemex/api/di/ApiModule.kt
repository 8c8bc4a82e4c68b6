/*
 * Declares a Toothpick module that supplies the pages and cards Retrofit services plus four
 * singleton bindings. Both services are built the same way, using the base URL from
 * SettingsHolder, the authenticated OkHttp client and a Gson converter on the shared
 * ApiUtils.GSON, but each one gets its own Retrofit instance.
 */
package com.talnemex.api.di

import app.settings.SettingsHolder
import com.talnemex.api.ApiClientFactory
import com.talnemex.api.util.ApiUtils
import com.talnemex.v3.blocks.CardBlocks
import com.talnemex.v3.card.CardsApi
import com.talnemex.v3.card.CardsRepository
import com.talnemex.v3.interactors.movies.MovieDetailsInteractor
import com.talnemex.v3.pages.PagesApi
import com.talnemex.v3.pages.PagesRepository
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toothpick.ktp.binding.bind
import toothpick.ktp.binding.module
import toothpick.ktp.binding.toInstance

fun apiModule() = module {
    bind<PagesApi>().toInstance {
        Retrofit.Builder()
            .baseUrl(SettingsHolder.getInstance().value)
            .client(ApiClientFactory.getAuthenticatedClient())
            .addConverterFactory(GsonConverterFactory.create(ApiUtils.GSON))
            .build()
            .create(PagesApi::class.java)
    }

    // Repeats the PagesApi setup, so any change to the base URL, client or converter has to be
    // made in both blocks to keep the two services consistent.
    bind<CardsApi>().toInstance {
        Retrofit.Builder()
            .baseUrl(SettingsHolder.getInstance().value)
            .client(ApiClientFactory.getAuthenticatedClient())
            .addConverterFactory(GsonConverterFactory.create(ApiUtils.GSON))
            .build()
            .create(CardsApi::class.java)
    }

    // singleton() binds each class to itself, so the scope creates one instance and hands that
    // same instance to every injection point.
    bind<PagesRepository>().singleton()
    bind<CardsRepository>().singleton()
    bind<MovieDetailsInteractor>().singleton()
    bind<CardBlocks>().singleton()
}
