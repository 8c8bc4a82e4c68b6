/*
 * Declares the Retrofit endpoints of the user and account API, each returning an RxJava 1 Single.
 * The response wrapper is BaseServerResponse for calls with no payload, OneItemResponse for one
 * item and ListItemsResponse for lists. Fixed filters, sort orders, field sets and expansions are
 * written into the path strings, so callers pass only ids, paging values and form or query fields.
 * The paths start with a slash, so Retrofit resolves them against the host of its base URL.
 */
package com.talnemex.api

import com.talnemex.api.util.BaseServerResponse
import com.talnemex.api.util.ListItemsResponse
import com.talnemex.api.util.OneItemResponse
import com.talnemex.data.MsisdnData
import com.talnemex.data.PinCodeValidityData
import com.talnemex.data.ProfileData
import com.talnemex.data.UserDeviceData
import com.talnemex.data.subscriptions.AccountData
import com.talnemex.v3.dto.FavoriteDto
import com.talnemex.v3.dto.SecuritySettingsDto
import com.talnemex.v3.dto.ShortVodDto
import com.talnemex.v3.dto.TypedItemDto
import com.talnemex.v3.dto.WatchProgressDto
import retrofit2.http.DELETE
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Field
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Single

interface ApiService {

    /**
     * The device name is sent as a form-encoded body field, and the reply carries no item.
     */
    @POST("/v1/user/devices.json")
    @FormUrlEncoded
    fun registerDevice(@Field("name") name: String): Single<BaseServerResponse>

    /**
     * The next episodes for the filtered series come back trimmed to their id and object fields.
     */
    @GET("/v1/user/next_episodes.json?fields[episode]=id,object")
    fun getNextEpisodes(@Query("filter[series_id_in]") seriesId: String): Single<ListItemsResponse<TypedItemDto>>

    /**
     * Paging uses an offset and a limit: an offset of 20 with a limit of 10 asks for items 21 to
     * 30 in newest-updated-first order.
     */
    @GET("/v1/user/continue_watching.json?sort=-updated_at&filter[resource_type_in]=episodes,movies&fields[episode]=id,object&fields[movie]=id,object")
    fun getContinueWatching(@Query("page[offset]") offset: Int, @Query("page[limit]") limit: Int): Single<ListItemsResponse<TypedItemDto>>

    /**
     * max-stale=2 lets the HTTP cache answer with a response up to two seconds stale; type goes
     * into the path here and in addFavorite and removeFavorite.
     */
    @GET("/v1/favorites/{type}.json?fields[channel]=id&expand[favorite]=resource&sort=-created_at")
    @Headers("Cache-Control: max-stale=2")
    fun getFavorites(@Path("type") type: String, @Query("page[offset]") offset: Int, @Query("page[limit]") limit: Int): Single<ListItemsResponse<FavoriteDto>>

    /**
     * Movies and series are both expanded with images, genres, external catalog and studios and
     * trimmed to the same card fields; contentTypes selects which kinds come back.
     */
    @GET("/v1/user/recommendations?expand[movie]=images,genres,external_catalog.images,studios.images&fields[movie]=id,slug,name,markers,release_date,external_deeplink&fields[external_catalog]=images,platforms_package_id&fields[genre]=id,name&expand[series]=images,genres,external_catalog.images,studios.images&fields[series]=id,slug,name,markers,release_date,external_deeplink&fields[external_catalog]=images,platforms_package_id&fields[genre]=id,name")
    fun getRecommendations(
        @Query("filter[resource_type_in]") contentTypes: String,
        @Query("page[offset]") offset: Int,
        @Query("page[limit]") limit: Int
    ): Single<ListItemsResponse<ShortVodDto>>

    /**
     * Only started items are listed; left null, id is dropped from the query by Retrofit, so every
     * started episode and movie is paged.
     */
    @GET("/v1/user/watch_progress.json?sort=-updated_at&filter[resource_type_in]=episodes,movies&filter[started_true]=true")
    fun getWatchProgress(@Query("page[offset]") offset: Int, @Query("page[limit]") limit: Int, @Query("filter[resource_id_in]") id: String? = null): Single<ListItemsResponse<WatchProgressDto>>

    @DELETE("/v1/user/watch_progress/{id}")
    fun removeWatchProgress(@Path("id") id: String): Single<BaseServerResponse>

    @POST("/v1/favorites/{type}/{id}")
    fun addFavorite(@Path("type") type: String, @Path("id") id: String): Single<BaseServerResponse>

