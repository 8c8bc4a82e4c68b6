/*
 * Registers a view holder and layout for each content item type shown in the vertical grid on a
 * DiffAdapterFactory builder. Most holders are built with the router passed to the constructor, so
 * they are created fresh on each invoke. Several item types share a layout but get different
 * holders. Some registrations span the full width, and two register the same wrapper type
 * separated only by their matchers. Caller-supplied registrations run last on the same builder.
 */
package com.talnemex.utils

import app.radio.model.RadioStation
import com.talnemex.difflist.DiffAdapterFactory
import com.talnemex.features.player.related.WithRelatedContextItem
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ChannelSegmentItem
import com.talnemex.v3.items.ContentByProductSegment
import com.talnemex.v3.items.ContentListItem
import com.talnemex.v3.items.ContinueWatchingHeader
import com.talnemex.v3.items.HeaderItem
import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.items.NewsItem
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.Placeholder
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.ScheduleEventSegmentItem
import com.talnemex.v3.items.SearchResultSegmentItem
import com.talnemex.v3.items.ShortAudioshowItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.ShortMoviePreviewItem
import com.talnemex.v3.items.ShortSeriesPosterItem
import com.talnemex.v3.items.ShortSeriesPreviewItem
import com.talnemex.v3.navigation.Router

/**
 * Registers the vertical grid holders for every supported item type,
 * then lets the caller register additional ones.
 */
