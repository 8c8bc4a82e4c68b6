/*
 * Turns ad availability, remote config, a device list, the current content, playback progress and
 * callbacks from the ad player into one stream of AdPlayerState. observe() rebuilds the pipeline
 * whenever availability changes. When ads are available, it loads the config and device list and
 * then follows contentInfoSubject. For each content with ad params it runs a preroll session
 * first, then mid-roll sessions that playback position triggers. Each session follows
 * adPlayerStatusSubject, which the callbacks handed out inside Playing states advance, and ends at
 * COMPLETED. Callers set the content through startContent, updateContent or reset and keep
 * position and playing flags current.
 */
package com.talnemex.ad

import android.text.TextUtils
import com.talnemex.advertisement.AdSettings
import com.talnemex.advertisement.DefaultAdUrlBuilder
import com.talnemex.advertisement.TemplateAdUrlBuilder
import com.talnemex.utils.ConfigManager
import com.talnemex.utils.DebugLog
import com.talnemex.utils.Log
import com.talnemex.v3.dto.AdsParamsItem
import com.talnemex.v3.items.ConfigItem
import com.talnemex.ad.NoVpaidDevicesList
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Single
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject

class ObserveAdPlayerStateInteractor(
    private val observeAdEnabled: ObserveAdEnabledInteractor,
    private val adsDisabledForId: (String) -> Boolean = { false }
) {

    private enum class AdPlayerStatus {
        PREPARING, LOADING, PLAYING, COMPLETED
    }

    // A null value means no content; it maps to Idle with content playback not allowed.
    private val contentInfoSubject: BehaviorSubject<ContentInfo?> =
        BehaviorSubject.create(null as ContentInfo?)
    private var currentContentId: String? = null
    private val controlsVisible = BehaviorSubject.create(true)
    // Shared by every ad session; the player callbacks below move it through LOADING, PLAYING and
    // COMPLETED.
    private val adPlayerStatusSubject =
        BehaviorSubject.create<AdPlayerStatus>(AdPlayerStatus.PREPARING)
    private val progressSubject = BehaviorSubject.create<Int?>(0)
    private val isPlayingSubject = BehaviorSubject.create(false)

    // Ad break indexes already finished for the current content, with -1 for the preroll; a listed
    // index yields Idle instead of replaying the ad.
    private val adShownForIndexes = mutableListOf<Int>()
    // Cached so that a new subscription to observe() starts from the last known availability
    // instead of waiting for the next emission.
    private var lastAdEnabledState = AdAvailabilityState(true, false)

    fun reset() {
        currentContentId = null
        adShownForIndexes.clear()
        adPlayerStatusSubject.onNext(AdPlayerStatus.PREPARING)
        contentInfoSubject.onNext(null)
    }

    fun startContent(contentId: String) {
        currentContentId = contentId
        adShownForIndexes.clear()
        // Setting COMPLETED with null ad params makes the content start at once as Idle(true).
        // Because currentContentId is now set, a later updateContent with the same id changes
        // nothing.
        adPlayerStatusSubject.onNext(AdPlayerStatus.COMPLETED)
        contentInfoSubject.onNext(ContentInfo(contentId, null))
    }

    fun setPlaybackPosition(position: Int?) {
        progressSubject.onNext(position)
    }

    fun setPlaying(isPlaying: Boolean) {
        isPlayingSubject.onNext(isPlaying)
    }

    fun updateContent(contentId: String, adsParams: AdsParamsItem?) {
        // Calls with the id already current are ignored even when adsParams differ, so an ad
        // session in progress is not restarted.
        if (currentContentId != contentId) {
            currentContentId = contentId
            adPlayerStatusSubject.onNext(AdPlayerStatus.PREPARING)
            contentInfoSubject.onNext(
                ContentInfo(
                    contentId,
                    adsParams
                )
            )
        }
    }

    fun getContentId() = currentContentId

    // distinctUntilChanged drops repeated availability values, and switchMap drops the old ad
    // pipeline each time availability changes.
    fun observe(): Observable<AdPlayerState> = observeAdEnabled.observeAdAvailability()
        .doOnNext {
            lastAdEnabledState = it
        }
        .startWith(lastAdEnabledState)
        .distinctUntilChanged()
        .doOnNext {
            Log.d(this, "interactenabled=$it")
        }
        .switchMap { state ->
            observeAdPlayerState(state)
        }
        .distinctUntilChanged()
        .subscribeOn(Schedulers.io())
        .doOnCompleted {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logDebug(this::class.java.name, "on ad completed")
            }
        }
        .doOnNext {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logDebug(this::class.java.name, "on next ad state $it")
            }
        }

    private fun observeAdPlayerState(state: AdAvailabilityState): Observable<AdPlayerState> =
        if (state.isAvailable) {
            // Both loads must succeed before any content is followed; an error in either ends the
            // stream.
            val loadConfig = ConfigManager.configAsync.toSingle()
            val loadNoVpaid = NoVpaidDevicesListCache.observeDevicesList()
            Single.zip(loadConfig, loadNoVpaid) { config, noVpaid -> config to noVpaid }
                .flatMapObservable { (configAd, devicesListAd) ->
                    contentInfoSubject.switchMap { contentInfo ->
                        Log.d(
                            this,
                            "url=${contentInfo?.adsParams?.adUrlTemplate} adsDisabledForId=${adsDisabledForId(
                                contentInfo?.contentId ?: " "
                            )}"
                        )
                        // With no ad params, or with ads disabled for this id, the state is Idle;
                        // playback is allowed only if some content is set.
                        if (contentInfo?.adsParams == null || adsDisabledForId(contentInfo.contentId)) {
                            Observable.just(AdPlayerState.Idle(contentPlaybackAllowed = contentInfo != null))
                        } else {
                            observeAdPlayerStateForContent(
                                contentInfo,
                                configAd,
                                devicesListAd,
                                state.disableAdsButtonEnabled
                            )
                        }
                    }
                }
        } else {
            // With ads unavailable, the state only reports whether content is present.
            contentInfoSubject
                .map { AdPlayerState.Idle(contentPlaybackAllowed = it != null) }
        }

    private fun observeAdPlayerStateForContent(
        contentInfo: ContentInfo,
        config: ConfigItem,
        devicesList: NoVpaidDevicesList,
        adsButtonEnabled: Boolean
    ): Observable<AdPlayerState> {
        // This is null when no ad URL can be built; buildState then returns Idle(true) for every
        // status.
        val adParams = createAdWebPlayerParams(contentInfo, devicesList, adsButtonEnabled)
        if (DebugLog.isDebugEnabled()) {
            DebugLog.logDebug(this::class.java.name, "observe ad player state with params $adParams")
        }
        val midRollParams = contentInfo.adsParams?.midRoll
        // -1 is prepended so the preroll always runs first. concatMap queues later mid-roll
        // indexes until the current session completes.
        return observeMidRollIndexWhenReached(midRollParams)
            .distinctUntilChanged()
            .startWith(-1)
            .concatMap { index ->
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.logDebug(this::class.java.name, "reached mid-roll index (-1 for preroll) $index")
                }
                // A null index means no break was reached, for example when midRoll is absent, so
                // content plays on.
                if (index == null || adShownForIndexes.contains(index)) {
                    Observable.just(
                        AdPlayerState.Idle(
                            true
                        )
                    )
                } else {
                    // takeUntil also lets the COMPLETED pair through, so the last state is
                    // Idle(true) before the index is recorded in adShownForIndexes.
                    observeAdPlayerStatus(config)
                        .doOnSubscribe {
                            // Only mid-rolls reset the status, because the COMPLETED left by the
                            // last session would otherwise end the new one at once. The preroll
                            // uses the PREPARING set by updateContent.
                            if (index >= 0) adPlayerStatusSubject.onNext(AdPlayerStatus.PREPARING)
                        }
                        .flatMap { status ->
                            if (DebugLog.isDebugEnabled()) {
                                DebugLog.logDebug(this::class.java.name, "status = $status")
                            }
                            // The preroll plays preRollCount ads; each mid-roll break plays one.
                            val params = if (index < 0) adParams else adParams?.copy(count = 1)
                            controlsVisible.map { visible ->
                                status to buildState(
                                    contentInfo,
                                    params,
                                    status,
                                    visible
                                )
                            }
                        }
                        .takeUntil { (status) -> status == AdPlayerStatus.COMPLETED }
                        .map { (_, state) -> state }
                        .doOnCompleted { adShownForIndexes.add(index) }
                }
            }
    }

    // switchMap cancels a pending timeout as soon as the player reports any new status. For
    // example, with adViewPreparingTimeout 5000, a player that stays silent for 5 seconds is
    // treated as COMPLETED and the break is skipped.
    private fun observeAdPlayerStatus(config: ConfigItem): Observable<AdPlayerStatus> =
        adPlayerStatusSubject.switchMap { status ->
            if (status == AdPlayerStatus.PREPARING && config.adViewPreparingTimeout != null) {
                Observable.just(AdPlayerStatus.COMPLETED)
                    .delay(config.adViewPreparingTimeout, TimeUnit.MILLISECONDS)
                    .startWith(status)
            } else {
                Observable.just(status)
            }
        }

    private fun observeMidRollIndexWhenReached(
        midRoll: AdsParamsItem.MidRollParams?
    ): Observable<Int?> {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.logDebug(this::class.java.name, "observeMidRollIndexWhenReached $midRoll")
        }
        if (midRoll == null) {
            return Observable.just(null)
        }
        // Shared by this subscription's combineLatest callback. An index is emitted only when it
        // changes while playing and is at least 0.
        var currentPrerollIndex = -1
        return Observable.combineLatest(
            isPlayingSubject.distinctUntilChanged(),
            progressSubject.distinctUntilChanged()
        ) { isPlaying, playbackPosition: Int? ->
            Log.d(
                this@ObserveAdPlayerStateInteractor,
                "playback state changed $isPlaying $playbackPosition"
            )
            if (playbackPosition != null) {
                // If playback is paused when the index changes, the change is still recorded, so
                // resuming at the same index emits nothing and that break is skipped.
                val index = midRoll.getLastIndexBeforePosition(playbackPosition)
                Log.d(this@ObserveAdPlayerStateInteractor, "playback state change $isPlaying $index")
                if (currentPrerollIndex != index) {
                    currentPrerollIndex = index
                    if (isPlaying) {
                        if (index >= 0) {
                            index
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                } else {
                    null
                }
            } else {
                null
            }
        }
    }

    private fun createAdWebPlayerParams(
        contentInfo: ContentInfo?,
        devicesList: NoVpaidDevicesList,
        adsButtonEnabled: Boolean,
    ): AdWebPlayerParams? {
        val isNoVpaidRequest = devicesList.isNoVpaidDevice()
        val url = getAdUrl(contentInfo, isNoVpaidRequest) ?: return null
        // A missing count defaults to one preroll ad.
        val preRollCount = contentInfo?.adsParams?.preRollCount ?: 1
        val adPlayerClosed: String = AdSettings.getInstance().adPlayerClosed
        // The conversion truncates, so 2500 ms gives 2 seconds.
        val adTimeout = TimeUnit.MILLISECONDS.toSeconds(AdSettings.getInstance().adTimeoutMillis)
        return AdWebPlayerParams(
            url = url,
            count = preRollCount,
            maxPrepareTime = adTimeout,
            proxyUrl = null,
            showDisableAds = adsButtonEnabled,
            disableVPAID = isNoVpaidRequest,
            adPlayerClosed = adPlayerClosed,
        )
    }

    private fun getAdUrl(contentInfo: ContentInfo?, useUrlForNoVpaid: Boolean): String? {
        // Returns null when there are no ad params; createAdWebPlayerParams then returns null as
        // well.
        val adsParams = contentInfo?.adsParams ?: return null
        val adTemplate = adsParams.adUrlTemplate
        val adSource = AdSettings.getInstance().adSourcePreference
        // the template is used only while the ad source is left at its default value
        val urlBuilder = if (TextUtils.equals(adSource.defaultValue, adSource.value) && adTemplate.isNotEmpty()) {
            TemplateAdUrlBuilder(contentInfo.contentId, adTemplate, useUrlForNoVpaid)
        } else {
            DefaultAdUrlBuilder(contentInfo.contentId, useUrlForNoVpaid)
        }
        // A builder that yields no URL also gives null here, which ends in Idle(true).
        return urlBuilder.build()?.toString()
    }

    private fun buildState(
        contentInfo: ContentInfo?,
        adParams: AdWebPlayerParams?,
        status: AdPlayerStatus?,
        controlsVisible: Boolean
    ): AdPlayerState {
        // A blank player URL counts as absent, so no ad is shown.
        val playerUrl = AdPreferences.playerUrl.value.takeIf { it.isNotBlank() }
        // Order matters: missing content is checked before the ad-specific cases, so only that
        // case gives Idle without allowing playback.
        return when {
            contentInfo == null -> AdPlayerState.Idle()
            adParams == null -> AdPlayerState.Idle(true)
            playerUrl == null -> AdPlayerState.Idle(true)
            status == AdPlayerStatus.COMPLETED -> AdPlayerState.Idle(true)
            else -> {
                // PREPARING and LOADING both count as loading, so the overlay waits instead of
                // showing a finished ad.
                val isLoading = status == AdPlayerStatus.LOADING || status == AdPlayerStatus.PREPARING
                // Bound method references let the ad player drive adPlayerStatusSubject, which
                // feeds back into observeAdPlayerStatus.
                AdPlayerState.Playing(
                    playerUrl,
                    adParams,
                    controlsVisible,
                    isLoading,
                    false,
                    ::onAdSequenceStarted,
                    ::onAdSequenceCompleted,
                    ::onAdChunkStarted,
                    ::onAdChunkCompleted
                )
            }
        }
    }

    // Between chunks the status goes back to LOADING and not PREPARING, so the preparing timeout
    // does not run again.
    private fun onAdChunkCompleted() {
        DebugLog.d(this, "onAdChunkCompleted")
        adPlayerStatusSubject.onNext(AdPlayerStatus.LOADING)
    }

    private fun onAdChunkStarted() {
        DebugLog.d(this, "onAdChunkStarted")
        adPlayerStatusSubject.onNext(AdPlayerStatus.PLAYING)
    }

    private fun onAdSequenceCompleted() {
        DebugLog.d(this, "onAdSequenceCompleted")
        // COMPLETED ends the current session through takeUntil, which lets the next queued
        // mid-roll index proceed.
        adPlayerStatusSubject.onNext(AdPlayerStatus.COMPLETED)
    }

    private fun onAdSequenceStarted() {
        DebugLog.d(this, "onAdSequenceStarted")
        adPlayerStatusSubject.onNext(AdPlayerStatus.LOADING)
    }

    // The adsParams field is null for content started through startContent, which means no ads for
    // that content.
    private data class ContentInfo(val contentId: String, val adsParams: AdsParamsItem?)
}
