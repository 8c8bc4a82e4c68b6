/*
 * Declares the backend's HTTP API as a Retrofit service interface. Retrofit turns each annotated
 * method into a request, and each call returns an RxJava 1 Single that emits the parsed body once
 * or an error. Single resources come wrapped in OneItemResponse, lists in ListItemsResponse, and
 * calls with no item in the reply in BaseServerResponse. The fixed expand[...] and fields[...]
 * parts of each URL decide which nested objects and attributes end up in the DTO. Paged lists take
 * page[offset] and page[limit], and filters take comma-separated id strings. Many reads send a
 * Cache-Control max-stale header, so a cached copy up to that many seconds past its freshness may
 * answer them.
 */
package com.talnemex.api

import com.talnemex.api.util.BaseServerResponse
import com.talnemex.api.util.ListItemsResponse
import com.talnemex.api.util.OneItemResponse
import com.talnemex.data.AvatarData
import com.talnemex.data.CountryAvailability
import com.talnemex.v3.dto.AccessDto
import com.talnemex.v3.dto.AudioshowDetailsDto
import com.talnemex.v3.dto.BannerDto
import com.talnemex.v3.dto.BestPriceDto
import com.talnemex.v3.dto.ChannelDetailsDto
import com.talnemex.v3.dto.CollectionDto
import com.talnemex.v3.dto.CompetitionDto
import com.talnemex.v3.dto.EpisodeWithSeriesDetailsDto
import com.talnemex.v3.dto.EpisodeWithShortSeriesAndSeasonDto
import com.talnemex.v3.dto.ExtendedAccessDto
import com.talnemex.v3.dto.ItemWithNameDto
import com.talnemex.v3.dto.MatchDetailsDto
import com.talnemex.v3.dto.MatchDto
import com.talnemex.v3.dto.MatchOrHighlightDto
import com.talnemex.v3.dto.MovieDetailsDto
import com.talnemex.v3.dto.NetworkInfoDto
import com.talnemex.v3.dto.NewsDto
import com.talnemex.v3.dto.NoVpaidDevicesListDto
import com.talnemex.v3.dto.PageDto
import com.talnemex.v3.dto.ProgramDto
import com.talnemex.v3.dto.ProgramEventDto
import com.talnemex.v3.dto.PromoCodeData
import com.talnemex.v3.dto.QuestionDto
import com.talnemex.v3.dto.QuestionPlatformDto
import com.talnemex.v3.dto.RadioStationDto
import com.talnemex.v3.dto.SearchSuggestionDto
import com.talnemex.v3.dto.SeriesDetailsDto
import com.talnemex.v3.dto.ShortAudioshowDto
import com.talnemex.v3.dto.ShortBlackoutDto
import com.talnemex.v3.dto.ShortChannelDto
import com.talnemex.v3.dto.ShortEventDto
import com.talnemex.v3.dto.ShortVodDto
import com.talnemex.v3.dto.StreamDto
import com.talnemex.v3.dto.TopMatchDto
import com.talnemex.v3.dto.VoteDto
import com.talnemex.v3.dto.configs.AndroidConfigDto
import com.talnemex.v3.dto.configs.AuthConfigDto
import com.talnemex.v3.dto.configs.ConfigDto
import com.talnemex.v3.dto.configs.ServerGeneratedConfigDto
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import rx.Single

interface RestApi {

    /**
     * Reads the generic client config with no arguments. The one-hour max-stale lets a cached copy
     * answer for up to 3600 seconds after it expires.
     */
    @GET("/v1/client_configs/generic")
    @Headers("Cache-Control: max-stale=3600")
    fun getGenericConfig(): Single<OneItemResponse<ConfigDto>>

    // ----- CLIENT CONFIGS -----
    @GET("/v1/client_configs/startup")
    @Headers("Cache-Control: max-stale=3600")
    fun getStartupConfig(): Single<OneItemResponse<AuthConfigDto>>

    /**
     * Reads the device list used to turn off VPAID. It uses the same hour-long stale window as the
     * other config reads, so a change on the server may take that long to reach a client that has
     * a cached copy.
     */
    @GET("/v1/client_configs/android_disable_vpaid_for_devices")
    @Headers("Cache-Control: max-stale=3600")
    fun getVpaidDisabledDevices(): Single<OneItemResponse<NoVpaidDevicesListDto>>

    /**
     * Unlike the config reads around it, this sends no max-stale header, so a stale cached copy is
     * not accepted for it under standard HTTP caching.
     */
    @GET("/v1/client_configs/android")
    fun getAndroidConfig(): Single<OneItemResponse<AndroidConfigDto>>

