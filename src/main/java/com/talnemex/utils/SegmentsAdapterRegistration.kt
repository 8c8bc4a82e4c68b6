/*
 * Fills a DiffAdapterFactory builder with one holder registration per segment item class, then
 * hands the same builder to the caller's alsoRegister callback. Each registration pairs an item
 * class with a layout id and a holder factory. Most factories are lambdas that build a view holder
 * and route its click callbacks to the shared Router. Every registration reuses the builder's own
 * maxRecycledViewsCount. The class is itself a function on the builder, so it can be passed
 * wherever such a configurator is expected.
 */
package com.talnemex.utils

import com.talnemex.difflist.ItemKey
import com.talnemex.difflist.DiffAdapterFactory
import com.talnemex.smartphone.LayoutIds
import com.talnemex.v3.items.BannersList
import com.talnemex.v3.items.CollectionHeaderItem
import com.talnemex.v3.items.CollectionWithItems
import com.talnemex.v3.items.CollectionWithItemsAndBanner
import com.talnemex.v3.items.CompetitionEventsCalendarItem
import com.talnemex.v3.items.ImageTitleDateItem
import com.talnemex.v3.items.LinkedSegmentItem
import com.talnemex.v3.items.MoreItem
import com.talnemex.v3.items.ShortSegmentItem
import com.talnemex.v3.items.TournamentTableHeaderItem
import com.talnemex.v3.items.TournamentTableRowItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.CollectionViewHolder
import com.talnemex.v3.viewholders.CompetitionCalendarViewHolder
import com.talnemex.v3.viewholders.ImageTitleDateViewHolder
import com.talnemex.v3.viewholders.MoreButtonViewHolder
import com.talnemex.v3.viewholders.SegmentViewHolder
import com.talnemex.v3.viewholders.ShortCollectionViewHolder
import com.talnemex.v3.viewholders.TournamentTableRowViewHolder

// Registers the view holders for segment items, then lets the caller add its own.
internal class SegmentsAdapterRegistration(
    private val alsoRegister: (DiffAdapterFactory.Builder<Unit>) -> Unit,
    private val router: Router
) : (DiffAdapterFactory.Builder<Unit>) -> Unit {
    /**
     * Calling this instance runs the whole registration sequence on the given builder; the only
     * state it keeps between calls is router and alsoRegister.
     */
    override fun invoke(create: DiffAdapterFactory.Builder<Unit>) {
        registerItems(create)
    }

    private fun registerItems(create: DiffAdapterFactory.Builder<Unit>) {
        // Banners get their holder from a SegmentsBinder built with the router rather than from an
        // inline lambda.
        create.addHolder(
            BannersList::class.java,
            LayoutIds.item_banners_list,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            true,
            createHolder = SegmentsBinder(router),
            null
        )
        // CollectionWithItems, ShortSegmentItem and LinkedSegmentItem all use the item_segment
        // layout with a SegmentViewHolder and differ only in where the more click goes. Here it
        // opens the item's collection as a short collection.
        create.addHolder(
            CollectionWithItems::class.java,
            LayoutIds.item_segment,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            true,
            createHolder = { _, itemView ->
                SegmentViewHolder(itemView, router, onMoreClick = {
                    router.showShortCollectionItem(it.collection)
                })
            },
            null
        )
        // The more callback's argument is passed to showShortCollectionItem as it is, not through
        // a collection property as in the segment row above.
        create.addHolder(
            CollectionWithItemsAndBanner::class.java,
            LayoutIds.item_collection_with_banner,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            true,
            createHolder = { _, itemView ->
                CollectionViewHolder(itemView, router) {
                    router.showShortCollectionItem(it)
                }
            },
            null
        )
        create.addHolder(
            ShortSegmentItem::class.java,
            LayoutIds.item_segment,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            true,
            createHolder = { _, itemView ->
                SegmentViewHolder(
                    itemView, router,
                    onMoreClick = {
                        when (it.type) {
                            // Only these four types navigate. For example, a USER_RECOMMENDATIONS
                            // row passes its own name on, while any other type falls to the else
                            // branch and its more click does nothing.
                            ShortSegmentItem.Type.FAVORITE_MOVIES -> router.showFavoriteMovies()
                            ShortSegmentItem.Type.FAVORITE_CHANNELS -> router.showFavoriteChannels()
                            ShortSegmentItem.Type.CONTINUE_WATCHING -> router.showWatchHistory()
                            ShortSegmentItem.Type.USER_RECOMMENDATIONS -> router.showUserRecommendations(it.name)
                            else -> Unit
                        }
                    })
            },
            null
        )
        // The more click turns the linked target's id into an ItemKey with ItemKey.fromId before
        // asking the router for that collection.
        create.addHolder(
            LinkedSegmentItem::class.java,
            LayoutIds.item_segment,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            true,
            createHolder = { _, itemView ->
                SegmentViewHolder(itemView, router, onMoreClick = {
                    router.showCollectionById(ItemKey.fromId(it.target.id))
                })
            },
            null
        )
        // The calendar holder gets two callbacks, and both use the clicked value's info. The more
        // click opens the full competition calendar, and an event click opens that event's details
        // or plays it.
        create.addHolder(
            CompetitionEventsCalendarItem::class.java,
            LayoutIds.item_competition_calendar,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            true,
            createHolder = { _, itemView ->
                CompetitionCalendarViewHolder(itemView, onMoreClick = {
                    router.showCompetitionCalendar(it.info)
                }, onEventClick = {
                    router.showEventDetailsOrPlay(it.info)
                })
            },
            null
        )
        create.addHolder(
            CollectionHeaderItem::class.java,
            LayoutIds.item_short_collections,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            true,
            createHolder = { _, itemView ->
                ShortCollectionViewHolder(itemView) {
                    router.showShortCollectionItem(it)
                }
            },
            null
        )
        // Each holder gets its own ImageTitleDateClick, and each of those wraps the shared router.
        create.addHolder(
            ImageTitleDateItem::class.java,
            LayoutIds.item_image_title_date,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            true,
            createHolder = { _, itemView ->
                ImageTitleDateViewHolder(itemView, ImageTitleDateClick(router))
            },
            null
        )
        // The stage is identified by both the table's competitionId and the item's own id.
        create.addHolder(
            MoreItem::class.java,
            LayoutIds.item_more_button,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            true,
            createHolder = { _, itemView ->
                MoreButtonViewHolder(itemView) {
                    // The more button here always leads to the stage's tournament table.
                    router.showSingleTableStage(it.table.competitionId, it.id)
                }
            },
            null
        )
        create.addHolder(
            TournamentTableHeaderItem::class.java,
            LayoutIds.item_tournament_table_header,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            true,
            createHolder = TournamentTableHeaderHolderFactory,
            null
        )
        // Table rows receive neither a router nor a click callback.
        create.addHolder(
            TournamentTableRowItem::class.java,
            LayoutIds.item_tournament_table_row,
            maxRecycledViewsCount = create.maxRecycledViewsCount,
            true,
            createHolder = { _, itemView -> TournamentTableRowViewHolder(itemView) },
            null
        )

        // The caller's registrations run last, on the same builder, after every built-in holder
        // above has been added.
        alsoRegister(create)
    }
}
