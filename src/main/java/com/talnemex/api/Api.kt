/*
 * Wraps a Retrofit REST interface in Rx Single calls for content lists, details, configs, access
 * checks and playback streams. Most methods either unwrap a response's data field or turn a paged
 * response into an ItemsChunk whose next params carry a new offset. Every call reaches the server
 * through the companion's rest or restNoAuth getters, which read the current authenticated or
 * unauthenticated client on each access, so initCreators, setCreator and setNoAuthCreator affect
 * calls made after them. Id lists are either sliced per page locally or split into groups of
 * DEFAULT_LIMIT fetched one after another. Event search rounds its time window to quarter hours.
 */
package com.talnemex.api

import android.graphics.Point
import app.items.chunks.ItemsChunk
import app.player.VcasManager
import app.settings.SettingsHolder
import com.talnemex.api.util.AllItemsLoaderImpl
import com.talnemex.api.util.ApiQuery
import com.talnemex.api.util.ApiUtils
import com.talnemex.api.util.ListItemsResponse
import com.talnemex.connectivity.ConnectionManager
import com.talnemex.connectivity.ConnectionStatus
import com.talnemex.data.AvatarData
import com.talnemex.kotlin.extensions.rx.errorWhen
import com.talnemex.libcommonutils.date.DateFormatHelper
import com.talnemex.libdeviceutils.DeviceUtils
import com.talnemex.libmediaplayercommon.base.player.utils.SurfaceUtils
import com.talnemex.utils.ConfigLoader
import com.talnemex.utils.lifecycle.ActivityHolder
import com.talnemex.v3.dto.NoVpaidDevicesListDto
import com.talnemex.v3.dto.PageDto
import com.talnemex.v3.dto.QuestionDto
import com.talnemex.v3.dto.QuestionPlatformDto
import com.talnemex.v3.dto.ShortChannelDto
import com.talnemex.v3.dto.ShortEventDto
import com.talnemex.v3.dto.ShortVodDto
import com.talnemex.v3.dto.StreamDto
import com.talnemex.v3.dto.configs.AuthConfigDto
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.params.ChannelsParams
import com.talnemex.v3.items.params.CollectionItemsParams
import com.talnemex.v3.items.params.MatchesParams
import com.talnemex.v3.items.params.PaginatedByIdsParams
import com.talnemex.v3.items.params.PaginatedSearchParams
import com.talnemex.v3.items.params.PaginationWithFiltersParams
import com.talnemex.v3.items.params.ProductItemsParams
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Single

/**
 * Instances hold no state of their own; every method goes through the shared clients in the
 * companion object, so all Api instances talk to the same RestApi.
 */
class Api {

    /**
     * Builds an ApiQuery that expands avatar with image, calls fill with defaultQuery(), and
     * passes that model to getUserAvatars. Unlike most methods here, the whole list response is
     * returned rather than only its data.
     */
    fun getAvatars(): Single<ListItemsResponse<AvatarData>> {
        val model = ApiQuery().apply {
            expand("avatar")
                .with("image")
        }.fill(defaultQuery())
        return rest.getUserAvatars(model)
    }

    fun pages(): Single<List<PageDto>> =
        rest.getPages().map { it.data }

    /**
     * Sends three comma-joined lists: plan types by apiName, resource types by apiType with
     * duplicates removed, and resource ids in the given order. Example: two movies and one series
     * give two entries in resourcesTypes but three in resourcesIds, so the ids do not line up with
     * the types by position.
     */
    fun bestPrices(resources: List<ContentToPurchase>, types: List<PaymentPlan.RentPlan.Type>) =
        rest.getBestPrices(
            types = types.joinToString(",") { it.apiName },
            resourcesTypes = resources.map { it.apiType }.distinct().joinToString(","),
            resourcesIds = resources.joinToString(",") { it.id }
        ).map { it.data }

    fun audioshowPartDetails(id: String) =
        rest.getAudioshowPart(id).map { it.data }

    fun channelDetails(id: String) =
        rest.getChannelDetails(id).map { it.data }

