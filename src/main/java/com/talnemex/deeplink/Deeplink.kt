/*
 * Turns deep-link paths into navigation actions on a Router. The init block registers path
 * patterns against handlers of type (Router, Bundle) -> Unit, with openRoot passed to fallback.
 * Small factory helpers build these handlers, taking "id" and "without_task_stack" out of the
 * argument bundle. Most handlers call Router methods, two send a local broadcast that carries the
 * whole bundle, and one passes the id to the console command handler.
 */
package com.talnemex.deeplink

import android.content.Intent
import android.os.Bundle
import com.talnemex.app.AppConstants
import com.talnemex.difflist.ItemKey
import com.talnemex.tools.dev.console.ConsoleCommands
import com.talnemex.utils.TvLocalBroadcastManager
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.navigation.Router

/**
 * Builds its route table once, in init, when the object is first used, and reuses the same handler
 * instances across several patterns.
 */
object Deeplink : RouteBuilder<Router>() {

    /**
     * openRoot and openMain do the same thing; openRoot is the one handed to fallback, openMain
     * serves "" and "main".
     */
    private val openRoot = createRoute { it.showResumeMain() }
    private val openMain = createRoute { it.showResumeMain() }
    private val openAbout = createRoute { it.showAbout() }
    private val openArchive = createRoute { it.showArchive() }
    private val openProducts = createRoute { it.showSubscriptions() }

    private val openProgramEvent = createIdRoute { router, id ->
        router.showContentDetails(ContentIdentity.event(id))
    }

    private val openNews = createIdRoute { router, id ->
        router.showContentDetails(ContentIdentity.news(id), ItemKey.fromId(id))
    }

    /**
     * The withoutTaskStack value is parsed for each handler built with createIdAndStackFlag, but
     * these bodies pass only the id on to the Router.
     */
    private val openChannelWithAutoplay = createIdAndStackFlag { router, id, withoutTaskStack ->
        router.playItem(ContentIdentity.channel(id))
    }

    private val openChannel = createIdAndStackFlag { router, id, withoutTaskStack ->
        router.showContentDetails(ContentIdentity.channel(id))
    }

    private val openMovieWithAutoplay = createIdAndStackFlag { router, id, withoutTaskStack ->
        router.playItem(ContentIdentity.movie(id))
    }

    private val openMovie = createIdAndStackFlag { router, id, withoutTaskStack ->
        router.showContentDetails(ContentIdentity.movie(id))
    }

    private val openEpisodeWithAutoplay = createIdAndStackFlag { router, id, withoutTaskStack ->
        router.playItem(ContentIdentity.episode(id))
    }

    private val openEpisode = createIdAndStackFlag { router, id, withoutTaskStack ->
        router.playItem(ContentIdentity.episode(id))
    }

    private val openSeriesWithAutoplay = createIdAndStackFlag { router, id, withoutTaskStack ->
        router.playItem(ContentIdentity.series(id))
    }

    private val openSeries = createIdAndStackFlag { router, id, withoutTaskStack ->
        router.showContentDetails(ContentIdentity.series(id))
    }

    private val openProduct = createIdRoute { router, id ->
        router.showProductDetailsInfo(id)
    }

    private val openMatchInfo = createIdRoute { router, id ->
        router.showContentDetails(ContentIdentity.match(id))
    }

    private val openAudio = createIdRoute { router, id ->
        router.showContentDetails(ContentIdentity.audioshow(id))
    }

    private val openCollection = createIdRoute { router, id ->
        router.showCollectionById(ItemKey.fromId(id))
    }

    private val openSection = createIdRoute { router, id ->
        router.broadcastShowById(id)
    }

    /**
     * The router is ignored; for example, the path "command/abc" hands "#abc" to the
     * ConsoleCommands singleton.
     */
    private val runCommand = createIdRoute { _, id ->
        ConsoleCommands.getInstance().handleInput("#$id")
    }

    /**
     * The AppConstants value becomes the broadcast action, so receivers must be registered for
     * that exact action string.
     */
    private val showEventDetails = createBroadcastRoute(AppConstants.EVENT_DETAILS)
    private val loadAndShowBlock = createBroadcastRoute(AppConstants.LOAD_AND_SHOW_BLOCK)