    /**
     * Reads the server-generated config block. The path segment starts with two underscores and is
     * used exactly as written.
     */
    @GET("/v1/client_configs/__server_generated")
    @Headers("Cache-Control: max-stale=3600")
    fun getServerGeneratedConfig(): Single<OneItemResponse<ServerGeneratedConfigDto>>
    // AUTH
    @GET("/v1/country_availability.json")
    fun getCountryAvailability(@QueryMap options: Map<String, String>): Single<OneItemResponse<CountryAvailability>>

    // ===============
    // PAGES
    // ===============
    @GET(
        "/v3/pages.json" +
                "?sort=relevance" +
                "&filter[type_in]=" +
                "navigation_page,built_in_page,main_page,content_page,competition_page,web_page,single_collection_page" +
                "&expand[content_page]=images,blocks" +
                "&expand[competition_page]=images,blocks" +
                "&expand[web_page]=images" +
                "&expand[built_in_page]=images" +
                "&expand[main_page]=blocks,images" +
                "&expand[single_collection_page]=images,blocks.search_filters_group.items,blocks.collection" +
                "&expand[navigation_page]=images," +
                "subpages.subpages.subpages," +
                "subpages.subpages.blocks.collections," +
                "subpages.blocks.collections," +
                "subpages.blocks.search_filters_group.items," +
                "subpages.subpages.blocks.search_filters_group.items"
    )
    /**
     * The filter admits seven page types, and each type has its own expand list. Navigation pages
     * expand subpages three levels deep, with their blocks, collections and search filter items at
     * the first and second levels, so a single call returns the whole page tree.
     */
    @Headers("Cache-Control: max-stale=3600")
    fun getPages(): Single<ListItemsResponse<PageDto>>

    /**
     * All three filters are required comma-separated strings. For example, passing ids "12,15"
     * asks for best prices of both resources in one request. The 20-second stale window is much
     * shorter than the hour used for catalog reads.
     */
    @GET("/v3/purchases/best_price.json?expand[best_price]=resource,billing_price")
    @Headers("Cache-Control: max-stale=20")
    fun getBestPrices(
        @Query("filter[plan_type_in]") types: String,
        @Query("filter[resource_type_in]") resourcesTypes: String,
        @Query("filter[resource_id_in]") resourcesIds: String
    ): Single<ListItemsResponse<BestPriceDto>>

    // ===============
    // ACCESSES
    // ===============
    @GET("/v1/accesses.json?expand[access]=resource")
    @Headers("Cache-Control: max-stale=20")
    fun getAccesses(
        @Query("filter[resource_type_in]") type: String,
        @Query("filter[resource_id_in]") id: String
    ): Single<ListItemsResponse<AccessDto>>

    /**
     * Differs from getAccesses in version and expansion. It adds the reason object, that object's
     * rent plan and expires_at, so each ExtendedAccessDto carries why access was granted and when
     * it ends.
     */
    @GET("/v3/accesses.json?expand[access]=reason_object,reason_object.rent_plan,resource,expires_at")
    @Headers("Cache-Control: max-stale=20")
    fun getExtendedAccesses(
        @Query("filter[resource_type_in]") types: String,
        @Query("filter[resource_id_in]") ids: String
    ): Single<ListItemsResponse<ExtendedAccessDto>>

    /**
     * Sends a POST with no body and no parameters. Only the BaseServerResponse envelope comes
     * back, with no item.
     */
    @POST("/v1/find_my_remote")
    fun findMyRemote(): Single<BaseServerResponse>

    // ===============
    // PROMOCODES
    // ===============
    @GET("/v1/promo_codes/{id}.json?expand[promo_code]=promo")
    fun getPromoCode(@Path("id") id: String): Single<OneItemResponse<PromoCodeData>>

    // ===============
    // COLLECTIONS
    // ===============
    @GET("/v1/collections/{id}.json?expand[collection]=search_filters_group.items")
    @Headers("Cache-Control: max-stale=3600")
    fun getCollection(@Path("id") id: String): Single<OneItemResponse<CollectionDto>>

    // ===============
    // COLLECTION ITEMS
    // ===============
    @GET(
        "/v1/collection_items.json?sort=relevance" +
                "&expand[channel]=images,live_preview" +
                "&fields[channel]=id,slug,name,catchup_availability,markers,position"
    )
    /**
     * One of several methods that call the same collection_items endpoint with different expand
     * and fields lists. The chosen method decides the DTO the items are parsed into. Every entry
     * of filterParams becomes one more query parameter, so an empty map adds nothing.
     */
    @Headers("Cache-Control: max-stale=3600")
    fun getCollectionChannels(
        @Query("filter[collection_id_eq]") segmentId: String,
        @Query("page[offset]") offset: Int,
        @Query("page[limit]") limit: Int,
        @QueryMap filterParams: Map<String, String>
    ): Single<ListItemsResponse<ShortChannelDto>>