    /**
     * The lambda given to mapResponseToChunk copies params with only the offset replaced; that
     * copy is how the next chunk's params are built. Every paged method below that passes
     * copy(offset = it) works the same way.
     */
    fun productChannels(params: ProductItemsParams) =
        rest.getShortChannels(
            productId = params.productId,
            limit = params.limit,
            offset = params.offset
        ).map { ApiUtils.mapResponseToChunk(it, params) { copy(offset = it) } }

    fun shortChannelsSearch(params: PaginatedSearchParams) =
        rest.searchChannels(
            offset = params.offset,
            limit = params.limit,
            query = params.query
        ).map { ApiUtils.mapResponseToChunk(it, params) { copy(offset = it) } }

    fun productMovies(params: ProductItemsParams) =
        rest.getShortMovies(
            productId = params.productId,
            limit = params.limit,
            offset = params.offset
        ).map { ApiUtils.mapResponseToChunk(it, params) { copy(offset = it) } }

    fun getCollectionAudioshows(params: CollectionItemsParams) =
        rest.getCollectionAudioshows(
            segmentId = params.collectionId,
            limit = params.limit,
            offset = params.offset,
            filterParams = params.filtersParams
        ).map { ApiUtils.mapResponseToChunk(it, params) { copy(offset = it) } }

    fun productSeries(params: ProductItemsParams) =
        rest.getShortSeries(
            productId = params.productId,
            limit = params.limit,
            offset = params.offset
        ).map { ApiUtils.mapResponseToChunk(it, params) { copy(offset = it) } }

    fun collectionById(id: String) =
        rest.getCollection(id).map { it.data }

    /**
     * The !! throws inside map when the response has no data, so the Single fails instead of
     * emitting null. The same holds for every other data!! in this class.
     */
    fun programDetails(id: String) =
        rest.getProgram(id).map { it.data!! }

    fun getCollectionChannels(params: CollectionItemsParams) =
        rest.getCollectionChannels(
            segmentId = params.collectionId,
            limit = params.limit,
            offset = params.offset,
            filterParams = params.filtersParams
        ).map { ApiUtils.mapResponseToChunk(it, params) { copy(offset = it) } }

    /**
     * errorWhen runs the invalidData() check on the response ahead of the map that unwraps data
     * with !!.
     */
    fun promoCodeInfo(id: String) =
        rest.getPromoCode(id).errorWhen { it.invalidData() }.map { it.data!! }

    fun getCollectionEvents(params: CollectionItemsParams) =
        rest.getCollectionEvents(
            segmentId = params.collectionId,
            limit = params.limit,
            offset = params.offset,
            filterParams = params.filtersParams
        ).map { ApiUtils.mapResponseToChunk(it, params) { copy(offset = it) } }

    fun questions(platform: String): Single<List<QuestionDto>> =
        rest.getQuestions(platformsIn = platform).map { it.data }

    fun getCollectionMatchesAndHighlights(params: CollectionItemsParams) =
        rest.getCollectionMatches(
            segmentId = params.collectionId,
            limit = params.limit,
            offset = params.offset,
            filterParams = params.filtersParams
        ).map { ApiUtils.mapResponseToChunk(it, params) { copy(offset = it) } }

    fun questionPlatforms(): Single<List<QuestionPlatformDto>> =
        rest.getFaqPlatforms().map { it.data }

    fun getCollectionMovies(params: CollectionItemsParams) =
        rest.getCollectionMovies(
            segmentId = params.collectionId,
            limit = params.limit,
            offset = params.offset,
            filterParams = params.filtersParams
        ).map { ApiUtils.mapResponseToChunk(it, params) { copy(offset = it) } }

    /**
     * Each filter list is sent as a comma-joined string only when it has entries; an empty list is
     * sent as null, so that filter is left out of the request.
     */
    fun radioStations(params: PaginationWithFiltersParams) =
        rest.getRadioStations(
            genresIds = params.filter.genresIds.takeUnless { it.isEmpty() }?.joinToString(","),
            countriesIds = params.filter.countriesIds.takeUnless { it.isEmpty() }?.joinToString(","),
            languagesIds = params.filter.languagesIds.takeUnless { it.isEmpty() }?.joinToString(","),
            limit = params.limit,
            offset = params.offset
        ).map { ApiUtils.mapResponseToChunk(it, params) { copy(offset = it) } }

