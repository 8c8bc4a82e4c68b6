/*
 * Works out which account menu options to show, and updates them whenever the auth state changes.
 * When signed in, it combines four sources: a cached subscriptions flag, whether any payment cards
 * exist, the current profile and the cached config. When signed out, it emits a fixed all-false
 * set of options. The subscriptions cache lives in the companion, so every instance shares it, and
 * it is cleared on each user change.
 */
package com.talnemex.v3.interactors.subscriptions

import com.talnemex.smartphone.BoolIds
import com.talnemex.api.ApiSubscriptions
import com.talnemex.app.TvApplication
import com.talnemex.cache.ProfileCache
import com.talnemex.kotlin.extensions.rx.subscribeWithErrorLogged
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.utils.ConfigLoader
import com.talnemex.utils.RxSingleCache
import com.talnemex.v3.contract.AccountOptions
import com.talnemex.v3.entities.PaymentCardsManager
import com.talnemex.v3.entities.utils.AuthStatus
import com.talnemex.v3.items.ConfigItem
import com.talnemex.v3.items.ProfileItem
import rx.Observable

class AccountStatusesInteractor : ObservableUseCase<AccountOptions, RxUseCases> {
    companion object {
        /**
         * An error result is not kept in the cache, so the next getOrCreateSingle retries the
         * request.
         */
        private val subscriptionsCache = RxSingleCache(
                resetAfterError = true,
                create = { ApiSubscriptions().hasProducts().map { it } }
        ).apply {
            // This subscription lives as long as the class is loaded and is never disposed, so a
            // user switch always forces a new subscriptions request.
            AuthStatus
                    .observeUserChanges()
                    .subscribeWithErrorLogged { resetCache() }
        }
    }

    override fun interact(params: RxUseCases): Observable<AccountOptions> = AuthStatus
            .observeAuthorized()
            .switchMap { isAuthorized -> observeAccountOptions(isAuthorized) }

    private fun observeAccountOptions(authorized: Boolean): Observable<AccountOptions> {
        return if (authorized) {
            // combineLatest emits nothing until all four sources have emitted at least once, so a
            // slow config or profile delays the whole menu.
            Observable.combineLatest(
                    subscriptionsCache.getOrCreateSingle().toObservable(),
                    observeHasMyCards(),
                    ProfileCache.getCurrentProfile().toObservable(),
                    ConfigLoader.loadConfigCached(),
                    ::buildAccountOptions
            )
        } else {
            Observable.just(
                    AccountOptions(
                            authorized = false,
                            subscriptionsAvailable = false,
                            purchasesAvailable = false,
                            myCardsAvailable = false,
                            manageAccountAvailable = false,
                            securityAvailable = false,
                            changePasswordAvailable = false,
                            promocodeAvailable = false,
                            signOutAvailable = false
                    ))
        }
    }

    private fun observeHasMyCards(): Observable<Boolean> {
        return PaymentCardsManager
                .observeCards()
                .map { it.isNotEmpty() }
                .onErrorReturn { false }
    }

    private fun buildAccountOptions(subscriptionsAvailable: Boolean,
                                    myCardsAvailable: Boolean,
                                    profile: ProfileItem?,
                                    config: ConfigItem): AccountOptions {
        // Personal options are hidden both when no profile is loaded and when the profile is
        // restricted as a kid.
        val showPersonalData = profile?.isRestrictedAsKid()?.not() ?: false

        val showSubscriptions = subscriptionsAvailable && showPersonalData
        // Purchases depend only on the config, so a kid profile can still see purchasesAvailable =
        // true while every other option is false.
        val showBuyContent = config.isPurchasesEnabled
        val showMyCards = myCardsAvailable && showPersonalData

        // This is true only when the app resource flag is set and personal data may be shown.
        val showManageAccount = true.takeIf {
            TvApplication.instance.resources.getBoolean(BoolIds.enable_account_management)
        } == true && showPersonalData

        return AccountOptions(
                authorized = true,
                subscriptionsAvailable = showSubscriptions,
                purchasesAvailable = showBuyContent,
                myCardsAvailable = showMyCards,
                manageAccountAvailable = showManageAccount,
                securityAvailable = showPersonalData,
                changePasswordAvailable = showPersonalData,
                promocodeAvailable = showPersonalData,
                signOutAvailable = showPersonalData
        )
    }
}
