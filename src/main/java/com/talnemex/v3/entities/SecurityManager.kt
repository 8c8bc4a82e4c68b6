/*
 * Caches the user's security settings and gives observers a fresh copy whenever they change.
 * settingsCache loads settings from the API for authorized users and otherwise yields null. The
 * parental-control and PIN changes reset the cache once the server call completes. A reset also
 * pushes a timestamp through securityChangeSubject, and observeSecuritySettings reloads through
 * the cache on each one.
 */
package com.talnemex.v3.entities

import com.talnemex.api.ApiUser
import com.talnemex.api.UserInfo
import com.talnemex.app.TvApplication
import com.talnemex.utils.RxSingleCache
import com.talnemex.v3.items.SecuritySettings
import rx.Completable
import rx.Observable
import rx.Single
import rx.subjects.PublishSubject

/**
 * Manager for security settings cache, also supports actions for change
 */
object SecurityManager {
    private val securityChangeSubject = PublishSubject.create<Long>()
    /**
     * Failed loads are kept for errorCacheTimeoutMillis, 5000 ms here.
     */
    private val settingsCache = RxSingleCache<SecuritySettings>(
        cacheable = true,
        errorCacheTimeoutMillis = 5000L,
        loadSingle = {
            if (UserInfo.isAuthorized) {
                ApiUser().getSecuritySettings().map {
                    SecuritySettings.fromDto(
                        it.data,
                        TvApplication.instance.resources
                    )
                }
            } else {
                Single.just<SecuritySettings>(null)
            }
        }
    )

    /**
     * The trigger only marks a reload; its value is ignored.
     */
    private fun loadSecuritySettings(@Suppress("UNUSED_PARAMETER") trigger: Long): Observable<SecuritySettings> =
        getSecuritySettings().toObservable()

    /**
     * The cache is reset only after the server call completes, so a failed change leaves the
     * cached settings in place.
     */
    fun changeParentalControl(enabled: Boolean): Completable = ApiUser()
        .changeParentalControl(enabled).toCompletable()
        .doOnCompleted {
            invalidateSettingsCache()
        }

    fun createNewPin(pin: String): Completable = ApiUser()
        .createNewPin(pin).toCompletable()
        .doOnCompleted {
            invalidateSettingsCache()
        }

    fun getSecuritySettings(): Single<SecuritySettings> = settingsCache.get()

    /**
     * The startWith timestamp makes a load happen on subscribe; switchMap drops a load still in
     * progress when a newer change arrives.
     */
    fun observeSecuritySettings(): Observable<SecuritySettings> = securityChangeSubject
        .startWith(System.currentTimeMillis())
        .switchMap(this::loadSecuritySettings)

    /**
     * Also clears the related-content cache, which invalidateSettingsCache alone leaves untouched.
     */
    fun invalidateSecurity() {
        invalidateSettingsCache()
        clearRelatedCache()
    }

    fun clearRelatedCache() {
        RelatedContentCache.invalidate()
    }

    fun invalidateSettingsCache() {
        // Reset comes before the signal, so the reload that observers start cannot be served the
        // old settings.
        settingsCache.resetCache()
        securityChangeSubject.onNext(System.currentTimeMillis())
    }
}
