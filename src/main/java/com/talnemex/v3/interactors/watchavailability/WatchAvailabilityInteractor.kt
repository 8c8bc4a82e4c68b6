/*
 * Works out, as a stream of WatchAvailabilityState values, what the viewer may do with one piece
 * of playable content. execute starts the stream with a remembered state or Loading, then
 * observeAccessibility runs the checks in a fixed order: EULA acceptance, supported platform, live
 * blackout for channels, and a server access check that runs again on each subscription change.
 * Allowed content goes through the adult and PIN checks and then to a playback state with watch
 * progress and purchase info. Denied content gets purchase options built from ten combined
 * sources. The instance keeps lastState and lastContentIdWithVerifiedPin between calls, so one
 * instance shares them across every content it is asked about.
 */
package com.talnemex.v3.interactors.watchavailability

import com.talnemex.api.Api
import com.talnemex.api.ApiSubscriptions
import com.talnemex.api.Ntp
import com.talnemex.api.AccessTokenStore
import com.talnemex.app.TvApplication
import com.talnemex.cache.BlackoutsCache
import com.talnemex.cache.ProfileCache
import com.talnemex.features.purchases.BestPricesInteractor
import com.talnemex.features.purchases.AccessState
import com.talnemex.features.purchases.PurchaseStatusInteractor
import com.talnemex.features.purchases.RentPlansInteractor
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.utils.AuthConfigManager
import com.talnemex.utils.EulaAcceptedSetting
import com.talnemex.utils.Log
import com.talnemex.utils.SentenceWithLinksFactory
import com.talnemex.v3.entities.WatchProgressCache
import com.talnemex.v3.entities.PinCodeManager
import com.talnemex.v3.entities.payments.PaymentStatusManager
import com.talnemex.v3.entities.payments.ProductIdentity
import com.talnemex.v3.entities.payments.SubscriptionsManager
import com.talnemex.v3.entities.utils.AuthStatus
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.PlayableContentInfo
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.PurchaseOptions
import com.talnemex.v3.items.SimplePrice
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.v3.items.PurchaseMessage
import com.talnemex.v3.items.WithTimestamp
import rx.Observable
import rx.Single
import rx.functions.FuncN
import rx.schedulers.Schedulers
import java.util.HashMap

/**
 * Open use case that maps a PlayableContentInfo to a stream that changes as the EULA setting,
 * profile, PIN, subscription and payment sources emit.
 */
open class WatchAvailabilityInteractor : ObservableUseCase<WatchAvailabilityState, PlayableContentInfo> {
    
    /**
     * Content and state stored by execute. When present, its state is the first value of the next
     * execute call; otherwise that first value is Loading.
     */
    private var lastState: ContentWithAvailability? = null
    private val purchaseManager: PurchaseStatusInteractor = PurchaseStatusInteractor
    /**
     * Id of the adult content that last saw the PIN requirement switch off. A later PIN-required
     * emission for the same id does not ask for the PIN again.
     */
    private var lastContentIdWithVerifiedPin: String? = null

    /**
     * startWith comes before doOnNext, so the start value is also passed to isLastStateRequired
     * and may replace lastState. That check reads the entry already stored, not the new state.
     * distinctUntilChanged then drops consecutive states that are equal.
     */
    override fun execute(params: PlayableContentInfo): Observable<WatchAvailabilityState> {
        return observeAccessibility(params)
            .startWith(lastState?.availabilityState ?: WatchAvailabilityState.Loading)
            .doOnNext { state ->
                lastState = if (isLastStateRequired(params)) ContentWithAvailability(params, state) else null
            }
            .distinctUntilChanged()
    }