    /**
     * Expands images, genres, the external catalog's images and studio images for movie items.
     * Genres are cut down to id and name.
     */
    @GET(
        "/v1/collection_items.json?sort=relevance" +
                "&expand[movie]=images,genres,external_catalog.images,studios.images" +
                "&fields[movie]=id,slug,name,markers,release_date,external_deeplink" +
                "&fields[external_catalog]=images,platforms_package_id" +
                "&fields[genre]=id,name"
    )
    /**
     * Parses collection items as ShortVodDto. To read the third page of 20, pass offset 40 and
     * limit 20.
     */
    @Headers("Cache-Control: max-stale=3600")
    fun getCollectionMovies(
        @Query("filter[collection_id_eq]") segmentId: String,
        @Query("page[offset]") offset: Int,
        @Query("page[limit]") limit: Int,
        @QueryMap filterParams: Map<String, String>
    ): Single<ListItemsResponse<ShortVodDto>>

    /**
     * Same expansion and field set as the movie variant, but under the series key. Both variants
     * parse into ShortVodDto.
     */
    @GET(
        "/v1/collection_items.json?sort=relevance" +
                "&expand[series]=images,genres,external_catalog.images,studios.images" +
                "&fields[series]=id,slug,name,markers,release_date,external_deeplink" +
                "&fields[external_catalog]=images,platforms_package_id" +
                "&fields[genre]=id,name"
    )
    /**
     * segmentId is sent as filter[collection_id_eq]. Extra filters come through filterParams, for
     * example mapOf("filter[genres_id_in]" to "4").
     */
    @Headers("Cache-Control: max-stale=3600")
    fun getCollectionSeries(
        @Query("filter[collection_id_eq]") segmentId: String,
        @Query("page[offset]") offset: Int,
        @Query("page[limit]") limit: Int,
        @QueryMap filterParams: Map<String, String>
    ): Single<ListItemsResponse<ShortVodDto>>

    /**
     * Expands both competition_match and competition_highlight. This is why the items parse into
     * MatchOrHighlightDto, a type that can hold either one.
     */
    @GET(
        "/v1/collection_items.json?sort=relevance" +
                "&expand[competition_match]=competitors,competitors.images,stadium,results,stage_unit," +
                "program_event,program_event.images,program_event.channel.catchup_availability,images" +
                "&expand[competition_highlight]=images"
    )
    /**
     * Paging and filterParams work as in the other collection_items methods.
     */
    @Headers("Cache-Control: max-stale=3600")
    fun getCollectionMatches(
        @Query("filter[collection_id_eq]") segmentId: String,
        @Query("page[offset]") offset: Int,
        @Query("page[limit]") limit: Int,
        @QueryMap filterParams: Map<String, String>
    ): Single<ListItemsResponse<MatchOrHighlightDto>>

    /**
     * Expands each program event's channel, with its catchup availability and images. The event is
     * trimmed to id, name, start_at and end_at.
     */
    @GET(
        "/v1/collection_items.json?sort=relevance" +
                "&expand[program_event]=channel,channel.catchup_availability,channel.images,images" +
                "&fields[program_event]=id,name,start_at,end_at" +
                "&fields[channel]=id,name,images,catchup_availability"
    )
    /**
     * Parses into ShortEventDto, the same type that searchProgramEvents returns.
     */
    @Headers("Cache-Control: max-stale=3600")
    fun getCollectionEvents(
        @Query("filter[collection_id_eq]") segmentId: String,
        @Query("page[offset]") offset: Int,
        @Query("page[limit]") limit: Int,
        @QueryMap filterParams: Map<String, String>
    ): Single<ListItemsResponse<ShortEventDto>>

    /**
     * Audio show items get id, slug, name, markers and alt_description, plus images, genres and
     * external catalog images.
     */
    @GET(
        "/v1/collection_items.json?sort=relevance" +
                "&fields[audio_show]=id,slug,name,markers,alt_description" +
                "&expand[audio_show]=images,genres,external_catalog.images" +
                "&fields[external_catalog]=images"
    )
    /**
     * Paging and filterParams work as for the other collection item lists.
     */
    @Headers("Cache-Control: max-stale=3600")
    fun getCollectionAudioshows(
        @Query("filter[collection_id_eq]") segmentId: String,
        @Query("page[offset]") offset: Int,
        @Query("page[limit]") limit: Int,
        @QueryMap filterParams: Map<String, String>
    ): Single<ListItemsResponse<ShortAudioshowDto>>

    /**
     * Radio station items are trimmed to id, name, description and number, with images and genres
     * expanded. This is the same shape getRadioStations asks for.
     */
    @GET(
        "/v1/collection_items.json?sort=relevance" +
                "&fields[radio_station]=id,name,description,number" +
                "&expand[radio_station]=images,genres"
    )
    /**
     * Parses into RadioStationDto, so the results can be handled like those of getRadioStations
     * and searchRadioStations.
     */
    @Headers("Cache-Control: max-stale=3600")
    fun getRadioStationsInCollection(
        @Query("filter[collection_id_eq]") segmentId: String,
        @Query("page[offset]") offset: Int,
        @Query("page[limit]") limit: Int,
        @QueryMap filterParams: Map<String, String>
    ): Single<ListItemsResponse<RadioStationDto>>

