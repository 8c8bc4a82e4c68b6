/*
 * Robolectric test of PageItem.fromDto. Page JSON parsed with the app's GSON maps each page type
 * to its PageItem kind, and pages that cannot be shown are dropped.
 */
package com.talnemex.v3.items

import com.talnemex.api.util.ApiUtils
import com.talnemex.v3.dto.PageDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** How a page the server sends becomes a page of the menu (PageItem.fromDto). */
@RunWith(RobolectricTestRunner::class)
class PageItemTest {
    /**
     * Parses with the same GSON the API code uses, so field names follow the app's own mapping.
     */
    private fun page(json: String) = PageItem.fromDto(ApiUtils.GSON.fromJson(json, PageDto::class.java))

    @Test
    fun eachPageTypeGivesItsKindAndWhatCannotBeShownIsDropped() {
        val menu = page(
            """{"id": "p1", "type": "navigation_page", "subpages": [
                {"id": "p2", "slug": "home", "type": "main_page", "blocks": []},
                {"id": "p3", "type": "content_page"},
                {"id": "p4", "slug": "downloads", "type": "built_in_page"},
                {"id": "p5", "type": "web_page"},
                {"id": "p6", "type": "web_page", "url": "https://example.com/help"},
                {"id": "p7", "type": "some_new_page"}]}"""
        ) as PageItem.Navigation
        // Seven subpages go in and four come out: p5, a web page without a URL, and p7, an unknown
        // type, are dropped. The rest keep their order.
        val (home, content, downloads, web) = menu.pages
        assertEquals(4, menu.pages.size)
        assertTrue((home as PageItem.Blocks).isMain)
        assertFalse((content as PageItem.Blocks).isMain)
        // With no slug given, the page's id becomes its slug.
        assertEquals("p3", content.slug)
        // The built-in page with slug "downloads" gets the path "page_downloads".
        assertEquals("page_downloads", downloads.path)
        assertEquals("https://example.com/help", (web as PageItem.Web).url)

        val collection = """{"id": "c1", "type": "movies_collection"}"""
        val single = page("""{"id": "p8", "type": "single_collection_page", "blocks": [{"type": "banners"}, {"type": "collection", "collection": $collection}]}""")
        assertTrue((single as PageItem.SingleCollection).hasBanners)
        // A single collection page whose collection block has no collection gives null instead of
        // a page.
        assertNull(page("""{"id": "p9", "type": "single_collection_page", "blocks": [{"type": "collection"}]}"""))
    }
}
