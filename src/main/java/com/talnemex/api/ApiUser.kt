/*
 * Wraps a Retrofit user service in Rx Singles and Completables for account, profile, PIN,
 * watch-progress, favorites and device calls. Every call goes through the companion's rest, which
 * builds the service from the user-service host in settings and an authenticated HTTP client. Many
 * calls pass through throwIf with invalidData, so a response that reports invalid data fails the
 * Single. Paged calls return ItemsChunk values whose next params carry the following offset, or
 * null when the last page is reached.
 */
package com.talnemex.api

import android.os.Build
import app.items.chunks.ItemsChunk
import app.settings.SettingsHolder
import com.talnemex.api.util.AllItemsLoaderImpl
import com.talnemex.api.util.ApiQuery
import com.talnemex.api.util.ApiUtils
import com.talnemex.api.util.BaseServerResponse
import com.talnemex.api.util.ListItemsResponse
import com.talnemex.api.util.OneItemResponse
import com.talnemex.data.ProfileData
import com.talnemex.data.UserDeviceData
import com.talnemex.kotlin.extensions.rx.throwIf
import com.talnemex.libcommonutils.DateUtils2
import com.talnemex.v3.dto.WatchProgressDto
import com.talnemex.v3.items.AvatarItem
import com.talnemex.v3.items.ContentAgeRestriction
import com.talnemex.v3.items.ContentType
import com.talnemex.v3.items.Gender
import com.talnemex.v3.items.params.PaginationParams
import rx.Single
import java.util.Date

class ApiUser {

	/**
	 * Takes the first returned episode's id; an empty list or any request error gives null instead
	 * of an error.
	 */
	fun getNextEpisodeId(seriesId: String): Single<String?> =
		rest
			.getNextEpisodes(seriesId)
			.map { it.data.firstOrNull()?.id }
			.onErrorReturn { null }

	fun getAccountInfo() = rest.getAccount().throwIf { it.invalidData() }

	companion object {
		private val ITEMS_LIMIT_IN_RESPONSE = 100

		/**
		 * Shared by all ApiUser instances and read each time rest is used, so calls made after
		 * reinitialize use the new host and client, while Singles built earlier keep the old
		 * service.
		 */
		private var creator: RetrofitApiClient<ApiService> = createServiceFactory()

		private fun createServiceFactory(): RetrofitApiClient<ApiService> {
			return RetrofitApiClient(SettingsHolder.getUserServiceHost().value, ApiClientFactory.getAuthenticatedClient(), ApiService::class.java)
		}

		val rest: ApiService
			get() = creator.get()

		fun reinitialize() {
			creator = createServiceFactory()
		}
	}

	fun getContinueWatching(params: PaginationParams) =
		rest
			.getContinueWatching(offset = params.offset, limit = params.limit)
			.map { response ->
				val offset = response.meta.pagination.run { offset + count }
				val watchProgress = response.data
				val next = params.takeIf { response.paginationTotalCount > offset }?.copy(offset = offset)
				ItemsChunk(items = watchProgress, nextChunkParams = next)
			}

	/**
	 * Pages through results exactly as getContinueWatching does, using the watch-progress
	 * endpoint.
	 */
	fun getWatchProgress(params: PaginationParams) =
		rest
			.getWatchProgress(offset = params.offset, limit = params.limit)
			.map { response ->
				val offset = response.meta.pagination.run { offset + count }
				val watchProgress = response.data
				val next = params.takeIf { response.paginationTotalCount > offset }?.copy(offset = offset)
				ItemsChunk(items = watchProgress, nextChunkParams = next)
			}

	// Requests the ids in pages of ITEMS_LIMIT_IN_RESPONSE and merges the results
	fun getWatchProgressByIds(ids: List<String>): Single<List<WatchProgressDto>> {
		// Index divided by 100 picks the page: 250 ids become pages of 100, 100 and 50, each sent
		// at offset 0 as a comma-joined id filter; groupBy keeps the pages in id order.
		return ids
			.withIndex()
			.groupBy { it.index / ITEMS_LIMIT_IN_RESPONSE }
			.map { page ->
				val itemIdsParam = page.value.map { indexedItem -> indexedItem.value }
				rest.getWatchProgress(0, ITEMS_LIMIT_IN_RESPONSE, itemIdsParam.joinToString(","))
			}.let {
				// Single.zip is not given an empty list: no ids returns an empty list without any
				// request.
				if (it.isEmpty()) {
					Single.just(emptyList())
				} else {
					// The zip waits for every page, so one failed request fails the whole result;
					// items are appended in page order, and a response that is not a
					// ListItemsResponse adds nothing.
					Single.zip(it) { responses ->
						val items = mutableListOf<WatchProgressDto>()
						responses.forEach { response ->
							items.addAll((response as? ListItemsResponse<WatchProgressDto>)?.data.orEmpty())
						}
						items
					}
				}
			}
	}

	fun validatePin(pin: String) = rest.getPinValidity(pin).throwIf { it.invalidData() }