    /**
     * News items expand images and video_file. The same expansion is used by getNews for a single
     * item.
     */
    @GET("/v1/collection_items.json?sort=relevance&expand[news]=images,video_file")
    @Headers("Cache-Control: max-stale=3600")
    fun getCollectionNews(
        @Query("filter[collection_id_eq]") segmentId: String,
        @Query("page[offset]") offset: Int,
        @Query("page[limit]") limit: Int,
        @QueryMap filterParams: Map<String, String>
    ): Single<ListItemsResponse<NewsDto>>

    // ===============
    // SEARCH
    // ===============
    @GET("/v1/search/suggestions.json?filter[resource_type_in]=channels,movies,series")
    fun getSearchSuggestions(
        @Query("query") query: String
    ): Single<ListItemsResponse<SearchSuggestionDto>>

    /**
     * Asks for one result only, through page[limit]=1. Each resource type is trimmed to id, name
     * and object, with images, so the response carries just enough to show a single best hit.
     */
    @GET("/v1/search/top_match.json?page[limit]=1&filter[resource_type_in]=channels,movies,series,program_events&expand[channel]=images&fields[channel]=id,name,object&expand[movie]=images&fields[movie]=id,name,object&expand[series]=images&fields[series]=id,name,object&expand[radio_stations]=images&fields[radio_stations]=id,name,object&expand[audio_shows]=images&fields[audio_shows]=id,name,object&expand[program_events]=images&fields[program_events]=id,name,object")
    fun getTopMatch(
        @Query("query") query: String
    ): Single<ListItemsResponse<TopMatchDto>>

    // =====================
    // CHANNELS
    // =====================
    @GET("/v1/channels/{id}.json?expand[channel]=images,live_preview,live_stream,distribution,certification_ratings")
    @Headers("Cache-Control: max-stale=3600")
    fun getChannelDetails(
        @Path("id") id: String
    ): Single<OneItemResponse<ChannelDetailsDto>>

    /**
     * Uses the same expand and fields as getCollectionChannels, so both lists fill ShortChannelDto
     * the same way.
     */
    @GET(
        "/v1/channels.json?sort=relevance" +
            "&expand[channel]=images,live_preview" +
            "&fields[channel]=id,slug,name,catchup_availability,markers,position"
    )
    /**
     * Only offset and limit are required. Called from Kotlin with just those two, every filter
     * defaults to null and is left out. catchupAvailable becomes "true" or "false" in the URL. For
     * example, offset 0, limit 20 and genresIds "3,7" add page[offset]=0, page[limit]=20 and
     * filter[genres_id_in]=3,7.
     */
    @Headers("Cache-Control: max-stale=3600")
    fun getShortChannels(
        @Query("page[offset]") offset: Int,
        @Query("page[limit]") limit: Int,
        @Query("filter[genres_id_in]") genresIds: String? = null,
        @Query("filter[language_iso2_in]") languagesIds: String? = null,
        @Query("filter[countries_id_in]") countriesIds: String? = null,
        @Query("filter[id_in]") idsIn: String? = null,
        @Query("filter[id_not_in]") idsNotIn: String? = null,
        @Query("filter[products_id_in]") productId: String? = null,
        @Query("filter[catchup_available_true]") catchupAvailable: Boolean? = null,
        @Query("filter[position_eq]") position: Int? = null
    ): Single<ListItemsResponse<ShortChannelDto>>

    /**
     * Calls the search endpoint but keeps relevance sort and the same channel fields as
     * getShortChannels.
     */
    @GET(
        "/v1/search/channels.json?sort=relevance" +
            "&expand[channel]=images,live_preview" +
            "&fields[channel]=id,slug,name,catchup_availability,markers,position"
    )
    /**
     * query is required and not nullable. Each distinct query string becomes its own cache entry.
     */
    @Headers("Cache-Control: max-stale=3600")
    fun searchChannels(
        @Query("page[offset]") offset: Int,
        @Query("page[limit]") limit: Int,
        @Query("query") query: String
    ): Single<ListItemsResponse<ShortChannelDto>>

    /**
     * resource and id form the path. For example, resource "x" and id "5" give
     * /v1/x/5/stream.json, with the values percent-encoded by Retrofit. protocol and both screen
     * sizes are always sent. The seven nullable values are left out when null. No max-stale header
     * is sent.
     */
    @GET("/v1/{resource}/{id}/stream.json")
    fun getStream(
        @Path(value = "resource", encoded = false) resource: String,
        @Path("id") id: String,
        @Query("drm") drm: String?,
        @Query("protocol") protocol: String,
        @Query("screen_height") screenHeight: Int,
        @Query("screen_width") screenWidth: Int,
        @Query("video_codec") videoCodec: String?,
        @Query("audio_codec") audioCodec: String?,
        @Query("vcas") vcas: String?,
        @Query("device_connection_type") connectionType: String?,
        @Query("player") player: String?
    ): Single<OneItemResponse<StreamDto>>