    /**
     * Returns true only when the stored entry is for an equal PlayableContentInfo and holds one of
     * five state types. States that wait on the user (purchase, auth, adult check, EULA, unpaid
     * subscription) and any other type give false, so they are not kept.
     */
    private fun isLastStateRequired(info: PlayableContentInfo): Boolean {
        if (lastState?.contentInfo == info) {
            return when (lastState?.availabilityState) {
                is WatchAvailabilityState.Loading,
                is WatchAvailabilityState.Unavailable,
                is WatchAvailabilityState.RestrictedForPlatform,
                is WatchAvailabilityState.ActivePlaybackState,
                is WatchAvailabilityState.BlockedByAgeRestriction -> true
                is WatchAvailabilityState.WithPurchases.PurchaseRequired,
                is WatchAvailabilityState.WithPurchases.AuthRequired,
                is WatchAvailabilityState.AdultCheckRequired,
                is WatchAvailabilityState.EulaAcceptanceRequired,
                is WatchAvailabilityState.UnpaidSubscription -> false
                else -> false
            }
        }
        // No stored entry, or one for other content, gives false.
        return false
    }

    /**
     * Each change timestamp from SubscriptionsManager starts a new isContentAllowed request, and
     * switchMap drops any request still running. The distinctUntilChanged after it stops a
     * repeated identical answer from rebuilding the age or purchase stream below.
     */
    private fun observeAvailability(info: PlayableContentInfo): Observable<WatchAvailabilityState> {
        Log.d(this, "observeAccessibility called")
        return SubscriptionsManager.observeChangeTimestamps()
            .observeOn(Schedulers.computation())
            .switchMap {
                Log.d(this@WatchAvailabilityInteractor, "checkIsAccessAllowed caused by subscriptions change")
                // A failed access request counts as allowed, so errors lead to the age-restriction
                // path rather than to purchase options.
                Api().isContentAllowed(info.content)
                    .onErrorReturn { true }
                    .toObservable()
            }
            .distinctUntilChanged()
            .switchMap { isAccessAllowed ->
                if (isAccessAllowed) {
                    observeAgeRestrictions(info)
                } else {
                    observeSubscriptionsAndAuthRequirements(info)
                }
            }
    }

    /**
     * Only adult content needs the profile's adult flag. Other content goes straight to the ready
     * state.
     */
    private fun observeAgeRestrictions(info: PlayableContentInfo): Observable<WatchAvailabilityState> {
        return if (info.isAdult) {
            observeAdultCheck(info)
        } else {
            observeReadyState(info)
        }
    }

    /**
     * The profile flag has three states. true leads to the ready state. false blocks the content.
     * null means the user has not been asked yet, so an adult check is required. Both non-true
     * results carry ProfileCache.adultMinAge. switchMap swaps the inner stream whenever the flag
     * changes.
     */
    private fun observeAdultCheck(info: PlayableContentInfo): Observable<WatchAvailabilityState> {
        return ProfileCache.observeAdult()
            .switchMap {
                when (it) {
                    true -> observeReadyState(info)
                    false -> Observable.just<WatchAvailabilityState>(
                        WatchAvailabilityState.BlockedByAgeRestriction(ProfileCache.adultMinAge)
                    )
                    null -> Observable.just<WatchAvailabilityState>(
                        WatchAvailabilityState.AdultCheckRequired(ProfileCache.adultMinAge)
                    )
                }
            }
    }

    /**
     * Only channels are checked for blackouts. now is read from NTP once, when this method runs,
     * and every blackout in the list is compared against that value. The test is strict on both
     * ends: with a blackout from 100 to 200, now = 150 matches, but now = 100 or 200 does not. The
     * first match becomes Unavailable with its message. With no match, the normal availability
     * check runs.
     */
    private fun observeBlackoutsOrAccessibility(info: PlayableContentInfo): Observable<WatchAvailabilityState> {
        return if (info.content.type == PlayableContent.Type.CHANNEL) {
            val now = Ntp.getInstance(TvApplication.instance).currentTime
            BlackoutsCache.getLiveBlackouts(info.content.id)
                .toObservable()
                .flatMap { blackouts ->
                    blackouts
                        .find { it.startAt < now && now < it.endAt }
                        ?.let {
                            Observable.just<WatchAvailabilityState>(
                                WatchAvailabilityState.Unavailable(
                                    message = it.message
                                )
                            )
                        }
                        ?: observeAvailability(info)
                }
        } else {
            observeAvailability(info)
        }
    }

