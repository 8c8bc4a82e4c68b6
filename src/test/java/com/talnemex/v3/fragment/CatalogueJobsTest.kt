/*
 * Robolectric tests of browsing: pages opened from the menu, deep links, router calls and the
 * toolbar search. They check which texts the screen shows or lacks, and which fragment fills the
 * content container. JUnit builds a new instance for each test, so every test gets its own Host on
 * the home screen. The router getter wraps whatever activity is current at each use.
 */
package com.talnemex.v3.fragment

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.talnemex.app.AppConstants
import com.talnemex.host.Host
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.activity.MoviesByProductActivity
import com.talnemex.v3.items.ContentByProductSegment
import com.talnemex.v3.items.NamedItem
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.navigation.RouterImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Browsing from the main screen, as its menu, blocks and links open the pages. */
@RunWith(RobolectricTestRunner::class)
class CatalogueJobsTest {
    /**
     * Runs once per test method, because JUnit 4 makes a new instance of the class for each test.
     */
    private val host = Host().home()
    /**
     * A getter, not a stored value: each use builds a RouterImpl on the activity current at that
     * moment, so it keeps working after navigation changes the activity.
     */
    private val router get() = RouterImpl(host.activity as FragmentActivity)

    /**
     * Order does not matter. Each text must appear at least once among host.texts().
     */
    private fun assertShown(vararg texts: String) = assertTrue(host.screen(), host.texts().containsAll(texts.toList()))

    /**
     * Gives the fragment in the content container of the current activity, or null if there is
     * none or the activity is not a FragmentActivity.
     */
    private fun page() = (host.activity as FragmentActivity).supportFragmentManager.findFragmentById(ResourceIds.contentContainer)

    private fun assertGone(text: String) = assertFalse(host.screen(), host.texts().contains(text))