    // =====================
    // USERS
    // =====================
    @GET("/v1/user/avatars.json")
    @Headers("Cache-Control: max-stale=3600")
    fun getUserAvatars(@QueryMap options: Map<String, String>): Single<ListItemsResponse<AvatarData>>

    // =====================
    // RADIO
    // =====================
    @GET(
        "/v1/radio_stations.json?sort=relevance&" +
            "&fields[radio_station]=id,name,description,number&expand[radio_station]=images,genres"
    )
    /**
     * All four filters are optional and default to null, so calling this with only offset and
     * limit lists stations without filtering.
     */
    @Headers("Cache-Control: max-stale=3600")
    fun getRadioStations(
        @Query("page[offset]") offset: Int,
        @Query("page[limit]") limit: Int,
        @Query("filter[id_in]") stationIds: String? = null,
        @Query("filter[genres_id_in]") genresIds: String? = null,
        @Query("filter[language_iso2_in]") languagesIds: String? = null,
        @Query("filter[countries_id_in]") countriesIds: String? = null
    ): Single<ListItemsResponse<RadioStationDto>>

    /**
     * Search episodes by ids.
     *
     * @param ids comma separated string
     */
    @GET(
        "/v1/episodes.json?expand[episode]=images,series,season,series.external_catalog.images,series.studios.images" +
            ",video_file,content_storage_time" +
            "&fields[episode]=id,slug,name,number,markers,downloadable" +
            "&fields[season]=number" +
            "&fields[series]=id,name,has_season" +
            "&fields[external_catalog]=images"
    )
    /**
     * ids is nullable, and when it is null filter[id_in] is left out of the URL. Each episode
     * comes with its series, season number, video file and content storage time.
     */
    @Headers("Cache-Control: max-stale=3600")
    fun getEpisodes(
        @Query("filter[id_in]") ids: String?,
        @Query("page[offset]") offset: Int,
        @Query("page[limit]") limit: Int
    ): Single<ListItemsResponse<EpisodeWithShortSeriesAndSeasonDto>>

    /**
     * Expands the whole parent series, including its seasons, their episodes, cast, ratings and
     * trailer. A single call therefore gives the episode together with every sibling episode.
     */
    @GET("/v1/episodes/{id}.json?expand[episode]=series.images,series.external_catalog.images,series.seasons," +
        "series.language,series.seasons.episodes,series.seasons.episodes.images," +
        "series.seasons.episodes.distribution,series.seasons.episodes.video_file," +
        "series.genres,series.cast_members,series.cast_members.person,series.certification_ratings," +
        "series.ratings,series.trailer,series.trailer.video_file,series.studios.images," +
        "series.seasons.episodes.markers,content_storage_time,series.seasons.slug," +
        "series.seasons.episodes.slug")
    /**
     * Uses the hour-long stale window, the same as getSeriesDetails, whose expand list is nearly
     * the same one without the series. prefix.
     */
    @Headers("Cache-Control: max-stale=3600")
    fun getEpisodeDetails(@Path("id") id: String): Single<OneItemResponse<EpisodeWithSeriesDetailsDto>>

    /**
     * @param pivotDate pivot date in iso format
     */
    @GET("/v2/epg/program_events.json")
    @Headers("Cache-Control: max-stale=30")
    fun getChannelProgramEvents(
        @Query("channel_id") channelId: String,
        @Query("pivot_date") pivotDate: String?,
        @Query("region_uid") regionUid: String?
    ): Single<ListItemsResponse<ProgramEventDto>>

    /**
     * This lists the events of one program on one channel. No max-stale header is sent.
     */
    @GET("/v2/epg/programs/{program_id}/program_events.json")
    fun getProgramEventsByProgram(
        @Path("program_id") programId: String,
        @Query("channel_id") channelId: String,
        @Query("region_uid") regionUid: String?
    ): Single<ListItemsResponse<ProgramEventDto>>

    /**
     * Fetches one event by id from the v2 EPG path with no expansion and no max-stale header.
     * getProgram, by contrast, uses the v1 path.
     */
    @GET("/v2/epg/program_events/{id}.json")
    fun getProgramEvent(
        @Path("id") id: String
    ): Single<OneItemResponse<ProgramEventDto>>

    // =====================
    // NEWS
    // =====================
    @GET("/v1/news/{id}.json?expand[news]=images,video_file")
    fun getNews(@Path("id") id: String): Single<OneItemResponse<NewsDto>>

