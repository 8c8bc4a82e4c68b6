package com.talnemex.v3.items

import java.io.Serializable

/**
 * What a block of a page shows: a collection, a competition view, or one of the user's lists.
 */
sealed class PageBlockType : Serializable {

    data class CollectionBlock(val collection: ShortCollectionItem) : PageBlockType() {
        val collectionId: String
            get() = collection.id
    }

    data class CompetitionEventsCalendar(val competitionId: String) : PageBlockType()

    data class MatchesList(val competitionId: String) : PageBlockType()

    /** stageId null opens the competition's first stage. */
    data class TournamentTables(val competitionId: String, val stageId: String?) : PageBlockType()

    /** The user's lists; info is the block's title. */
    data class ContinueWatching(val info: String?) : PageBlockType()

    data class FavoriteChannels(val info: String?) : PageBlockType()

    data class FavoriteMovies(val info: String?) : PageBlockType()

    data class RecommendationsBlock(val info: String?) : PageBlockType()
}