    @DELETE("/v1/favorites/{type}/{id}")
    fun removeFavorite(@Path("type") type: String, @Path("id") id: String): Single<BaseServerResponse>

    @DELETE("/v1/user/devices/{id}.json")
    fun deleteDevice(@Path("id") id: String): Single<BaseServerResponse>

    @GET("/v1/account/users.json?expand[user]=avatar.image")
    fun getProfiles(): Single<ListItemsResponse<ProfileData>>

    @GET("/v1/user.json?expand[user]=avatar.image")
    fun getUserProfile(): Single<OneItemResponse<ProfileData>>

    /**
     * Retrofit leaves each null argument out of the query, so a partial update sends only the
     * fields that were given.
     */
    @PATCH("/v1/account/users/{id}?expand[user]=avatar.image")
    fun updateProfile(@Path("id") id: String,
                      @Query("name") name: String?,
                      @Query("gender") gender: String?,
                      @Query("birthdate") birthdate: String?,
                      @Query("allowed_content") allowedContent: String?,
                      @Query("kids") kids: String?,
                      @Query("metadata[profile_switch_code]") metadataProfileSwitchCode: String?,
                      @Query("avatar_id") avatarId: String?): Single<OneItemResponse<ProfileData>>

    @GET("/v1/user/devices.json?expand[user_device]=device")
    fun getUserDevices(): Single<ListItemsResponse<UserDeviceData>>

    /**
     * Takes the same query fields as updateProfile, and null arguments are dropped in the same
     * way.
     */
    @POST("/v1/account/users?expand[user]=avatar.image")
    fun createProfile(@Query("name") name: String?,
                      @Query("gender") gender: String?,
                      @Query("birthdate") birthdate: String?,
                      @Query("allowed_content") allowedContent: String?,
                      @Query("kids") kids: String?,
                      @Query("metadata[profile_switch_code]") metadataProfileSwitchCode: String?,
                      @Query("avatar_id") avatarId: String?): Single<OneItemResponse<ProfileData>>

    @DELETE("/v1/account/users/{id}")
    fun deleteProfile(@Path("id") id: String): Single<BaseServerResponse>

    @GET("/v1/account")
    fun getAccount(): Single<OneItemResponse<AccountData>>

    /**
     * All five parameters are non-null, so each call sends the full email and address set.
     */
    @PATCH("/v1/account")
    fun updateAccount(
        @Query("email") email: String,
        @Query("address_country") address_country: String,
        @Query("address_postcode") address_postcode: String,
        @Query("address_street") address_street: String,
        @Query("address_city") address_city: String
    ): Single<OneItemResponse<AccountData>>

    @GET("/v1/msisdn")
    fun getMsisdn(): Single<OneItemResponse<MsisdnData>>

    @GET("/v1/account/security_pin/validity")
    fun getPinValidity(@Query("pin") pin: String): Single<OneItemResponse<PinCodeValidityData>>

    /**
     * Uses the same GET /v1/account as getAccount but parses the reply into SecuritySettingsDto
     * instead of AccountData.
     */
    @GET("/v1/account")
    fun getSecuritySettings(): Single<OneItemResponse<SecuritySettingsDto>>

    @PUT("/v1/account/password")
    fun changePassword(
        @Query("old_password") oldPassword: String,
        @Query("password") password: String
    ): Single<BaseServerResponse>

    /**
     * If enabled is null, Retrofit drops it, and the PATCH carries no parental_control value.
     */
    @PATCH("/v1/account")
    fun updateParentalControl(@Query("parental_control") enabled: Boolean?): Single<OneItemResponse<SecuritySettingsDto>>

    @POST("/v1/account/security_pin")
    fun createSecurityPin(@Query("pin") pin: String): Single<BaseServerResponse>

    /**
     * The current pin or, without one, the account password goes with the new pin; a null one is
     * left out.
     */
    @PUT("/v1/account/security_pin")
    fun changeSecurityPin(
        @Query("current_pin") currentPin: String?,
        @Query("password") password: String?,
        @Query("pin") newPin: String
    ): Single<BaseServerResponse>

    /**
     * Deleting the pin takes the same credentials as changing it.
     */
    @DELETE("/v1/account/security_pin")
    fun deleteSecurityPin(@Query("current_pin") currentPin: String?, @Query("password") password: String?): Single<BaseServerResponse>
}