    // ==============
    // MOVIES
    // ==============
    @GET(
        "/v1/movies.json?sort=relevance&" +
            "&expand[movie]=images,genres,external_catalog.images,studios.images" +
            "&fields[movie]=id,slug,name,markers,release_date,external_deeplink" +
            "&fields[external_catalog]=images,platforms_package_id&fields[genre]=id,name"
    )
    /**
     * Has filters for id and product in addition to the genre, language and country ones.
     * getShortSeries has no id filter.
     */
    @Headers("Cache-Control: max-stale=3600")
    fun getShortMovies(
        @Query("page[offset]") offset: Int,
        @Query("page[limit]") limit: Int,
        @Query("filter[genres_id_in]") genresIds: String? = null,
        @Query("filter[language_iso2_in]") languagesIds: String? = null,
        @Query("filter[countries_id_in]") countriesIds: String? = null,
        @Query("filter[id_in]") idsIn: String? = null,
        @Query("filter[products_id_in]") productId: String? = null
    ): Single<ListItemsResponse<ShortVodDto>>

    /**
     * startDate and endDate are sent as the lower (gteq) and upper (lteq) bounds on query_date. A
     * null bound is left out of the URL.
     */
    @GET(
        "/v1/search/movies.json?sort=relevance" +
            "&expand[movie]=images,genres,external_catalog.images,studios.images" +
            "&fields[movie]=id,slug,name,markers,release_date,external_deeplink" +
            "&fields[external_catalog]=images,platforms_package_id" +
            "&fields[genre]=id,name"
    )
    /**
     * Each combination of query and date bounds is its own URL and so its own cache entry.
     */
    @Headers("Cache-Control: max-stale=3600")
    fun searchMovies(
        @Query("page[offset]") offset: Int,
        @Query("page[limit]") limit: Int,
        @Query("query") query: String,
        @Query("filter[query_date_gteq]") startDate: String?,
        @Query("filter[query_date_lteq]") endDate: String?
    ): Single<ListItemsResponse<ShortVodDto>>

    /**
     * Expands cast with person, trailer with its images and video file, and the movie's own video
     * file, distribution, language and content storage time. The detail screen data comes from
     * this single response.
     */
    @GET("/v1/movies/{id}.json?expand[movie]=images,genres,external_catalog.images," +
        "certification_ratings,cast_members,cast_members.person,ratings,countries,trailer,trailer.images," +
        "trailer.video_file,studios,video_file,distribution,language,content_storage_time")
    /**
     * id goes into the path and is percent-encoded. The hour-long stale window applies.
     */
    @Headers("Cache-Control: max-stale=3600")
    fun getMovieDetails(@Path("id") id: String): Single<OneItemResponse<MovieDetailsDto>>

    // ==============
    // SERIES
    // ==============
    @GET(
        "/v1/series.json?sort=relevance" +
            "&expand[series]=images,genres,external_catalog.images,studios.images" +
            "&fields[series]=id,slug,name,markers,release_date,external_deeplink" +
            "&fields[external_catalog]=images,platforms_package_id&fields[genre]=id,name"
    )
    /**
     * Only offset and limit are required. The four filters default to null and are then left out
     * of the URL.
     */
    @Headers("Cache-Control: max-stale=3600")
    fun getShortSeries(
        @Query("page[offset]") offset: Int,
        @Query("page[limit]") limit: Int,
        @Query("filter[genres_id_in]") genresIds: String? = null,
        @Query("filter[language_iso2_in]") languagesIds: String? = null,
        @Query("filter[countries_id_in]") countriesIds: String? = null,
        @Query("filter[products_id_in]") productId: String? = null
    ): Single<ListItemsResponse<ShortVodDto>>

    /**
     * Has the same parameter list as searchMovies: the date bounds go to filter[query_date_gteq]
     * and filter[query_date_lteq] and are left out when null.
     */
    @GET(
        "/v1/search/series.json?sort=relevance" +
            "&expand[series]=images,genres,external_catalog.images,studios.images" +
            "&fields[series]=id,slug,name,markers,release_date,external_deeplink" +
            "&fields[external_catalog]=images,platforms_package_id" +
            "&fields[genre]=id,name"
    )
    /**
     * Parses into ShortVodDto, the same type as the movie search, so callers can treat both lists
     * alike.
     */
    @Headers("Cache-Control: max-stale=3600")
    fun searchSeries(
        @Query("page[offset]") offset: Int,
        @Query("page[limit]") limit: Int,
        @Query("query") query: String,
        @Query("filter[query_date_gteq]") startDate: String?,
        @Query("filter[query_date_lteq]") endDate: String?
    ): Single<ListItemsResponse<ShortVodDto>>