    /**
     * First step of the chain. The EULA gate applies only when the content requires it and there
     * is no access token. Otherwise the chain goes straight to the platform check.
     */
    private fun observeAccessibility(info: PlayableContentInfo): Observable<WatchAvailabilityState> {
        return if (info.isEulaRequired && !AccessTokenStore.hasAccessToken()) {
            observeEulaAcceptance(info)
        } else {
            observePlatformRestrictions(info)
        }
    }

    /**
     * Reacts to every distinct value of the EULA setting. Accepting it mid-stream switches to the
     * platform check. While it is not accepted, the state carries a sentence built from each auth
     * config emission.
     */
    private fun observeEulaAcceptance(info: PlayableContentInfo): Observable<WatchAvailabilityState> {
        return EulaAcceptedSetting.observeDistinctValues()
            .switchMap { eulaAccepted ->
                if (eulaAccepted) {
                    observePlatformRestrictions(info)
                } else {
                    AuthConfigManager.configObservable
                        .map<WatchAvailabilityState> { config ->
                            WatchAvailabilityState.EulaAcceptanceRequired(
                                SentenceWithLinksFactory.getInstance().createEulaToWatchSentence(config)
                            )
                        }
                        .toObservable()
                }
            }
    }

    /**
     * The platform list must contain the exact string "android". Otherwise the state lists the
     * platforms the content does support.
     */
    private fun observePlatformRestrictions(info: PlayableContentInfo): Observable<WatchAvailabilityState> {
        return if (info.platforms.contains("android")) {
            observeBlackoutsOrAccessibility(info)
        } else {
            Observable.just(WatchAvailabilityState.RestrictedForPlatform(info.platforms))
        }
    }

    /**
     * combineLatest emits only after the PIN, progress and purchase sources have each emitted
     * once, and then again on any change. When there is no content to purchase, an empty map
     * stands in, so the lookup gives null and the message is Absent.
     */
    private fun observeReadyState(info: PlayableContentInfo): Observable<WatchAvailabilityState> {
        return Observable.combineLatest(
            observePinRequired(info),
            observeWatchProgress(info),
            info.contentToPurchase?.let { purchaseManager.observePurchaseStatuses(listOf(it)) }
                ?: Observable.just(emptyMap())
        ) { pinRequired, watchedPercents, purchaseStatuses ->
            val purchaseMessage = purchaseStatuses[info.contentToPurchase?.id]
                .let {
                    // Only Rented, RentActivated and Active produce a Present message. Any other
                    // access state, or a missing entry, gives Absent.
                    when (it) {
                        is AccessState.Rented,
                        is AccessState.RentActivated,
                        is AccessState.Active -> PurchaseMessage.Present(info.contentToPurchase, it)
                        else -> PurchaseMessage.Absent
                    }
                }

            WatchAvailabilityState.ActivePlaybackState(
                pinRequired,
                watchedPercents,
                purchaseMessage
            )
        }
    }

    /**
     * Non-adult content never needs a PIN. Example for adult content: content "a" receives false
     * and then true, which yields false and false because "a" was recorded. Content "b" then
     * receiving true yields true.
     */
    private fun observePinRequired(info: PlayableContentInfo): Observable<Boolean> {
        return if (info.isAdult) {
            PinCodeManager
                .observePinRequired()
                .map { pinRequired ->
                    if (pinRequired) {
                        info.content.id != lastContentIdWithVerifiedPin
                    } else {
                        // This side effect runs inside map, so it happens on every false emission
                        // for each subscriber.
                        lastContentIdWithVerifiedPin = info.content.id
                        false
                    }
                }
        } else {
            Observable.just(false)
        }
    }

    /**
     * Only movies and episodes have progress, looked up by content id. An id missing from the map
     * gives null. Other types emit a single null.
     */
    private fun observeWatchProgress(info: PlayableContentInfo): Observable<Int?> {
        return if (info.content.type == PlayableContent.Type.MOVIE || info.content.type == PlayableContent.Type.EPISODE) {
            WatchProgressCache.observeProgresses(listOf(info.content.id))
                .map { it[info.content.id] }
        } else {
            Observable.just<Int?>(null)
        }
    }