internal class VerticalGridRegistration(
    private val alsoRegister: DiffAdapterFactory.Builder<Unit>.() -> Unit,
    private val router: Router
) : (DiffAdapterFactory.Builder<Unit>) -> Unit {
    /**
     * Every registration passes the builder's own maxRecycledViewsCount, so each type gets the
     * same recycling limit.
     */
    override fun invoke(create: DiffAdapterFactory.Builder<Unit>) {
        var gridVideoContentHolder = GridVideoContentHolder(router)
        // WithRelatedContextItem is registered twice, on item_channel and on item_on_air_channel.
        // These are the only calls given a factory argument, each a different matcher built around
        // RelatedValueGetter, because the type parameter alone does not tell the two apart.
        create.registerGeneric<WithRelatedContextItem<*>>(
            LayoutIds.item_channel,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            holder = gridVideoContentHolder,
            factory = ShortChannelMatcher(RelatedValueGetter)
        )
        var gridMovieContentHolder = GridMovieContentHolder(router)
        create.registerGeneric<WithRelatedContextItem<*>>(
            LayoutIds.item_on_air_channel,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            holder = gridMovieContentHolder,
            factory = OnAirChannelMatcher(RelatedValueGetter)
        )
        // ShortChannelItem reuses the item_channel layout that the first related-context
        // registration also uses.
        var gridTvChannelHolder = channelViewHolder(router)
        create.registerGeneric<ShortChannelItem>(
            LayoutIds.item_channel,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            holder = gridTvChannelHolder
        )
        // OnAirChannelItem likewise shares item_on_air_channel with the second related-context
        // registration.
        var gridAudioChannelHolder = onAirChannelItemViewHolder(router)
        create.registerGeneric<OnAirChannelItem>(
            LayoutIds.item_on_air_channel,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            holder = gridAudioChannelHolder
        )
        // Movies and series each get separate preview and poster registrations, and each of the
        // four uses its own layout.
        var gridMoviePreviewHolder = shortMovieItemViewHolder(router)
        create.registerGeneric<ShortMoviePreviewItem>(
            LayoutIds.item_movie_preview,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            holder = gridMoviePreviewHolder
        )
        var gridMoviePosterHolder = shortMoviePosterViewHolder(router)
        create.registerGeneric<ShortMoviePosterItem>(
            LayoutIds.item_movie_poster,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            holder = gridMoviePosterHolder
        )
        var gridTvShowPreviewHolder = shortSeriesViewHolder(router)
        create.registerGeneric<ShortSeriesPreviewItem>(
            LayoutIds.item_series_preview,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            holder = gridTvShowPreviewHolder
        )
        var gridTvShowPosterHolder = ShortSeriesPosterRegister(router)
        create.registerGeneric<ShortSeriesPosterItem>(
            LayoutIds.item_series_poster,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            holder = gridTvShowPosterHolder
        )
        var gridAnonsEventHolder = EventRegister(router)
        create.registerGeneric<ProgramEventInfoItem>(
            LayoutIds.item_program_event,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            holder = gridAnonsEventHolder
        )
        // Search result segments and product segments share item_segment but get different
        // holders. These calls set isFullWidth to true, as do the channel and schedule segments,
        // the placeholder and both headers; the other calls leave it to the builder's default.
        var gridHolder = SearchSegmentRegister(router)
        create.registerGeneric<SearchResultSegmentItem>(
            LayoutIds.item_segment,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            isFullWidth = true,
            holder = gridHolder
        )
        var gridHolder2 = ProductSegmentRegister(router)
        create.registerGeneric<ContentByProductSegment>(
            LayoutIds.item_segment,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            isFullWidth = true,
            holder = gridHolder2
        )
        // Channel and schedule event segments each use their own segment layout.
        var gridOnAtvChannelHolder = GridOnAtvChannelHolder(router)
        create.registerGeneric<ChannelSegmentItem>(
            LayoutIds.item_channel_segment,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            isFullWidth = true,
            holder = gridOnAtvChannelHolder
        )
        var gridOnAtvScheduleEventHolder = GridOnAtvScheduleEventHolder(router)
        create.registerGeneric<ScheduleEventSegmentItem>(
            LayoutIds.item_schedule_event_segment,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            isFullWidth = true,
            holder = gridOnAtvScheduleEventHolder
        )
        // The Movie and Episode subtypes of ContentListItem are registered separately, each with
        // its own layout and holder.
        var gridMovieHolder = ContinueMovieRegister(router)
        create.registerGeneric<ContentListItem.Movie>(
            LayoutIds.item_content_list_movie,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            holder = gridMovieHolder
        )
        var gridEpisodeHolder = ContinueEpisodeRegister(router)
        create.registerGeneric<ContentListItem.Episode>(
            LayoutIds.item_content_list_episode,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            holder = gridEpisodeHolder
        )
        // PlaceholderRegister, HeaderRegister and TitleRegister are passed as they
        // are, not constructed with the router.
        create.registerGeneric<Placeholder>(
            LayoutIds.item_placeholder,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            isFullWidth = true,
            holder = PlaceholderRegister
        )
        create.registerGeneric<HeaderItem>(
            LayoutIds.item_header,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            isFullWidth = true,
            holder = HeaderRegister
        )
        create.registerGeneric<ContinueWatchingHeader>(
            LayoutIds.item_continue_watching_header,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            isFullWidth = true,
            holder = TitleRegister
        )
        // Match highlights and match info share the item_match layout with different holders.
        var gridMatchHighlightHolder = MatchHighlightRegister(router)
        create.registerGeneric<MatchHighlightItem>(
            LayoutIds.item_match,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            holder = gridMatchHighlightHolder
        )
        var gridMatchInfoHolder = MatchInfoRegister(router)
        create.registerGeneric<MatchInfoItem>(
            LayoutIds.item_match,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            holder = gridMatchInfoHolder
        )
        // ShortAudioshowItem and RadioStation share the item_audio layout.
        var gridAudioshowHolder = audioshowMarkerViewHolder(router)
        create.registerGeneric<ShortAudioshowItem>(
            LayoutIds.item_audio,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            holder = gridAudioshowHolder
        )
        // radioStationViewHolder is passed without the router, unlike the other audio holder.
        create.registerGeneric<RadioStation>(
            LayoutIds.item_audio,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            holder = radioStationViewHolder
        )
        // NewsItem is the only registration that takes its layout from R.layout instead of
        // LayoutIds, and it builds its binder inline.
        create.registerGeneric<NewsItem>(
            R.layout.item_content_card,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            holder = NewsItemBinder(router)
        )
        // This runs last on the same builder, so the caller's extra registrations are added after
        // all the built-in ones.
        create.alsoRegister()
    }
}