    init {
        // Key/value pairs given to routeWithDefaults for each autoplay variant, which is
        // registered just before the plain route with the same pattern.
        val autoplayPlaceholder = listOf("autoplay" to "true")

        // "channels" and "onair" have no id segment, so routeWithArgs supplies a bundle whose id
        // is "tv" for openSection. "{id}" is a single-segment pattern that sends any other
        // one-segment value to openSection as a section id. "promo" and "search" read "promo_code"
        // and "search" from the bundle, and Bundle.getString returns null for a missing key, so
        // those Router calls can receive null.
        fallback(openRoot)
                .route("", openMain)
                .route("main", openMain)
                .route("about", openAbout)
                .route("archive", openArchive)
                .route("program_events/{id}", openProgramEvent)
                .route("products", openProducts)
                .routeWithDefaults("channels/{id}", openChannelWithAutoplay, autoplayPlaceholder)
                .routeWithArgs("channels", bundleWithId("tv"), openSection)
                .route("channels/{channel_id}/program_event/{id}", showEventDetails)
                .route("channels/{id}", openChannel)
                .routeWithDefaults("movies/{id}", openMovieWithAutoplay, autoplayPlaceholder)
                .route("movies/{id}", openMovie)
                .routeWithDefaults("episodes/{id}", openEpisodeWithAutoplay, autoplayPlaceholder)
                .route("episodes/{id}", openEpisode)
                .routeWithDefaults("series/{id}", openSeriesWithAutoplay, autoplayPlaceholder)
                .route("series/{id}", openSeries)
                .route("series/{id}/{season_id}", openSeries)
                .route("products/{id}", openProduct)
                .route("promo") { router, args -> router.showPromoCode(args.getString("promo_code")) }
                .route("featured_products/{id}", openProduct)
                .route("matches/{id}", openMatchInfo)
                .route("collections/{id}", openCollection)
                .route("search") { router, args -> router.showSearch(args.getString("search")) }
                .route("command/{id}", runCommand)
                .route("pages/{id}", openSection)
                .route("blocks/{id}", loadAndShowBlock)
                .route("audio_shows/{id}", openAudio)
                .routeWithArgs("onair", bundleWithId("tv"), openSection)
                .route("{id}", openSection)
                .route("news/{id}", openNews)
    }

    /**
     * The argument bundle is dropped, so path parameters and defaults have no effect on these
     * routes.
     */
    private fun createRoute(navigate: (Router) -> Unit): (Router, Bundle) -> Unit =
            { router, _ -> navigate(router) }

    /**
     * A missing "id" becomes the empty string, so navigate always gets a non-null String.
     */
    private fun createIdRoute(navigate: (Router, String) -> Unit): (Router, Bundle) -> Unit =
            { router, args ->
                navigate(router, args.getString("id") ?: "")
            }

    /**
     * The flag is true only for the exact string "true"; "TRUE", "1" or an absent key all give
     * false.
     */
    private fun createIdAndStackFlag(navigate: (Router, String, Boolean) -> Unit): (Router, Bundle) -> Unit =
            { router, args ->
                navigate(
                        router,
                        args.getString("id") ?: "",
                        args.getString("without_task_stack") == "true"
                )
            }

    /**
     * The incoming bundle is changed in place: a string "true" under "without_task_stack" is
     * replaced by a boolean under the same key, so receivers read it with getBoolean. Any other
     * value stays a string. All bundle entries are then copied into the intent extras before it is
     * sent.
     */
    private fun createBroadcastRoute(page: String): (Router, Bundle) -> Unit =
            { _, args ->
                val localManager = TvLocalBroadcastManager.get()
                val intent = Intent(page)
                if (args.getString("without_task_stack") == "true") {
                    args.putBoolean("without_task_stack", true)
                }
                intent.putExtras(args)
                localManager.sendBroadcast(intent)
            }

    /**
     * Creates a new bundle each time, holding only the "id" key.
     */
    private fun bundleWithId(id: String): Bundle {
        val bundle = Bundle()
        bundle.putString("id", id)
        return bundle
    }
}