    /**
     * Expands seasons and their episodes together with each episode's images, distribution, video
     * file, markers and content storage time, as well as series-level cast, ratings and trailer.
     */
    @GET("/v1/series/{id}.json?expand[series]=images,external_catalog.images,seasons,language,seasons.episodes," +
        "seasons.episodes.images,seasons.episodes.distribution,seasons.episodes.video_file," +
        "genres,cast_members,cast_members.person,certification_ratings,ratings,trailer,trailer.video_file," +
        "studios.images,seasons.episodes.markers,seasons.episodes.content_storage_time,seasons.slug," +
        "seasons.episodes.slug")
    /**
     * Hour-long stale window, which matches getEpisodeDetails.
     */
    @Headers("Cache-Control: max-stale=3600")
    fun getSeriesDetails(@Path("id") id: String): Single<OneItemResponse<SeriesDetailsDto>>

    // ==============
    // FILTERS
    // ==============
    @GET("/v1/{filterType}.json?sort=name&fields[language]=iso2,name&fields[language]=iso2,name")
    @Headers("Cache-Control: max-stale=3600")
    fun getItemsByType(
        @Path("filterType") filterType: String,
        @Query("filter[resource_type_in]") appContentType: String,
        @Query("page[offset]") offset: Int,
        @Query("page[limit]") limit: Int
    ): Single<ListItemsResponse<ItemWithNameDto>>

    // ==============
    // NETWORKS
    // ==============
    @GET("/v1/networks")
    fun getNetworkInfo(): Single<OneItemResponse<NetworkInfoDto>>

    // ==============
    // COMPETITIONS
    // ==============
    @GET("/v1/competitions/matches/{id}.json?expand[competition_match]=competitors,competitors.images,stadium,results,stage_unit," +
        "program_event,program_event.images,program_event.channel.catchup_availability,images,highlights,highlights.images")
    /**
     * Differs from the expansion used in getCompetitionMatches by adding highlights and their
     * images. It sends no max-stale header, so a stale cached copy is not used.
     */
    fun getCompetitionMatch(
        @Path("id") matchId: String
    ): Single<OneItemResponse<MatchDetailsDto>>

    /**
     * Matches come back sorted by starts_at. competitionId and ids are left out of the URL when
     * null.
     */
    @GET(
        "/v1/competitions/matches.json?sort=starts_at&" +
            "expand[competition_match]=competitors,competitors.images,stadium,results,stage_unit," +
            "program_event,program_event.images,program_event.channel.catchup_availability,images"
    )
    /**
     * The sort and expand are fixed in the URL. offset and limit are required, and there is no
     * cache header.
     */
    fun getCompetitionMatches(
        @Query("competition_id") competitionId: String?,
        @Query("filter[id_in]") ids: String?,
        @Query("page[offset]") offset: Int,
        @Query("page[limit]") limit: Int
    ): Single<ListItemsResponse<MatchDto>>

    /**
     * Expands stages with their groups, group competitors and standings, and stage-level standings
     * with each competitor and the competitor's images, so the whole table comes in one call.
     */
    @GET("/v1/competitions/competitions/{id}.json" +
        "?expand[competition]=stages,stages.groups,stages.groups.competitors,stages.groups.standings,stages.groups.competitors.images,stages.standings,stages.standings.competitor,stages.standings.competitor.images,")
    /**
     * matchId and competitionId are both passed as path values. This call sends no max-stale
     * header.
     */
    fun getCompetition(@Path("id") competitionId: String): Single<OneItemResponse<CompetitionDto>>

    // ==============
    // FAQS
    // ==============

    @GET("/v1/faq/platforms.json")
    fun getFaqPlatforms(): Single<ListItemsResponse<QuestionPlatformDto>>

    /**
     * Both filters default to null. Calling it with no arguments returns all questions sorted by
     * relevance. Passing a platforms value adds filter[platforms_include].
     */
    @GET("/v1/faq/questions.json?sort=relevance")
    fun getQuestions(
        @Query("filter[platforms_include]") platformsIn: String? = null,
        @Query("filter[section_in]") sectionIds: String? = null
    ): Single<ListItemsResponse<QuestionDto>>

    // =========
    // BANNERS
    // =========

    @GET(
        "/v1/banners.json?sort=relevance&expand[banner]=images" +
                "&fields[banner]=id,title,subtitle,deeplink,text_position"
    )
    /**
     * pageId is required and is sent as filter[pages_id_in]. Banners are trimmed to id, title,
     * subtitle, deeplink and text_position, with images.
     */
    @Headers("Cache-Control: max-stale=3600")
    fun getBanners(
        @Query("filter[pages_id_in]") pageId: String,
        @Query("page[offset]") offset: Int,
        @Query("page[limit]") limit: Int
    ): Single<ListItemsResponse<BannerDto>>

    /**
     * resourceType and id together select the resource whose votes are read. The response carries
     * one VoteDto.
     */
    @GET("/v1/{resourceType}/{id}/votes")
    fun getVotes(
        @Path("resourceType") resourceType: String,
        @Path("id") resourceId: String
    ): Single<OneItemResponse<VoteDto>>