    /**
     * Builds every source needed to offer purchases and merges them into one UnpaidSubscription,
     * AuthRequired or PurchaseRequired state. Each source falls back to an immediate empty value
     * when its input is absent, so combineLatest is never left waiting on a source with nothing to
     * request.
     */
    private fun observeSubscriptionsAndAuthRequirements(info: PlayableContentInfo): Observable<WatchAvailabilityState> {
        val productsRequest = info
            .contentToPurchase
            ?.let { content ->
                ApiSubscriptions()
                    .getProductsByResourceIds(listOf(content.id))
                    .map { list ->
                        list.map { dto -> ProductItem.fromDto(dto) }
                    }
            }
            ?: Single.just(emptyList())

        val purchaseStatuses = PaymentStatusManager.observeAllStatuses()
        // Created once per call and mutated inside the combiner. It collects payment statuses
        // across all emissions of the returned stream.
        val productStatuses = HashMap<ProductIdentity, PaymentStatus>()
        // Seasons are looked up only when the list is non-empty. A null or empty list both give an
        // empty product list.
        val seasonsRequest = info
            .seasons
            ?.takeIf {
                it.isNotEmpty()
            }?.let {
                ApiSubscriptions()
                    .getProductsByResourceIds(it.map { season -> season.id })
                    .map { list -> list.map { dto -> ProductItem.fromDto(dto) } }
            }
            ?: Single.just(emptyList())

        val minRentPricesRequest = info.contentToPurchase
            ?.let { content ->
                BestPricesInteractor.getBestPrices(listOf(content), PaymentPlan.RentPlan.Type.TVOD)
            }
            ?: Single.just(emptyMap())

        // TVOD plans are fetched only when the best-price map for TVOD is non-empty. The price
        // Single is also used directly in the combined list, so it is subscribed twice.
        val tvodPlansSource = info.contentToPurchase
            ?.let { content ->
                minRentPricesRequest
                    .toObservable()
                    .flatMap { prices ->
                        if (prices.isNotEmpty()) {
                            RentPlansInteractor.getRentPlans(content.id, PaymentPlan.RentPlan.Type.TVOD).toObservable()
                        } else {
                            Observable.just(emptyList())
                        }
                    }
            }
            ?: Observable.just(emptyList())

        val minPurchasePricesRequest = info.contentToPurchase
            ?.let { content ->
                BestPricesInteractor.getBestPrices(listOf(content), PaymentPlan.RentPlan.Type.EST)
            }
            ?: Single.just(emptyMap())

        // EST plans follow the same rule, using the EST best prices.
        val estPlansSource = info.contentToPurchase
            ?.let { content ->
                minPurchasePricesRequest
                    .toObservable()
                    .flatMap { prices ->
                        if (prices.isNotEmpty()) {
                            RentPlansInteractor.getRentPlans(content.id, PaymentPlan.RentPlan.Type.EST).toObservable()
                        } else {
                            Observable.just(emptyList())
                        }
                    }
            }
            ?: Observable.just(emptyList())

        // Season best prices are requested without a plan type, and only for a non-empty seasons
        // list.
        val minSeasonPricesRequest = info
            .seasons
            ?.takeIf { it.isNotEmpty() }
            ?.let { BestPricesInteractor.getBestPrices(it) }
            ?: Single.just(emptyMap())

        // The FuncN receives values in list order, and the casts below index into that order.
        // Reordering or adding a source means updating every index. Nothing is emitted until all
        // ten sources have produced a value.
        return Observable.combineLatest(
            listOf(
                tvodPlansSource,
                estPlansSource,
                AuthStatus.observeNeedAuth(),
                observeSubscriptions(),
                productsRequest.toObservable(),
                seasonsRequest.toObservable(),
                purchaseStatuses,
                minRentPricesRequest.toObservable(),
                minPurchasePricesRequest.toObservable(),
                minSeasonPricesRequest.toObservable()
            ),
            FuncN<WatchAvailabilityState> { result ->
                val plansTvod = result[0] as List<PaymentPlan.RentPlan>
                val plansEst = result[1] as List<PaymentPlan.RentPlan>
                val needAuth = result[2] as Boolean
                val subscriptions = result[3] as WithTimestamp<List<SubscriptionItem>>
                val products = result[4] as List<ProductItem>
                val seasonProducts = result[5] as List<ProductItem>
                val statuses = result[6] as WithTimestamp<Map<ProductIdentity, PaymentStatus>>
                val minRentPrices = result[7] as Map<String, SimplePrice>
                val minPurchasePrices = result[8] as Map<String, SimplePrice>
                val minSeasonPrices = result[9] as Map<String, SimplePrice>

                Log.d(this, "combineLatest result plansTvod ${plansTvod.size} plansSvod ${plansEst.size} minRentPrices ${minRentPrices.size} minPurchasePrices ${minPurchasePrices.size}")
                // Statuses not newer than the subscriptions list are replaced by the fresh ones
                if (subscriptions.timestamp >= statuses.timestamp) {
                    // Example: subscriptions at timestamp 5 and statuses at 3 clear the map, then
                    // the statuses from 3 are put in. Statuses at 7 are merged over the existing
                    // entries instead.
                    productStatuses.clear()
                }
                productStatuses.putAll(statuses.data)

                // Each product's status is looked up by its subscription identity. A product with
                // no known status is Idle.
                val availableProducts = products.map { product ->
                    product.copy(paymentStatus = productStatuses[ProductIdentity.Subscription(product.id)] ?: PaymentStatus.Idle)
                }

                val availableSeasonProducts = seasonProducts.map { product ->
                    product.copy(paymentStatus = productStatuses[ProductIdentity.Subscription(product.id)] ?: PaymentStatus.Idle)
                }

                // Only subscriptions whose product is among the fetched products for this content
                // are considered.
                val subsWithStatus = subscriptions.data
                    .filter { it.product.id in availableProducts.map { item -> item.id } }

                // The first subscription that is active or accessible but has no granted access,
                // and whose payment is not pending or failed, yields UnpaidSubscription. That
                // result takes precedence over purchase options, and needAuth does not affect it.
                subsWithStatus
                    .find {
                        val errorOrPendingPurchase = productStatuses[ProductIdentity.Subscription(it.product.id)]
                            .let { status -> status is PaymentStatus.Pending || status is PaymentStatus.Error }
                        val isHoldStatus = it.isActiveOrAccessible && !it.isAccessGranted
                        isHoldStatus && !errorOrPendingPurchase
                    }
                    ?.let { WatchAvailabilityState.UnpaidSubscription(subscription = it) }
                    ?: PurchaseOptions
                        .build(
                            minRentPrices = minRentPrices.values.toList(),
                            minPurchasePrices = minPurchasePrices.values.toList(),
                            minSeasonPrices = minSeasonPrices.values.toList(),
                            products = availableProducts,
                            seasonsProducts = availableSeasonProducts,
                            statuses = productStatuses,
                            content = info,
                            rentsTvod = plansTvod,
                            rentsEst = plansEst
                        )
                        .let { options ->
                            if (needAuth) {
                                // The same purchase options are wrapped either way. needAuth only
                                // decides whether sign-in comes first.
                                WatchAvailabilityState.WithPurchases.AuthRequired(options)
                            } else {
                                WatchAvailabilityState.WithPurchases.PurchaseRequired(options)
                            }
                        }
            }
        )
    }

    /**
     * The token is checked once, when the stream is built. With a token, the subscriptions are
     * fetched again on each change timestamp and tagged with it, and switchMap drops stale
     * fetches. Without a token, a single empty list with WithTimestamp's default timestamp is
     * emitted.
     */
    private fun observeSubscriptions(): Observable<WithTimestamp<List<SubscriptionItem>>> {
        return if (AccessTokenStore.hasAccessToken()) {
            SubscriptionsManager.observeChangeTimestamps()
                .switchMap { timestamp ->
                    ApiSubscriptions()
                        .getSubscriptions()
                        .map { SubscriptionItem.fromDtos(it) }
                        .map { WithTimestamp(timestamp, it) }
                        .toObservable()
                }
        } else {
            Observable.just(WithTimestamp(data = emptyList()))
        }
    }

    /**
     * Pairs the content with its state so isLastStateRequired can compare the stored content
     * against the current request.
     */
    private data class ContentWithAvailability(val contentInfo: PlayableContentInfo, val availabilityState: WatchAvailabilityState)
}