    /**
     * Collects depth-first: the view itself first, if it is of the type, then each child's subtree
     * in child order. A search view that holds one EditText gives a one-element list.
     */
    private fun <T : View> View.all(type: Class<T>): List<T> = listOfNotNull(type.takeIf { it.isInstance(this) }?.cast(this)) +
        if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all(type) } else emptyList()

    @Test
    fun aGenreFilterNarrowsTheMovieList() {
        // A menu entry opens its page this way (MainMenuPresenter.onMenuItemClick); the genres come from the toolbar's filter menu.
        router.showPage(PageItem.builtIn("movies", "movies", AppConstants.MOVIES, "Movies", 0))
        host.settle()
        assertShown("The Long Road", "Laugh Again")

        // Each tap depends on the one before it: the filter menu, then the Genres list, then
        // Comedy, then OK.
        host.tap("menu_filter").tap("Genres").tap("Comedy").tap("OK").settle()
        assertShown("Laugh Again")
        assertGone("The Long Road")
    }

    @Test
    fun aCollectionFilterChipNarrowsItsItems() {
        host.open("talnemextv://collections/c-movies").settle()
        assertShown("Movies", "Genre", "The Long Road", "Web Only")

        // The choice applies when the sheet closes.
        host.tap("Genre").tap("Comedy")
        // Dismissing the latest dialog closes the sheet, which is what applies the chosen genre.
        ShadowDialog.getLatestDialog().dismiss()
        host.settle()
        assertShown("Laugh Again", "Premiere")
        assertGone("The Long Road")
    }

    @Test
    fun aCollectionPageShowsItsBannerAndItems() {
        host.open("talnemextv://tv-collection").settle()
        assertShown("TV", "County Cup", "News 24", "Kids Time")
        // each channel with what is on now, and the quick filter chip narrows the channels
        assertGone("No programme information")
        // The quick filter chip must drop the channels without catchup, such as "Sport Arena", and
        // keep the others.
        host.tap("With catchup").settle()
        assertShown("News 24", "Kids Time")
        assertGone("Sport Arena")
    }

    @Test
    fun aNewsCollectionListsItsNews() {
        // The block loads asynchronously, so the test waits for its news title rather than
        // settling once.
        host.open("talnemextv://blocks/b-10").waitUntil("New bridge opens")
        assertShown("News", "New bridge opens")
    }

    @Test
    fun aProductListsWhatItContains() {
        // Opens the product's content screen, which must list only the movies the product
        // contains.
        router.showContentByContentItem(ContentByProductSegment(NamedItem("p-base", "Basic"), emptyList(), true, ContentByProductSegment.Type.MOVIES, 3))
        host.settle()
        assertEquals(host.screen(), MoviesByProductActivity::class.java, host.activity?.javaClass)
        assertShown("Basic", "Laugh Again", "Deep Blue", "Night Shift")
        assertGone("The Long Road")
    }

    @Test
    fun sportsPagesShowTheCalendarMatchesAndTables() {
        // Each router call replaces the page on the same Host; the test settles after each one
        // before checking.
        router.showCompetitionEvents("cp-1")
        host.settle()
        assertShown("County Cup: calendar", "Today", "Harbour FC - River Rovers")

        router.showCompetitionMatches("cp-1")
        host.settle()
        assertShown("Harbour FC", "Hill United")

        router.showTournamentGroupTable("cp-1", "stg-1")
        host.settle()
        assertShown("Group A", "Harbour FC", "River Rovers", "Valley Town", "Hill United")

        router.showSingleTableStage("cp-1", "stg-2")
        host.settle()
        assertShown("Standings", "Harbour FC", "Hill United")
        // The single-table stage shows standings with no group title, so "Group A" must not
        // appear.
        assertGone("Group A")
    }

    /** The single-table stage's block (on Home) opens, by its link, the stage's table. */
    @Test
    fun aSingleTableBlockOpensItsStage() {
        host.open("talnemextv://blocks/b-11").waitUntil("Hill United")
        // Compares the simple class name as a string; page() is null when no fragment is in the
        // container.
        assertEquals(host.screen(), "SingleTableStageFragment", page()?.javaClass?.simpleName)
        assertShown("Standings", "Harbour FC", "Hill United")
    }

    @Test
    fun aNewsLinkOpensTheArticle() {
        host.open("talnemextv://news/n-1").settle()
        assertShown("New bridge opens")
    }

    @Test
    fun searchFromTheToolbarShowsMatchesPerType() {
        host.tap("SEARCH_MENU_ITEM")
        // The text field is the first EditText inside the toolbar's search view; first() throws if
        // there is none.
        val field = host.activity!!.findViewById<View>(ResourceIds.searchView).all(EditText::class.java).first()
        field.setText("Night")
        host.settle()
        // The IME search action submits the query after the text has settled.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        host.waitUntil("Night Tales")
        assertShown("Movies", "Night Shift", "Audio shows", "Night Tales")

        // The query is kept as a recent search (TvSuggestionProvider) and offered with the next one.
        host.back().tap("SEARCH_MENU_ITEM")
        // With one letter typed, the earlier query "Night" must be offered again as a recent
        // search.
        field.setText("N")
        host.settle()
        assertShown("Night")

        // A movies-only search for the same query must show movies and no audio shows.
        router.showMoviesSearch("Night")
        host.settle().waitUntil("Night Shift")
        assertShown("Night Shift")
        assertGone("Night Tales")
    }

    @Test
    fun aTypesMoreListsAllItsResultsForTheQuery() {
        host.tap("SEARCH_MENU_ITEM")
        val field = host.activity!!.findViewById<View>(ResourceIds.searchView).all(EditText::class.java).first()
        assertEquals("Search", field.hint)
        field.setText("News")
        host.settle()
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Until the results are in, "More" would name the toolbar's "More options".
        host.waitUntil("TV programmes").tap("More").waitUntil("Evening News")
        assertEquals(host.screen(), "EventsSearchResultFragment", page()?.javaClass?.simpleName)
        // Any text that ends with the title counts, so a text with something in front of the title
        // still matches.
        assertTrue(host.screen(), host.texts().any { it.endsWith("Evening News") })
        assertGone("Nothing found")
    }

    @Test
    fun theSportPageShowsItsTablesThatOpenTheirScreen() {
        host.open("talnemextv://sport").settle()
        assertShown("Standings", "Group A")
        // Tapping a group table on the sport page must open the GroupTablesFragment in the content
        // container.
        host.tap("Group A").settle()
        assertEquals(host.screen(), "GroupTablesFragment", page()?.javaClass?.simpleName)
    }
}