    /**
     * action is put into the path as the last segment. The server replies with the VoteDto after
     * the vote.
     */
    @POST("/v1/{resourceType}/{id}/votes/{action}")
    fun postVote(
        @Path("resourceType") resourceType: String,
        @Path("id") resourceId: String,
        @Path("action") action: String
    ): Single<OneItemResponse<VoteDto>>

    /**
     * Uses the same path as getVotes, but with DELETE. Only the BaseServerResponse envelope comes
     * back.
     */
    @DELETE("/v1/{resourceType}/{id}/votes")
    fun deleteVote(
        @Path("resourceType") resourceType: String,
        @Path("id") resourceId: String
    ): Single<BaseServerResponse>

    // ==============
    // BLACKOUTS
    // ==============
    @GET("/v1/blackouts.json?sort=start_at")
    @Headers("Cache-Control: max-stale=3600")
    fun getBlackouts(
        @Query("page[offset]") offset: Int,
        @Query("page[limit]") limit: Int,
        @Query("filter[channel_id_in]") channelIds: String? = null
    ): Single<ListItemsResponse<ShortBlackoutDto>>

    // ==============
    // RADIO
    // ==============
    @GET(
        "/v1/search/radio_stations.json?fields[radio_station]=id,name,description,number" +
            "&expand[radio_station]=images,genres"
    )
    /**
     * Uses the same fields and expand as getRadioStations, but adds no sort parameter and sends no
     * cache header.
     */
    fun searchRadioStations(
        @Query("page[offset]") offset: Int,
        @Query("page[limit]") limit: Int,
        @Query("query") query: String
    ): Single<ListItemsResponse<RadioStationDto>>

    // ==============
    // PROGRAMS
    // ==============
    @GET(
        "/v1/epg/programs/{id}.json?expand[program]=genres,images,cast_members,cast_members.person," +
            "program_type&fields[program]=id,name,production_countries,production_year"
    )
    /**
     * Limits the program's fields to id, name, production countries and production year. Genres,
     * images, cast with person and program type are expanded.
     */
    @Headers("Cache-Control: max-stale=3600")
    fun getProgram(@Path("id") programId: String): Single<OneItemResponse<ProgramDto>>

    // ==============
    // PROGRAM EVENTS
    // ==============
    @GET(
        "/v1/search/epg/program_events.json?sort=relevance" +
            "&expand[program_event]=channel,channel.catchup_availability,channel.images,images" +
            "&fields[program_event]=id,name,start_at,end_at&fields[channel]=id,name,images,catchup_availability"
    )
    /**
     * startAfter and endBefore use strict comparisons: start_at must be greater than startAfter and
     * end_at less than endBefore. All six parameters are always sent.
     */
    fun searchProgramEvents(
        @Query("page[offset]") offset: Int,
        @Query("page[limit]") limit: Int,
        @Query("filter[start_at_gt]") startAfter: String,
        @Query("filter[end_at_lt]") endBefore: String,
        @Query("filter[live_or_catchup_availability_period_cont]") currentTime: String,
        @Query("query") query: String
    ): Single<ListItemsResponse<ShortEventDto>>

    // ==============
    // AUDIOSHOWS
    // ==============
    @GET(
        "/v1/search/audio_shows.json?fields[audio_show]=id,slug,name,markers,alt_description" +
            "&expand[audio_show]=images,genres,external_catalog.images" +
            "&fields[external_catalog]=images"
    )
    /**
     * Date bounds work as in searchMovies: filter[query_date_gteq] and filter[query_date_lteq] are
     * each left out when null.
     */
    fun searchAudioshows(
        @Query("page[offset]") offset: Int,
        @Query("page[limit]") limit: Int,
        @Query("query") query: String,
        @Query("filter[query_date_gteq]") startDate: String?,
        @Query("filter[query_date_lteq]") endDate: String?
    ): Single<ListItemsResponse<ShortAudioshowDto>>

    /**
     * The path has no .json suffix. The expand list pulls in the parts along with each part's
     * video file, images and content storage time.
     */
    @GET(
        "/v1/audio_shows/{id}?expand[audio_show]=parts,parts.video_file,parts.images,slug,images,alt_description," +
            "genres,countries,cast_members,certification_ratings,parts.content_storage_time,external_catalog.images,ratings"
    )
    /**
     * No max-stale header is sent, so every details fetch needs a fresh or revalidated response.
     */
    fun getAudioshowDetails(@Path("id") audioshowId: String): Single<OneItemResponse<AudioshowDetailsDto>>

    /**
     * Parses into the PartDto nested in AudioshowDetailsDto, so a single part has the same shape
     * as a part inside the details response.
     */
    @GET("/v1/parts/{id}")
    @Headers("Cache-Control: max-stale=3600")
    fun getAudioshowPart(@Path("id") partId: String): Single<OneItemResponse<AudioshowDetailsDto.PartDto>>
}
