package com.talnemex.cache

import app.common.resources.R
import com.talnemex.api.ApiUser
import com.talnemex.api.UserInfo
import com.talnemex.app.TvApplication
import com.talnemex.utils.UserChangeNotifier
import com.talnemex.v3.items.ProfileItem
import rx.Observable
import rx.Single
import rx.subjects.PublishSubject
import java.util.Calendar

/**
 * Keeps the current profile for use in Rx
 */
object ProfileCache {
    /**
     * Restored only for an authorized user; otherwise the stored profile is wiped so a previous
     * account's data is not reused.
     */
    @Volatile
    private var currentProfile: ProfileItem? = if (UserInfo.isAuthorized) {
        ProfileItem.loadStored()
    } else {
        ProfileItem.clearStored()
        null
    }

    private var lastCacheTimestamp = 0L
    private var currentProfileObservable: Single<ProfileItem?>? = null
    private var adultObservable: Single<Boolean?>? = null

    private val currentProfileChanged = PublishSubject.create<Any>()
    private val ageChanged = PublishSubject.create<Any>()
    val adultMinAge: Int by lazy {
        TvApplication.AppContextWrapper.get().resources.getInteger(R.integer.adult_limit)
    }

    /**
     * Null when there is no profile or no birth date. Otherwise true only if the birth date is
     * strictly before the moment exactly adultMinAge years ago.
     */
    private fun checkAdult(profile: ProfileItem?): Boolean? {
        return profile?.birthDate?.let {
            val adultDate = Calendar.getInstance().apply {
                roll(Calendar.YEAR, -adultMinAge)
            }
            adultDate.time.after(it)
        }
    }

    /**
     * This value serves getAdultObservable until reset clears it. The emission makes observeAdult
     * re-read it.
     */
    fun setAdult(isAdult: Boolean) {
        adultObservable = Single.just(isAdult)
        ageChanged.onNext(Any())
    }

    /**
     * Stores the derived status so later calls reuse it instead of mapping the profile again.
     */
    private fun isAdult2(): Single<Boolean?> {
        return getCurrentProfile()
            .map { checkAdult(it) }
            .also { adultObservable = it }
    }

    /**
     * Get current profile
     * Note: Some kind of cache will be used if no changes to user are made
     */
    @Synchronized
    fun getCurrentProfile(): Single<ProfileItem?> {
        // A user change newer than the cached request makes it stale, so the profile is loaded
        // again.
        if (UserChangeNotifier.getInstance().lastUserChangeTime > lastCacheTimestamp) {
            currentProfileObservable = null
        }
        return currentProfileObservable ?: loadCurrentProfile()
    }

    /**
     * Get current profile synchronously
     * Note: returns the existing value, can return null
     */
    fun getCachedProfile(): ProfileItem? = currentProfile

    /**
     * Reset cache to provide updated value
     */
    fun reset(): ProfileCache {
        // The emission makes the change streams reload through the cleared cache.
        adultObservable = null
        lastCacheTimestamp = 0
        currentProfileObservable = null
        currentProfileChanged.onNext(Any())
        return this
    }

    private fun loadCurrentProfile(): Single<ProfileItem?> {
        return if (UserInfo.isAuthorized) {
            ApiUser().getCurrentProfile()
                .map<ProfileItem?> { ProfileItem.fromData(it.data).withIsCurrent(true) }
                .onErrorReturn {
                    // On failure the last known profile is returned and the cache is cleared, so
                    // the next call retries the request.
                    lastCacheTimestamp = 0
                    currentProfileObservable = null
                    adultObservable = null
                    getCachedProfile()
                }
                .toObservable()
                .cache()
                .toSingle().also {
                    // Set when the request is built, not when it completes.
                    lastCacheTimestamp = System.currentTimeMillis()
                    currentProfileObservable = it
                }
        } else {
            // Not cached, so each call while logged out checks authorization again.
            Single.just<ProfileItem?>(null)
        }.doOnSuccess { updateProfile(it) }
    }

    private fun updateProfile(profile: ProfileItem?) {
        // Persists or clears storage only when the value differs by equals.
        if (currentProfile != profile) {
            currentProfile = profile
            profile?.saveLocally()
                ?: ProfileItem.clearStored()
        }
    }

    /**
     * Get reactive result for adult status
     */
    fun getAdultObservable(): Single<Boolean?> {
        return adultObservable ?: isAdult2()
    }

    /**
     * Returns cold observable that emits the adult changes when the current profile or age changes
     */
    fun observeAdult(): Observable<Boolean?> = currentProfileChanged
        .mergeWith(ageChanged)
        .startWith(System.currentTimeMillis())
        .switchMap { getAdultObservable().toObservable() }
        .distinctUntilChanged()

    /**
     * Returns cold observable that emits the current profile changes
     */
    fun currentProfileChanges(): Observable<ProfileItem?> = currentProfileChanged
        .startWith(System.currentTimeMillis())
        .switchMap { getCurrentProfile().toObservable() }
        .distinctUntilChanged()

    /**
     * Returns cold observable that emits the current profile id changes
     */
    fun currentProfileIdChanges(): Observable<Unit> {
        // This has no start value, so it emits only after a profile change, and only when the id
        // differs.
        return currentProfileChanged
            .switchMap { getCurrentProfile().toObservable() }
            .map { it?.id }
            .distinctUntilChanged()
            .map { }
    }
}
