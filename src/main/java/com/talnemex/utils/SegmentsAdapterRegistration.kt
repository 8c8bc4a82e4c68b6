package com.talnemex.utils

import com.talnemex.difflist.DiffAdapterFactory
import com.talnemex.smartphone.LayoutIds
import com.talnemex.v3.items.BannersList
import com.talnemex.v3.items.CollectionWithItems
import com.talnemex.v3.items.CollectionWithItemsAndBanner
import com.talnemex.v3.items.CompetitionEventsCalendarItem
import com.talnemex.v3.items.ImageTitleDateItem
import com.talnemex.v3.items.LinkedSegmentItem
import com.talnemex.v3.items.MoreItem
import com.talnemex.v3.items.ShortCollectionsItem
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
     * Being a function of the builder, this class can be passed wherever a registration lambda is
     * expected. Calling it adds every holder below.
     */
    override fun invoke(create: DiffAdapterFactory.Builder<Unit>) {
        registerItems(create)
    }

    private fun registerItems(create: DiffAdapterFactory.Builder<Unit>) {
        // Every holder asks for the builder's own maxRecycledViewsCount as its pool size, so all
        // view types share one pool limit.
        create.addHolder(
            BannersList::class.java,
            LayoutIds.item_banners_list,
            recycledViewPoolSize = create.maxRecycledViewsCount,
            true,
            holderFactory = BannersListHolderFactory(router),
            null
        )
        // The click opens the item's inner collection, not the item itself.
        create.addHolder(
            CollectionWithItems::class.java,
            LayoutIds.item_segment,
            recycledViewPoolSize = create.maxRecycledViewsCount,
            true,
            holderFactory = { itemView ->
                SegmentViewHolder(itemView, router, onUserRecommendationsClicked = {
                    router.openCollection(it.collection)
                })
            },
            null
        )
        create.addHolder(
            CollectionWithItemsAndBanner::class.java,
            LayoutIds.item_collection_with_banner,
            recycledViewPoolSize = create.maxRecycledViewsCount,
            true,
            holderFactory = { itemView ->
                CollectionViewHolder(itemView, router) {
                    // The callback value goes straight to openCollection, unlike
                    // CollectionWithItems, which unwraps it.collection first.
                    router.openCollection(it)
                }
            },
            null
        )
        // This shares item_segment and SegmentViewHolder with CollectionWithItems and
        // LinkedSegmentItem. Only the click callback tells these segment kinds apart.
        create.addHolder(
            ShortSegmentItem::class.java,
            LayoutIds.item_segment,
            recycledViewPoolSize = create.maxRecycledViewsCount,
            true,
            holderFactory = { itemView ->
                SegmentViewHolder(
                    itemView, router,
                    onUserRecommendationsClicked = {
                        when (it.type) {
                            // Types not listed here fall through to the else branch, so their
                            // click does nothing.
                            ShortSegmentItem.Type.FAVORITE_MOVIES -> router.openFavoriteMovies(it.name)
                            ShortSegmentItem.Type.FAVORITE_CHANNELS -> router.openFavoriteChannels(it.name)
                            ShortSegmentItem.Type.CONTINUE_WATCHING -> router.openContinueWatching(it.name)
                            ShortSegmentItem.Type.USER_RECOMMENDATIONS -> router.openUserRecommendations(it.name)
                            else -> Unit
                        }
                    })
            },
            null
        )
        create.addHolder(
            LinkedSegmentItem::class.java,
            LayoutIds.item_segment,
            recycledViewPoolSize = create.maxRecycledViewsCount,
            true,
            holderFactory = { itemView ->
                SegmentViewHolder(itemView, router, onUserRecommendationsClicked = {
                    router.openLinkedSegment(it.name, it.target.id)
                })
            },
            null
        )
        create.addHolder(
            CompetitionEventsCalendarItem::class.java,
            LayoutIds.item_competition_calendar,
            recycledViewPoolSize = create.maxRecycledViewsCount,
            true,
            holderFactory = { itemView ->
                CompetitionCalendarViewHolder(itemView, onDateClicked = {
                    router.openCompetitionCalendar(it.info)
                }, onItemClicked = {
                    router.openCompetitionEvent(it.info)
                })
            },
            null
        )
        create.addHolder(
            ShortCollectionsItem::class.java,
            LayoutIds.item_short_collections,
            recycledViewPoolSize = create.maxRecycledViewsCount,
            true,
            holderFactory = { itemView ->
                ShortCollectionViewHolder(itemView) {
                    router.openCollection(it)
                }
            },
            null
        )
        create.addHolder(
            ImageTitleDateItem::class.java,
            LayoutIds.item_image_title_date,
            recycledViewPoolSize = create.maxRecycledViewsCount,
            true,
            holderFactory = { itemView ->
                ImageTitleDateViewHolder(itemView) {
                    // External items pass the whole item to openExternal. All others open their
                    // content and keep the item as context.
                    if (it.isExternal)
                        router.openExternal(it)
                    else
                        router.openContent(it.content, it)
                }
            },
            null
        )
        create.addHolder(
            MoreItem::class.java,
            LayoutIds.item_more_button,
            recycledViewPoolSize = create.maxRecycledViewsCount,
            true,
            holderFactory = { itemView ->
                MoreButtonViewHolder(itemView) {
                    // The more button here always leads to a tournament table, using the table's
                    // id and name.
                    router.openTournamentTable(it.table.id, it.table.name)
                }
            },
            null
        )
        // The header factory needs no router, because headers get no click handling.
        create.addHolder(
            TournamentTableHeaderItem::class.java,
            LayoutIds.item_tournament_table_header,
            recycledViewPoolSize = create.maxRecycledViewsCount,
            true,
            holderFactory = TournamentTableHeaderHolderFactory,
            null
        )
        create.addHolder(
            TournamentTableRowItem::class.java,
            LayoutIds.item_tournament_table_row,
            recycledViewPoolSize = create.maxRecycledViewsCount,
            true,
            holderFactory = { itemView -> TournamentTableRowViewHolder(itemView) },
            null
        )

        // The caller's registrations run only after all built-in holders are added, so the builder
        // it receives already holds them.
        alsoRegister(create)
    }
}