    fun getCollectionNews(params: CollectionItemsParams) =
        rest.getCollectionNews(
            segmentId = params.collectionId,
            limit = params.limit,
            offset = params.offset,
            filterParams = params.filtersParams
        ).map { ApiUtils.mapResponseToChunk(it, params) { copy(offset = it) } }

    /**
     * onErrorReturn turns any failure, from the request or from the mapping, into an empty
     * ItemsChunk. Callers therefore see an error the same way as a search with no results.
     */
    fun radioStationsSearch(params: PaginatedSearchParams) =
        rest.searchRadioStations(
            offset = params.offset,
            limit = params.limit,
            query = params.query
        ).map { ApiUtils.mapResponseToChunk(it, params) { copy(offset = it) } }
            .onErrorReturn { ItemsChunk(emptyList()) }

    fun searchSuggestions(searchQuery: String) =
        rest.getSearchSuggestions(searchQuery).map { it.data }

    fun getCollectionRadio(params: CollectionItemsParams) =
        rest.getRadioStationsInCollection(
            segmentId = params.collectionId,
            limit = params.limit,
            offset = params.offset,
            filterParams = params.filtersParams
        ).map { ApiUtils.mapResponseToChunk(it, params) { copy(offset = it) } }

    fun searchTopMatch(searchQuery: String) =
        rest.getTopMatch(searchQuery).map { it.data }

    fun getCollectionSeries(params: CollectionItemsParams) =
        rest.getCollectionSeries(
            segmentId = params.collectionId,
            limit = params.limit,
            offset = params.offset,
            filterParams = params.filtersParams
        ).map { ApiUtils.mapResponseToChunk(it, params) { copy(offset = it) } }

    /**
     * Fails the Single through !! when the series response has no data.
     */
    fun seriesDetails(id: String) =
        rest.getSeriesDetails(id).map { it.data!! }

    /**
     * Returns the data of the vote response; deleteVote below drops its response instead.
     */
    fun vote(resourceType: String, id: String, action: String) =
        rest.postVote(resourceType, id, action).map { it.data }

    fun competition(id: String) =
        rest.getCompetition(id).map { it.data!! }

    /**
     * Returns the episode's series with storageTime taken from the episode response rather than
     * from the series object. data!! is read twice, and either read throws when the response has
     * no data.
     */
    fun episodeSeriesDetails(episodeId: String) =
        rest.getEpisodeDetails(episodeId).map {
            it.data!!.series.copy(storageTime = it.data!!.storageTime)
        }

    /**
     * Goes through restNoAuth, so it does not depend on the authenticated client.
     */
    fun config2() =
        restNoAuth.getGenericConfig().map { it.data!! }

    /**
     * Optional start and end dates are sent as date-only strings through formatDateOnlyNoUtc and
     * are left out when null.
     */
    fun shortSeriesSearch(params: PaginatedSearchParams) =
        rest.searchSeries(
            offset = params.offset,
            limit = params.limit,
            query = params.query,
            startDate = params.startDate?.let { DateFormatHelper.formatDateOnlyNoUtc(it) },
            endDate = params.endDate?.let { DateFormatHelper.formatDateOnlyNoUtc(it) }
        ).map { ApiUtils.mapResponseToChunk(it, params) { copy(offset = it) } }

    fun audioshowDetails(id: String) =
        rest.getAudioshowDetails(id).map { it.data }

    /**
     * Asks about movies, episodes and audioshow parts in one request and maps each returned access
     * to resource id -> allowed. Ids missing from the response are missing from the map; if an id
     * comes back twice, associate keeps the last entry.
     */
    fun getContentAccesses(ids: List<String>) = rest.getAccesses(
        type = listOf(
            PlayableContent.Type.MOVIE.apiType,
            PlayableContent.Type.EPISODE.apiType,
            PlayableContent.Type.AUDIOSHOW_PART.apiType
        ).joinToString(","),
        id = ids.joinToString(",")
    ).map { response -> response.data.associate { it.resource.id to it.allowed } }

    fun serverGeneratedConfig2() =
        restNoAuth.getServerGeneratedConfig().map { it.data!! }

