/*
 * Robolectric tests of a signed-in user's lists: favourites, continue watching and
 * recommendations. Each test instance signs in through AuthManager, not through the screens, and
 * then opens the pages with router routes. List changes are made through the app's managers and
 * must show on the page that is open.
 */
package com.talnemex.v3.fragment

import androidx.fragment.app.FragmentActivity
import com.talnemex.api.ApiUser
import com.talnemex.features.auth.AuthManager
import com.talnemex.host.Host
import com.talnemex.v3.entities.MoviesFavoritesManager
import com.talnemex.v3.navigation.RouterImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A signed-in user's own lists: favourites, continue watching, recommendations. */
@RunWith(RobolectricTestRunner::class)
class UserListsJobsTest {
    /**
     * Each test gets a fresh instance and so signs in anew. subscribe() only starts the request,
     * so the wait gives it time to store the token before any page is opened.
     */
    private val host = Host().home().also {
        AuthManager.signInByPassword("demo@example.com", "demo1234").subscribe()
        it.waitFor(1500)
    }
    private val router get() = RouterImpl(host.activity as FragmentActivity)

    private fun assertShown(vararg texts: String) = assertTrue(host.screen(), host.texts().containsAll(texts.toList()))

    @Test
    fun aFavouriteMovieShowsOnTheFavouritesPageAndGoesAfterRemoval() {
        // The favourite is added before the page opens, so the page's first load must already
        // contain it.
        MoviesFavoritesManager.addFavorite("m-2", null).subscribe()
        host.waitFor(500)
        router.showFavoriteMovies()
        host.settle()
        assertShown("Laugh Again")

        MoviesFavoritesManager.removeFavorite("m-2").subscribe()
        host.waitFor(800)
        // The page stays open while the favourite is removed, so the change must reach it without
        // reopening.
        assertFalse(host.screen(), host.texts().contains("Laugh Again"))
    }

    @Test
    fun deletingAContinueWatchingItemRemovesThatItemAndNoProfile() {
        router.showWatchHistory()
        host.settle()
        assertShown("Continue watching", "Deep Blue", "Night Shift")

        // In edit mode, tapping an item selects it and menuDelete deletes it.
        host.tap("menuEdit").tap("Deep Blue").tap("menuDelete").waitFor(800)
        assertShown("Night Shift")
        assertFalse(host.screen(), host.texts().contains("Deep Blue"))
        // Reads the profiles synchronously: deleting the history item must leave both profiles. A
        // null data gives a null size and fails the check.
        assertEquals(2, ApiUser().getProfiles().toBlocking().value().data?.size)
    }

    @Test
    fun recommendationsListTheUsersPicks() {
        // The title passed to the route must appear as the page's heading.
        router.showUserRecommendations("For you")
        host.settle()
        assertShown("For you", "Harbour Town", "The Long Road")
    }
}
