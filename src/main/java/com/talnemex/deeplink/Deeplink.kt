package com.talnemex.deeplink

import android.content.Intent
import android.os.Bundle
import com.talnemex.app.AppConstants
import com.talnemex.difflist.ItemKey
import com.talnemex.tools.dev.console.ConsoleCommands
import com.talnemex.utils.TvLocalBroadcastManager
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.navigation.Router

object Deeplink : RouteBuilder<Router>() {

    private val openRoot = createRoute { it.openRoot() }
    private val openMain = createRoute { it.openMain() }
    private val openAbout = createRoute { it.openAbout() }
    private val openArchive = createRoute { it.openArchive() }
    private val openProducts = createRoute { it.openProducts() }

    private val openProgramEvent = createIdRoute { router, id ->
        router.openContentByIdentityAndFlag(ContentIdentity.programEvent(id))
    }

    private val openNews = createIdRoute { router, id ->
        router.openNews(ItemKey.create(id))
    }

    private val openChannelWithAutoplay = createIdAndStackFlag { router, id, withoutTaskStack ->
        router.openContentByIdentity(ContentIdentity.channel(id), withoutTaskStack)
    }

    private val openChannel = createIdAndStackFlag { router, id, withoutTaskStack ->
        router.openContentByIdentityAndFlag(ContentIdentity.channel(id), withoutTaskStack = withoutTaskStack)
    }

    private val openMovieWithAutoplay = createIdAndStackFlag { router, id, withoutTaskStack ->
        router.openContentByIdentity(ContentIdentity.movie(id), withoutTaskStack)
    }

    private val openMovie = createIdAndStackFlag { router, id, withoutTaskStack ->
        router.openContentByIdentityAndFlag(ContentIdentity.movie(id), withoutTaskStack = withoutTaskStack)
    }

    private val openEpisodeWithAutoplay = createIdAndStackFlag { router, id, withoutTaskStack ->
        router.openContentByIdentity(ContentIdentity.episode(id), withoutTaskStack)
    }

    private val openEpisode = createIdAndStackFlag { router, id, withoutTaskStack ->
        router.openEpisode(ItemKey.create(id), withoutTaskStack)
    }

    private val openSeriesWithAutoplay = createIdAndStackFlag { router, id, withoutTaskStack ->
        router.openContentByIdentity(ContentIdentity.series(id), withoutTaskStack)
    }

    private val openSeries = createIdAndStackFlag { router, id, withoutTaskStack ->
        router.openContentByIdentityAndFlag(ContentIdentity.series(id), withoutTaskStack = withoutTaskStack)
    }

    private val openProduct = createIdRoute { router, id ->
        router.openProduct(id)
    }

    private val openMatchInfo = createIdRoute { router, id ->
        router.openContentByIdentityAndFlag(ContentIdentity.match(id))
    }

    private val openAudio = createIdRoute { router, id ->
        router.openContentByIdentityAndFlag(ContentIdentity.audioShow(id))
    }

    private val openCollection = createIdRoute { router, id ->
        router.openCollection(ItemKey.create(id))
    }

    private val openSection = createIdRoute { router, id ->
        router.openSection(id)
    }

    private val runCommand = createIdRoute { _, id ->
        ConsoleCommands.getInstance().handleInput("#$id")
    }

    private val showEventDetails = createBroadcastRoute(AppConstants.EVENT_DETAILS)
    private val loadAndShowBlock = createBroadcastRoute(AppConstants.LOAD_AND_SHOW_BLOCK)

    init {
        val autoplayPlaceholder = listOf("autoplay" to "true")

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
                .route("promo") { router, args -> router.openPromo(args.getString("promo_code")) }
                .route("featured_products/{id}", openProduct)
                .route("matches/{id}", openMatchInfo)
                .route("collections/{id}", openCollection)
                .route("search") { router, args -> router.openSearch(args.getString("search")) }
                .route("command/{id}", runCommand)
                .route("pages/{id}", openSection)
                .route("blocks/{id}", loadAndShowBlock)
                .route("audio_shows/{id}", openAudio)
                .routeWithArgs("onair", bundleWithId("tv"), openSection)
                .route("{id}", openSection)
                .route("news/{id}", openNews)
    }

    private fun createRoute(navigate: (Router) -> Unit): (Router, Bundle) -> Unit =
            { router, _ -> navigate(router) }

    private fun createIdRoute(navigate: (Router, String) -> Unit): (Router, Bundle) -> Unit =
            { router, args ->
                navigate(router, args.getString("id") ?: "")
            }

    private fun createIdAndStackFlag(navigate: (Router, String, Boolean) -> Unit): (Router, Bundle) -> Unit =
            { router, args ->
                navigate(
                        router,
                        args.getString("id") ?: "",
                        args.getString("without_task_stack") == "true"
                )
            }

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

    private fun bundleWithId(id: String): Bundle {
        val bundle = Bundle()
        bundle.putString("id", id)
        return bundle
    }
}