    /**
     * Returns the raw response after the invalidData() check, without unwrapping data.
     */
    fun checkForAvailability() = rest.getCountryAvailability(defaultQuery())
        .errorWhen { it.invalidData() }

    /**
     * Searches program events inside a time window that is widened to whole quarter hours. The
     * same rounded now sets the default window bounds and is also sent as currentTime.
     */
    fun eventsSearch(params: PaginatedSearchParams): Single<ItemsChunk<PaginatedSearchParams, ShortEventDto>> {
        // A given start is rounded down and a given end up. Example: an end at 10:31 becomes
        // 10:45, while an end at 10:45 stays at 10:45 because (45 + 14) / 15 * 15 = 45.
        val startDate = roundedMillis(params.startDate, true)
        val endDate = roundedMillis(params.endDate, false)
        val nowRoundedToHourQuarterMs = currentTimeRounded()
        // Without an end date the window ends 15 minutes after the rounded now, and without a
        // start date it begins 7 days before it. Example: at 10:37 now rounds to 10:30, giving
        // endBefore 10:45 and startAfter 10:30 seven days earlier; seconds are kept as they were.
        val endBefore = endDate ?: (nowRoundedToHourQuarterMs + TimeUnit.MINUTES.toMillis(15))
        val startAfter = startDate ?: (nowRoundedToHourQuarterMs - TimeUnit.DAYS.toMillis(7))
        return rest.searchProgramEvents(
            offset = params.offset,
            limit = params.limit,
            query = params.query,
            startAfter = DateFormatHelper.formatDateString(startAfter),
            endBefore = DateFormatHelper.formatDateString(endBefore),
            currentTime = DateFormatHelper.formatDateString(nowRoundedToHourQuarterMs)
        ).map { ApiUtils.mapResponseToChunk(it, params) { copy(offset = it) } }
    }

    /**
     * startWithIds is sent as idsIn when firstIdsMode is true and as idsNotIn when it is false.
     * One pass can thus ask only for the listed channels and another for all channels except them.
     * Filters that are empty are sent as null.
     */
    fun shortChannels(params: ChannelsParams) =
        rest.getShortChannels(
            offset = params.offset,
            limit = params.limit,
            countriesIds = params.filter.countriesIds.takeUnless { it.isEmpty() }?.joinToString(","),
            languagesIds = params.filter.languagesIds.takeUnless { it.isEmpty() }?.joinToString(","),
            genresIds = params.filter.genresIds.takeUnless { it.isEmpty() }?.joinToString(","),
            idsIn = params.startWithIds.takeIf { it.isNotEmpty() && params.firstIdsMode }?.joinToString(","),
            idsNotIn = params.startWithIds.takeIf { it.isNotEmpty() && !params.firstIdsMode }?.joinToString(","),
            catchupAvailable = params.catchupAvailable
        ).map { ApiUtils.mapResponseToChunk(it, params) { copy(offset = it) } }
            .map { chunk ->
                // Channels listed in startWithIds come first, in the given order
                val items = if (params.startWithIds.isNotEmpty()) {
                    // Maps each listed id to its position. Items whose id is not listed get
                    // orderById.size and sort after every listed one. Example: startWithIds [c, a]
                    // gives {c:0, a:1}, so items [a, x, c] become [c, a, x]. sortedBy is stable,
                    // so unlisted items keep the server's order. If an id is listed twice, its
                    // last position wins.
                    val orderById = params.startWithIds.withIndex()
                        .associate { it.value to it.index }
                    chunk.items.sortedBy { orderById[it.id] ?: orderById.size }
                } else {
                    chunk.items
                }
                // When the server reports no next chunk, params.copyWithNextIdsMode() is used in
                // its place instead of ending the paging there.
                val nextParams = chunk.nextChunkParams ?: params.copyWithNextIdsMode()
                chunk.copy(
                    items = items,
                    nextChunkParams = nextParams
                )
            }

    /**
     * Only the first access entry is read; when the response has none, the content counts as
     * allowed.
     */
    fun isContentAllowed(content: PlayableContent) = rest
        .getAccesses(type = content.type.apiType, id = content.id)
        .map { it.data.firstOrNull()?.allowed ?: true }

