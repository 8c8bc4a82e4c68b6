package com.talnemex.v3.items

import com.talnemex.analytics.ResourceType
import com.talnemex.app.AppConstants
import com.talnemex.difflist.Identifiable
import com.talnemex.features.filters.items.CollectionFilter
import com.talnemex.v3.dto.PageDto
import java.io.Serializable

/**
 * A page of the main menu: defined by the API (blocks, navigation, collection, web link) or
 * built into the app. path is the page key the router opens it with.
 */
sealed class PageItem : Identifiable, Serializable {
    abstract override val id: String
    abstract val slug: String
    abstract val name: String
    abstract val path: String
    open val icon: Image? = null

    val resourceType: ResourceType
        get() = if (this is SingleCollection || this is CollectionDetails) ResourceType.COLLECTION else ResourceType.OTHER

    val resourceId: String
        get() = slug

    val analyticType: ResourceType
        get() = resourceType

    val analyticId: String
        get() = resourceId

    data class Blocks(
        override val id: String,
        override val slug: String,
        override val name: String,
        override val icon: Image?,
        val blocks: List<PageBlockItem>,
        val isMain: Boolean
    ) : PageItem() {
        override val path: String
            get() = AppConstants.BLOCKS_PAGE
    }

    data class Navigation(
        override val id: String,
        override val slug: String,
        override val name: String,
        override val icon: Image?,
        val pages: List<PageItem>
    ) : PageItem() {
        override val path: String
            get() = AppConstants.NAVIGATION_PAGE
    }

    data class CollectionDetails(
        override val id: String,
        override val slug: String,
        override val name: String,
        override val icon: Image?,
        val collection: ShortCollectionItem
    ) : PageItem() {
        override val path: String
            get() = AppConstants.COLLECTION_DETAILS
    }

    data class SingleCollection(
        override val id: String,
        override val slug: String,
        override val name: String,
        override val icon: Image?,
        val collection: ShortCollectionItem,
        /** Whether the page has a banners block. */
        val hasBanners: Boolean = false
    ) : PageItem() {
        override val path: String
            get() = AppConstants.SINGLE_COLLECTION

        val collectionBlock: PageBlockType.CollectionBlock
            get() = PageBlockType.CollectionBlock(collection)

        /** The collection's search filters; null when it offers none. */
        val filtersBlock: FiltersBlock?
            get() = collection.collectionFiltersGroup?.takeIf { it.filters.isNotEmpty() }
                ?.let { group -> FiltersBlock(group.filters.map { CollectionFilter.fromDto(it) }, id) }

        /** The page's banners, loaded by the page id; null when the page has none. */
        val bannersBlock: BannersBlock?
            get() = if (hasBanners) BannersBlock(id) else null

        data class FiltersBlock(val filters: List<CollectionFilter>, val pageId: String) : Serializable

        data class BannersBlock(val pageId: String) : Serializable
    }

    /** A web page; an external one opens outside the app. */
    data class Web(
        override val id: String,
        override val slug: String,
        override val name: String,
        override val icon: Image?,
        val url: String,
        val isExternal: Boolean
    ) : PageItem() {
        override val path: String
            get() = AppConstants.WEB_VIEW
    }

    /** A page of the app itself, opened by its page key; iconRes is a drawable. */
    data class BuiltIn(
        override val id: String,
        override val slug: String,
        override val path: String,
        override val name: String,
        val iconRes: Int
    ) : PageItem()

    companion object {
        fun builtIn(id: String, slug: String, path: String, name: String, iconRes: Int): PageItem =
            BuiltIn(id, slug, path, name, iconRes)

        /**
         * Maps the page types the app asks for (filter[type_in] of RestApi.getPages and
         * PagesApi.fetchPages); null for another type, or a collection page without its collection.
         * main, content and competition pages are pages of blocks; a built-in page opens the app's
         * own page keyed by its slug.
         */
        fun fromDto(dto: PageDto): PageItem? {
            val slug = dto.slug ?: dto.id
            val name = dto.name.orEmpty()
            val icon = Image.fromImages(dto.images)
            return when (dto.type) {
                "main_page", "content_page", "competition_page" ->
                    Blocks(dto.id, slug, name, icon, dto.blocks.orEmpty().map { PageBlockItem.fromDto(it) }, dto.type == "main_page")
                "navigation_page" -> Navigation(dto.id, slug, name, icon, dto.subpages.orEmpty().mapNotNull { fromDto(it) })
                "card_collection_page" -> collectionOf(dto)?.let { CollectionDetails(dto.id, slug, name, icon, it) }
                "single_collection_page" -> collectionOf(dto)?.let {
                    SingleCollection(dto.id, slug, name, icon, it, dto.blocks.orEmpty().any { block -> block.type == "banners" })
                }
                "web_page" -> dto.url?.let { Web(dto.id, slug, name, icon, it, false) }
                "built_in_page" -> BuiltIn(dto.id, slug, "page_$slug", name, 0)
                else -> null
            }
        }

        private fun collectionOf(dto: PageDto): ShortCollectionItem? =
            dto.blocks?.firstNotNullOfOrNull { block -> block.collection?.let { ShortCollectionItem.create(it) } }
    }
}