	fun getLinkedDevices(): Single<ListItemsResponse<UserDeviceData>> = rest.getUserDevices()

	/**
	 * Content types are sent comma-joined, and the chunk's next params are built by copying params
	 * with the new offset.
	 */
	fun getUserRecommendations(params: PaginationParams, contentTypes: List<String>) =
		rest
			.getRecommendations(
				contentTypes = contentTypes.joinToString(","),
				limit = params.limit,
				offset = params.offset,
			)
			.map { ApiUtils.mapResponseToChunk(it, params) { copy(offset = it) } }

	fun getProfiles(): Single<ListItemsResponse<ProfileData>> = rest.getProfiles()

	fun getCurrentProfile(): Single<OneItemResponse<ProfileData>> = rest.getUserProfile().throwIf { it.invalidData() }

	fun selectProfile(id: String) = ApiAuth().switchProfile(id)

	fun createProfile(
		name: String?,
		sex: Gender?,
		birthDay: Date?,
		maxAllowAgeRate: ContentAgeRestriction?,
		isActive: Boolean?,
		languageStr: String?,
		avatar: AvatarItem?
	): Single<OneItemResponse<ProfileData>> {
		// Null arguments are passed through as null; gender and age restriction are sent by key,
		// the birth date is formatted by DateUtils2, the active flag as text, and the avatar by
		// id.
		return rest.createProfile(
			name, sex?.key,
			birthDay?.let { DateUtils2.formatDate(it) },
			maxAllowAgeRate?.key, isActive?.toString(), languageStr, avatar?.id
		).throwIf { it.invalidData() }
	}

	fun updateProfile(
		id: String,
		name: String?,
		sex: Gender?,
		birthDay: Date?,
		maxAllowAgeRate: ContentAgeRestriction?,
		isActive: Boolean?,
		languageStr: String?,
		avatar: AvatarItem?
	): Single<OneItemResponse<ProfileData>> {
		// Maps the fields as createProfile does, with the profile id passed first.
		return rest.updateProfile(
			id, name, sex?.key,
			birthDay?.let { DateUtils2.formatDate(it) },
			maxAllowAgeRate?.key, isActive?.toString(), languageStr, avatar?.id
		).throwIf { it.invalidData() }
	}

	fun deleteProfile(profileId: String) = rest.deleteProfile(profileId)

	fun removeWatchProgress(id: String) = rest.removeWatchProgress(id)

	fun createNewPin(pin: String) = rest.createSecurityPin(pin)

	fun changePin(pin: String?, password: String?, newPin: String): Single<BaseServerResponse> {
		val request = ApiQuery().apply {
			if (pin != null) {
				put("current_pin", pin)
			} else if (password != null) {
				put("password", password)
			}
			put("pin", newPin)
		}
		// The password is sent only when pin is null, so a current PIN takes precedence when both
		// are given.
		return rest.changeSecurityPin(pin, password.takeIf { pin == null }, newPin)
	}

	fun getSecuritySettings() = rest.getSecuritySettings().throwIf { it.invalidData() }

	fun changeParentalControl(enabled: Boolean) = rest.updateParentalControl(enabled).throwIf { it.invalidData() }

	/**
	 * Uses the same rule as changePin: the password is sent only if no PIN is given.
	 */
	fun verifyPassword(pin: String?, password: String?) =
		rest.deleteSecurityPin(pin, password.takeIf { pin == null })

	/**
	 * Loads favorites with 100 as the limit passed to getAll, then keeps only each entry's
	 * resource id.
	 */
	fun getFavoriteIds(type: ContentType): Single<List<String>> =
		AllItemsLoaderImpl { offset, limit ->
			rest.getFavorites(type.key, offset, limit)
		}.getAll(ITEMS_LIMIT_IN_RESPONSE)
			.map { it.data.map { it.resource.id } }

	/**
	 * toCompletable drops the response body and keeps only success or error.
	 */
	fun addToFavorites(type: ContentType, id: String) = rest.addFavorite(type.key, id).toCompletable()

	fun removeFromFavorites(type: ContentType, id: String) = rest.removeFavorite(type.key, id).toCompletable()

	/**
	 * Each read of this property builds a new request.
	 */
	val msisdn get() = rest.getMsisdn().throwIf { it.invalidData() }

	/**
	 * The device is registered under Build.MODEL.
	 */
	fun registerDeviceModel() = rest.registerDevice(Build.MODEL)

	fun unlinkDevice(device: UserDeviceData) = rest.deleteDevice(device.id)

	fun changePassword(oldPassword: String, newPassword: String) = rest.changePassword(oldPassword, newPassword).toCompletable()

	/**
	 * updateAccount takes its arguments in the order country, postcode, street, city, which
	 * differs from this method's parameter order.
	 */
	fun updateAccountInfo(email: String, postcode: String, city: String, country: String, street: String) =
		rest
			.updateAccount(email, country, postcode, street, city)
			.throwIf { it.invalidData() }
}