    /**
     * Adds series and audioshow, by literal name, to the three PlayableContent types used by
     * getContentAccesses, and returns the data unchanged.
     */
    fun extendedAccess(ids: List<String>) = rest.getExtendedAccesses(
        types = listOf(
            PlayableContent.Type.MOVIE.apiType,
            PlayableContent.Type.EPISODE.apiType,
            PlayableContent.Type.AUDIOSHOW_PART.apiType,
            "series",
            "audioshow"
        ).joinToString(","),
        ids = ids.joinToString(",")
    ).map { it.data }

    /**
     * toCompletable keeps only success or failure and drops the response body.
     */
    fun deleteVote(resourceType: String, id: String) = rest.deleteVote(resourceType, id)
        .toCompletable()

    /**
     * Pages through a caller-held id list: each call slices ids from offset to offset + limit and
     * asks the server for exactly those ids at offset 0. Example: 120 ids, limit 50 and offset 100
     * give to = 120 and a 20-id slice; nextChunkParams is null because to equals the list size.
     * Items keep the server's order and are not re-sorted to match ids. possibleTotalCount is the
     * size of the id list, not a server count.
     */
    fun getShortChannelsByIds(params: PaginatedByIdsParams): Single<ItemsChunk<PaginatedByIdsParams, ShortChannelDto>> {
        // Math.min keeps the end of the slice inside the list when the last page is short; an
        // offset past ids.size makes subList throw.
        val to = Math.min(params.offset + params.limit, params.ids.size)
        val portionIds = params.ids.subList(params.offset, to)
        // An empty slice, from an empty list, an offset equal to the size or a limit of 0, returns
        // an empty chunk without any request.
        return if (portionIds.isEmpty()) Single.just(ItemsChunk(emptyList()))
        else rest.getShortChannels(
            offset = 0,
            limit = params.limit,
            idsIn = portionIds.joinToString(",")
        ).map { response ->
            ItemsChunk(
                items = response.data,
                nextChunkParams = params.takeIf { to < it.ids.size }?.copy(offset = to),
                possibleTotalCount = params.ids.size
            )
        }
    }

    fun findMyRemote() = rest.findMyRemote().toCompletable()

    /**
     * AllItemsLoaderImpl is given a loader that takes an offset and a limit, and getAll is called
     * with DEFAULT_LIMIT as the page size; only the data of its result is returned. allBanners and
     * allBlackouts below follow the same pattern.
     */
    fun filterOptions(filterType: String, contentType: String) =
        AllItemsLoaderImpl { offset, limit -> rest.getItemsByType(filterType, contentType, offset, limit) }
            .getAll(DEFAULT_LIMIT)
            .map { it.data }

    fun allBanners(pageId: String) = AllItemsLoaderImpl { offset, limit ->
        rest.getBanners(pageId, offset, limit)
    }.getAll(DEFAULT_LIMIT).map { it.data }

    fun shortEventDetails(id: String) = rest.getProgramEvent(id).map { it.data!! }

    fun matchDetails(id: String) = rest.getCompetitionMatch(id).map { it.data!! }

    fun allBlackouts() = AllItemsLoaderImpl { offset, limit ->
        rest.getBlackouts(offset = offset, limit = limit)
    }.getAll(DEFAULT_LIMIT).map { it.data }

    /**
     * Only the date part of day is sent, as pivotDate; regionUid may be null and is passed through
     * as it is.
     */
    fun eventsByDay(channelId: String, day: Date, regionUid: String?) =
        rest.getChannelProgramEvents(
            channelId = channelId,
            pivotDate = DateFormatHelper.formatDateOnly(day),
            regionUid = regionUid
        ).map { it.data }

    /**
     * Filters by competition only; ids is passed as null so it plays no part in the query.
     */
    fun getMatches(params: MatchesParams) = rest.getCompetitionMatches(
        competitionId = params.competitionId,
        limit = params.limit,
        offset = params.offset,
        ids = null
    ).map { ApiUtils.mapResponseToChunk(it, params) { copy(offset = it) } }

