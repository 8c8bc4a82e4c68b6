package com.talnemex.utils

import app.radio.model.RadioStation
import com.talnemex.difflist.DiffAdapterFactory
import com.talnemex.features.player.related.WithRelatedContextItem
import com.talnemex.smartphone.R
import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.ShortAudioshowItem
import com.talnemex.v3.items.ShortBannerItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.ShortMoviePreviewItem
import com.talnemex.v3.items.ShortSeriesPosterItem
import com.talnemex.v3.items.ShortSeriesPreviewItem
import com.talnemex.v3.items.TournamentTableItem
import com.talnemex.v3.items.content.EpisodeItem
import com.talnemex.v3.items.content.MovieItem
import com.talnemex.v3.navigation.Router

/**
 * Registers every item type shown in horizontal carousels. Each binder gets the same router, so
 * taps from any card navigate through it.
 */
class HorizontalAdapterBuilder(private val router: Router) : (DiffAdapterFactory.Builder<Unit>) -> Unit {

    override fun invoke(createBuilder: DiffAdapterFactory.Builder<Unit>) {
        // WithRelatedContextItem is registered twice, with two layouts. The last argument, a
        // predicate on the item, is what tells the two registrations apart, here by the class of
        // the wrapped value.
        createBuilder.registerItemType(
            WithRelatedContextItem::class.java,
            R.layout.item_channel,
            createBuilder.dependencies,
            false,
            RelatedItemBinder(router),
            ShortChannelMatcher(RelatedValueSelector)
        )
        // Uses the same item_channel layout as the related registration above, so a wrapped
        // channel and a bare one look alike.
        createBuilder.registerItemType(
            ShortChannelItem::class.java,
            R.layout.item_channel,
            createBuilder.dependencies,
            false,
            ShortChannelBinder(router),
            null
        )
        // This is the second registration for the same wrapper class. OnAirChannelMatcher reads
        // the wrapped value through RelatedValueGetter and accepts only an exact OnAirChannelItem.
        createBuilder.registerItemType(
            WithRelatedContextItem::class.java,
            R.layout.item_on_air_channel,
            createBuilder.dependencies,
            false,
            RelatedItemAltBinder(router),
            OnAirChannelMatcher(RelatedValueGetter)
        )
        createBuilder.registerItemType(
            OnAirChannelItem::class.java,
            R.layout.item_on_air_channel,
            createBuilder.dependencies,
            false,
            OnAirChannelBinder(router),
            null
        )
        createBuilder.registerItemType(
            ShortMoviePreviewItem::class.java,
            R.layout.item_movie_preview,
            createBuilder.dependencies,
            false,
            ShortMoviePreviewBinder(router),
            null
        )
        createBuilder.registerItemType(
            ShortMoviePosterItem::class.java,
            R.layout.item_movie_poster,
            createBuilder.dependencies,
            false,
            ShortMoviePosterBinder(router),
            null
        )
        createBuilder.registerItemType(
            ShortSeriesPreviewItem::class.java,
            R.layout.item_series_preview,
            createBuilder.dependencies,
            false,
            ShortSeriesPreviewBinder(router),
            null
        )
        createBuilder.registerItemType(
            ShortSeriesPosterItem::class.java,
            R.layout.item_series_poster,
            createBuilder.dependencies,
            false,
            ShortSeriesPosterBinder(router),
            null
        )
        createBuilder.registerItemType(
            MovieItem::class.java,
            R.layout.item_movie,
            createBuilder.dependencies,
            false,
            MovieBinder(router),
            null
        )
        createBuilder.registerItemType(
            EpisodeItem::class.java,
            R.layout.item_episode,
            createBuilder.dependencies,
            false,
            EpisodeBinder(router),
            null
        )
        createBuilder.registerItemType(
            ProgramEventItem::class.java,
            R.layout.item_program_event,
            createBuilder.dependencies,
            false,
            ProgramEventBinder(router),
            null
        )
        createBuilder.registerItemType(
            ShortBannerItem::class.java,
            R.layout.item_banner,
            createBuilder.dependencies,
            false,
            ShortBannerBinder(router),
            null
        )
        createBuilder.registerItemType(
            TournamentTableItem::class.java,
            R.layout.item_tournament_table,
            createBuilder.dependencies,
            false,
            TournamentTableBinder(router),
            null
        )
        // item_match serves both highlight and info items; only the binder differs.
        createBuilder.registerItemType(
            MatchHighlightItem::class.java,
            R.layout.item_match,
            createBuilder.dependencies,
            false,
            MatchHighlightBinder(router),
            null
        )
        createBuilder.registerItemType(
            MatchInfoItem::class.java,
            R.layout.item_match,
            createBuilder.dependencies,
            false,
            MatchInfoBinder(router),
            null
        )
        // item_content_card is shared with the radio station registration below.
        createBuilder.registerItemType(
            ShortAudioshowItem::class.java,
            R.layout.item_content_card,
            createBuilder.dependencies,
            false,
            ShortAudioshowBinder(router),
            null
        )
        // RadioStationBinder is an object and takes no router; its tap handler is fixed inside it.
        createBuilder.registerItemType(
            RadioStation::class.java,
            R.layout.item_content_card,
            createBuilder.dependencies,
            false,
            RadioStationBinder,
            null
        )
    }
}
