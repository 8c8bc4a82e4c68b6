/*
 * Registers each item type the horizontal carousels can show with a DiffAdapterFactory builder.
 * Each registration pairs an item class with a layout, the builder's own recycled-view cap and a
 * factory that turns an inflated View into a view holder. The Router given to the constructor is
 * handed to every factory except RadioStationBinder, so taps in those cards navigate through it.
 * Because the class is a function of the builder, an instance can be passed anywhere a
 * (Builder<Unit>) -> Unit is taken.
 */
package com.talnemex.utils

import app.radio.model.RadioStation
import com.talnemex.difflist.DiffAdapterFactory
import com.talnemex.features.player.related.WithRelatedContextItem
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ContentListItem
import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.items.NewsItem
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.ShortAudioshowItem
import com.talnemex.v3.items.ShortBannerItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.ShortMoviePreviewItem
import com.talnemex.v3.items.ShortSeriesPosterItem
import com.talnemex.v3.items.ShortSeriesPreviewItem
import com.talnemex.v3.items.TournamentTableItem
import com.talnemex.v3.navigation.Router

class HorizontalAdapterBuilder(private val router: Router) : (DiffAdapterFactory.Builder<Unit>) -> Unit {

    override fun invoke(createBuilder: DiffAdapterFactory.Builder<Unit>) {
        // WithRelatedContextItem is registered twice. This entry uses ShortChannelMatcher over
        // RelatedValueGetter, which is true only when the wrapped item's class is exactly
        // ShortChannelItem, so a subclass or a null item does not match here. It reuses
        // item_channel, the layout of the plain ShortChannelItem entry below.
        createBuilder.addHolder(
            WithRelatedContextItem::class.java,
            R.layout.item_channel,
            createBuilder.maxRecycledViewsCount,
            false,
            RelatedItemBinder(router),
            ShortChannelMatcher(RelatedValueGetter)
        )
        // Plain ShortChannelItem rows pass no matcher; they use the same layout as the wrapped
        // form above, but with ShortChannelBinder instead of RelatedItemBinder.
        createBuilder.addHolder(
            ShortChannelItem::class.java,
            R.layout.item_channel,
            createBuilder.maxRecycledViewsCount,
            false,
            ShortChannelBinder(router),
            null
        )
        // Second WithRelatedContextItem entry: OnAirChannelMatcher accepts only wrappers around
        // exactly an OnAirChannelItem, so a wrapper around any other class, such as a
        // ShortMoviePosterItem, satisfies neither matcher.
        createBuilder.addHolder(
            WithRelatedContextItem::class.java,
            R.layout.item_on_air_channel,
            createBuilder.maxRecycledViewsCount,
            false,
            RelatedItemAltBinder(router),
            OnAirChannelMatcher(RelatedValueGetter)
        )
        createBuilder.addHolder(
            OnAirChannelItem::class.java,
            R.layout.item_on_air_channel,
            createBuilder.maxRecycledViewsCount,
            false,
            OnAirChannelBinder(router),
            null
        )
        createBuilder.addHolder(
            ShortMoviePreviewItem::class.java,
            R.layout.item_movie_preview,
            createBuilder.maxRecycledViewsCount,
            false,
            ShortMoviePreviewBinder(router),
            null
        )
        createBuilder.addHolder(
            ShortMoviePosterItem::class.java,
            R.layout.item_movie_poster,
            createBuilder.maxRecycledViewsCount,
            false,
            ShortMoviePosterBinder(router),
            null
        )
        createBuilder.addHolder(
            ShortSeriesPreviewItem::class.java,
            R.layout.item_series_preview,
            createBuilder.maxRecycledViewsCount,
            false,
            ShortSeriesPreviewBinder(router),
            null
        )
        createBuilder.addHolder(
            ShortSeriesPosterItem::class.java,
            R.layout.item_series_poster,
            createBuilder.maxRecycledViewsCount,
            false,
            ShortSeriesPosterHolderFactory(router),
            null
        )
        // The movie, episode and program-event factories are passed as ::invoke references rather
        // than as the objects themselves; each is still built around the shared router.
        createBuilder.addHolder(
            ContentListItem.Movie::class.java,
            R.layout.item_movie,
            createBuilder.maxRecycledViewsCount,
            false,
            MovieHolderFactory(router)::invoke,
            null
        )
        createBuilder.addHolder(
            ContentListItem.Episode::class.java,
            R.layout.item_episode,
            createBuilder.maxRecycledViewsCount,
            false,
            EpisodeHolderFactory(router)::invoke,
            null
        )
        createBuilder.addHolder(
            ProgramEventInfoItem::class.java,
            R.layout.item_program_event,
            createBuilder.maxRecycledViewsCount,
            false,
            ProgramEventHolderFactory(router)::invoke,
            null
        )
        createBuilder.addHolder(
            ShortBannerItem::class.java,
            R.layout.item_banner,
            createBuilder.maxRecycledViewsCount,
            false,
            ShortBannerHolderFactory(router),
            null
        )
        createBuilder.addHolder(
            TournamentTableItem::class.java,
            R.layout.item_tournament_table,
            createBuilder.maxRecycledViewsCount,
            false,
            TournamentTableHolderFactory(router),
            null
        )
        // MatchHighlightItem and MatchInfoItem share item_match, but each has its own factory.
        createBuilder.addHolder(
            MatchHighlightItem::class.java,
            R.layout.item_match,
            createBuilder.maxRecycledViewsCount,
            false,
            MatchHighlightHolderFactory(router),
            null
        )
        createBuilder.addHolder(
            MatchInfoItem::class.java,
            R.layout.item_match,
            createBuilder.maxRecycledViewsCount,
            false,
            MatchInfoHolderFactory(router),
            null
        )
        // Audio shows, news and radio stations all inflate item_content_card; RadioStationBinder
        // is a shared object that takes no router.
        createBuilder.addHolder(
            ShortAudioshowItem::class.java,
            R.layout.item_content_card,
            createBuilder.maxRecycledViewsCount,
            false,
            ShortAudioshowHolderFactory(router),
            null
        )
        createBuilder.addHolder(
            NewsItem::class.java,
            R.layout.item_content_card,
            createBuilder.maxRecycledViewsCount,
            false,
            NewsItemBinder(router),
            null
        )
        createBuilder.addHolder(
            RadioStation::class.java,
            R.layout.item_content_card,
            createBuilder.maxRecycledViewsCount,
            false,
            RadioStationBinder,
            null
        )
    }
}