    /**
     * Sends every id in one request with limit DEFAULT_LIMIT and offset 0, without the grouping
     * that loadChunksByIds does.
     */
    fun getAllMatchesByIds(ids: List<String>) = rest.getCompetitionMatches(
        competitionId = null,
        ids = ids.joinToString(","),
        limit = DEFAULT_LIMIT,
        offset = 0
    ).map { it.data }

    fun shortEventsByChannel(
        programId: String,
        channelId: String,
        regionUid: String?
    ) = rest.getProgramEventsByProgram(
        programId = programId,
        channelId = channelId,
        regionUid = regionUid
    ).map { it.data }

    fun movieDetails(id: String) = rest.getMovieDetails(id).map { it.data }

    /**
     * Each group of up to DEFAULT_LIMIT ids is fetched through shortChannelsByIdsLoader, and the
     * results are joined in group order.
     */
    fun getAllShortChannelsByIds(ids: List<String>) = loadChunksByIds(ids, ::shortChannelsByIdsLoader)

    /**
     * Same filter handling as radioStations: empty lists are sent as null.
     */
    fun getShortMovies(params: PaginationWithFiltersParams) =
        rest.getShortMovies(
            offset = params.offset,
            limit = params.limit,
            countriesIds = params.filter.countriesIds.takeUnless { it.isEmpty() }?.joinToString(","),
            languagesIds = params.filter.languagesIds.takeUnless { it.isEmpty() }?.joinToString(","),
            genresIds = params.filter.genresIds.takeUnless { it.isEmpty() }?.joinToString(",")
        ).map { ApiUtils.mapResponseToChunk(it, params) { copy(offset = it) } }

    fun getAllShortEpisodesByIds(ids: List<String>) = loadChunksByIds(ids, ::shortEpisodesByIdsLoader)

    fun moviesSearch(params: PaginatedSearchParams) =
        rest.searchMovies(
            offset = params.offset,
            limit = params.limit,
            query = params.query,
            startDate = params.startDate?.let { DateFormatHelper.formatDateOnlyNoUtc(it) },
            endDate = params.endDate?.let { DateFormatHelper.formatDateOnlyNoUtc(it) }
        ).map { ApiUtils.mapResponseToChunk(it, params) { copy(offset = it) } }

    fun getAllShortMoviesByIds(ids: List<String>) = loadChunksByIds(ids, ::shortMoviesByIdsLoader)

    /**
     * Slices ids the same way as getShortChannelsByIds, but against the movies endpoint.
     */
    fun getShortMoviesByIds(params: PaginatedByIdsParams): Single<ItemsChunk<PaginatedByIdsParams, ShortVodDto>> {
        val to = Math.min(params.offset + params.limit, params.ids.size)
        val portionIds = params.ids.subList(params.offset, to)
        return if (portionIds.isEmpty()) Single.just(ItemsChunk(emptyList()))
        else rest.getShortMovies(
            offset = 0,
            limit = params.limit,
            idsIn = portionIds.joinToString(",")
        ).map { response ->
            ItemsChunk(
                items = response.data,
                nextChunkParams = params.takeIf { to < it.ids.size }?.copy(offset = to),
                possibleTotalCount = params.ids.size
            )
        }
    }

    /**
     * Unlike the other config calls, data is not unwrapped with !!, so no null check is made here.
     */
    fun androidConfig2() = restNoAuth.getAndroidConfig().map { it.data }

    fun networkInfo() = rest.getNetworkInfo().map { it.data }

    fun shortSeries2(params: PaginationWithFiltersParams) =
        rest.getShortSeries(
            offset = params.offset,
            limit = params.limit,
            countriesIds = params.filter.countriesIds.takeUnless { it.isEmpty() }?.joinToString(","),
            languagesIds = params.filter.languagesIds.takeUnless { it.isEmpty() }?.joinToString(","),
            genresIds = params.filter.genresIds.takeUnless { it.isEmpty() }?.joinToString(",")
        ).map { ApiUtils.mapResponseToChunk(it, params) { copy(offset = it) } }

    /**
     * Dates are sent as date-only strings. As in radioStationsSearch, any error becomes an empty
     * chunk.
     */
    fun audioshowsSearch(params: PaginatedSearchParams) =
        rest.searchAudioshows(
            offset = params.offset,
            limit = params.limit,
            query = params.query,
            startDate = params.startDate?.let { DateFormatHelper.formatDateOnlyNoUtc(it) },
            endDate = params.endDate?.let { DateFormatHelper.formatDateOnlyNoUtc(it) }
        ).map { ApiUtils.mapResponseToChunk(it, params) { copy(offset = it) } }
            .onErrorReturn { ItemsChunk(emptyList()) }

    fun news(id: String) = rest.getNews(id).map { it.data!! }

    /**
     * Only the container is used to pick the protocol and vcas. Radio stations always use "raw".
     * When isChromecast is set, the protocol is "dash" whatever the container is.
     */
    fun stream2(
        type: String,
        id: String,
        drms: List<String>,
        isChromecast: Boolean,
        offline: Boolean
    ): Single<StreamDto> = ConfigLoader.config2.let {
        // Casting and local playback pick the container from drms through different config
        // lookups; the chosen container is also what gets sent as drm.
        val container = if (isChromecast) it.findCastDrm(drms) else it.findAllowedDrm(drms)
        // The order of the checks matters: radio_stations is tested before isChromecast, so
        // casting a radio station still asks for raw.
        val protocol = when {
            type == "radio_stations" -> "raw"
            isChromecast -> "dash"
            else -> SurfaceUtils.protocolForDrm(container)
        }
        // A vcas value is fetched only for the verimatrix container; for any other container vcas
        // is sent as null.
        val drm = container.takeIf { it == "verimatrix" }?.let { VcasManager.getInstance().getVcas() }
        // With isChromecast the screen size sent is fixed at 1920x1080 instead of the
        // current activity's display size.
        val resolution = if (isChromecast) Point(1920, 1080) else DeviceUtils.getDisplaySize(
            ActivityHolder.getActivity()
        )
        // With isChromecast the connection is always reported as "wifi". Otherwise "wifi"
        // is sent only on CONNECTED_WIFI, and every other status, including no connection, counts
        // as "mobile".
        val connectionType =
            if (isChromecast || ConnectionManager.status == ConnectionStatus.CONNECTED_WIFI) "wifi" else "mobile"
        // The codecs are fixed at h264 and mp4a. player is offline for offline playback and null
        // otherwise.
        rest.getStream(
            resource = type,
            id = id,
            drm = container,
            protocol = protocol,
            screenHeight = resolution.y,
            screenWidth = resolution.x,
            videoCodec = "h264",
            audioCodec = "mp4a",
            vcas = drm,
            connectionType = connectionType,
            player = if (offline) "offline" else null
        )
    }.map { it.data!! }

    fun getNoVpaidDevicesList(): Single<NoVpaidDevicesListDto> =
        restNoAuth.getVpaidDisabledDevices().map { it.data!! }

    fun getAuthConfig(): Single<AuthConfigDto> =
        restNoAuth.getStartupConfig().map { it.data!! }

    /**
     * Asks for exactly ids.size items at offset 0, so one request covers a whole group handed over
     * by loadChunksByIds.
     */
    private fun shortChannelsByIdsLoader(ids: List<String>) = rest.getShortChannels(
        offset = 0,
        limit = ids.size,
        idsIn = ids.joinToString(",")
    )

    /**
     * Passes the joined ids, offset 0 and the group size positionally to getEpisodes.
     */
    private fun shortEpisodesByIdsLoader(ids: List<String>) =
        rest.getEpisodes(ids.joinToString(","), 0, ids.size)

    private fun shortMoviesByIdsLoader(ids: List<String>) =
        rest.getShortMovies(offset = 0, limit = ids.size, idsIn = ids.joinToString(","))

    fun getVote(resourceType: String, id: String) =
        rest.getVotes(resourceType, id).map { it.data }

    /**
     * Holds the shared clients and helpers. Both creators are built when the companion is first
     * initialised, reading the API url from SettingsHolder at that moment.
     */
    companion object {
        private const val DEFAULT_LIMIT = 50

        private var creator: RetrofitApiClient<RestApi> = createCreator(true)

        /**
         * creator2 and noAuthCreator2 expose the current clients read-only; only the setters and
         * initCreators replace them.
         */
        val creator2: RetrofitApiClient<RestApi>
            get() = creator

        private var noAuthCreator: RetrofitApiClient<RestApi> = createCreator(false)

        val noAuthCreator2: RetrofitApiClient<RestApi>
            get() = noAuthCreator

        /**
         * Resolved on every access, so a call made after initCreators or setCreator uses the new
         * client. A Single that was already created keeps the RestApi it was built from.
         */
        val rest: RestApi
            get() = creator2.get()

        val restNoAuth: RestApi
            get() = noAuthCreator2.get()

        /**
         * Rebuilds both clients so they pick up the current api url and client factories.
         */
        fun initCreators() {
            creator = createCreator(true)
            noAuthCreator = createCreator(false)
        }

        private fun defaultQuery(): Map<String, String> {
            return ApiUtils.defQuery
        }

        /**
         * Replaces the authenticated client for all later calls; setNoAuthCreator does the same
         * for the unauthenticated one.
         */
        fun setCreator(value: RetrofitApiClient<RestApi>) {
            creator = value
        }

        fun setNoAuthCreator(value: RetrofitApiClient<RestApi>) {
            noAuthCreator = value
        }

        /**
         * The flag chooses the authenticated OkHttp-style client from ApiClientFactory over the
         * default one; both use the same base url and RestApi interface.
         */
        private fun createCreator(authenticated: Boolean): RetrofitApiClient<RestApi> {
            return RetrofitApiClient(
                SettingsHolder.apiUrl().value,
                if (authenticated) ApiClientFactory.getAuthenticatedClient() else ApiClientFactory.getDefaultClient(),
                RestApi::class.java
            )
        }

        // Loads the ids in groups of DEFAULT_LIMIT and merges the results in order
        private fun <T> loadChunksByIds(
            ids: List<String>,
            loadChunk: (List<String>) -> Single<ListItemsResponse<T>>
        ): Single<List<T>> = if (ids.isEmpty()) Single.just(emptyList())
        else {
            // Ids are grouped by index / 50, so 120 ids become groups of 50, 50 and 20, each
            // fetched by its own request. concatMap requests the groups one after another and
            // keeps their results in group order. Any failed group fails the whole Single.
            ids.withIndex()
                .groupBy { it.index / DEFAULT_LIMIT }
                .values
                .map { it.map { it.value } }
                .let { chunks -> Observable.from(chunks).concatMap { loadChunk(it).toObservable() } }
                .toList()
                .map { it.flatMap { it.data } }
                .toSingle()
        }

        // Rounds the minutes of the calendar to a quarter of an hour, down or up
        private fun roundToQuarterHour(calendar: Calendar, down: Boolean): Long {
            val min = calendar[Calendar.MINUTE]
            // Only MINUTE changes; seconds and milliseconds stay as they were, and the passed
            // calendar is changed in place. Rounding down, minute 20 gives 20 / 15 * 15 = 15 and
            // minute 37 gives 37 / 15 * 15 = 30. Minute 0 stays 0. A result of 60 is carried into
            // the next hour by the lenient Calendar.
            calendar[Calendar.MINUTE] =
                if (min != 0) (if (down) min else min + 14) / 15 * 15 else 0
            // timeInMillis is read after MINUTE is set, so any carry into the next hour is already
            // included. Example rounding up: minute 50 gives (50 + 14) / 15 * 15 = 60, which
            // becomes minute 0 of the next hour.
            return calendar.timeInMillis
        }

        /**
         * Used as now by eventsSearch and always rounded down, so minute 37 gives minute 30.
         */
        private fun currentTimeRounded(): Long =
            roundToQuarterHour(Calendar.getInstance(), true)

        /**
         * Null stays null so eventsSearch can fall back to its defaults. A value is rounded in a
         * fresh Calendar in the default time zone, so the caller's millis are not touched.
         */
        private fun roundedMillis(millis: Long?, down: Boolean): Long? =
            millis?.let { Calendar.getInstance().apply { timeInMillis = it } }
                ?.let { roundToQuarterHour(it, down) }
    }
}
