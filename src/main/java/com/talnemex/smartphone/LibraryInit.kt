/*
 * Runs the smartphone client's app-wide setup when a broadcast reaches LibraryInit, and does not
 * read the intent it carries. onReceive runs a fixed chain of steps. It maps action strings to
 * activities, or to MainScreenActivity plus a fragment, in PageRouter and FragmentPageRegistry. It
 * then wires local broadcast receivers, media controllers, push, billing tracking, reminders and
 * casting, and last sets the player class and dependency-injection modules. Two steps finish
 * later: the sign-in pages and the reminder deeplink settings are set only after ConnectionManager
 * reports online and the matching config arrives, so the navigation filter lists the sign-in
 * actions in advance.
 */
package com.talnemex.smartphone

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.fragment.app.Fragment
import app.common.navigation.FragmentPageRegistry
import app.common.navigation.NavigationReceiver
import app.navigation.PageRouter
import com.norvolin.tv.push.v2.interfaces.PushManager
import com.norvolin.tv.push.v2.interfaces.PushTokenManager
import com.talnemex.activity.FeedbackActivity
import com.talnemex.analytics.AnalyticsServiceReceiver
import com.talnemex.activity.NewFeaturesActivity
import com.talnemex.activity.SendToSTBActivity
import com.talnemex.activity.SettingsActivity
import com.talnemex.app.AppConstants
import com.talnemex.app.TvApplication
import com.talnemex.calendar.utils.CalendarEventsHelper
import com.talnemex.connectivity.ConnectionManager
import com.talnemex.kotlin.extensions.rx.subscribeObservableBy
import com.talnemex.kotlin.extensions.rx.subscribeSingleBy
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.features.mediaroute.StbMediaRouteProvider
import com.talnemex.smartphone.screens.about.AboutScreenActivity
import com.talnemex.smartphone.screens.audioshowDetails.AudioContentDetailsActivity
import com.talnemex.smartphone.screens.channelDetailsStub.ChannelDetailsStubActivity
import com.talnemex.smartphone.screens.downloads.audioshow.DownloadedAudioshowPartsActivity
import com.talnemex.smartphone.screens.downloads.episodes.DownloadedEpisodesScreenActivity
import com.talnemex.smartphone.screens.downloads.main.DownloadsScreenActivity
import com.talnemex.smartphone.screens.downloads.series.DownloadSeriesActivity
import com.talnemex.smartphone.screens.downloads.settings.DownloadsSettingsActivity
import com.talnemex.smartphone.screens.extravideo.ExtraVideoActivity
import com.talnemex.smartphone.screens.geoRestriction.GeoRestrictionActivity
import com.talnemex.smartphone.screens.main.MainScreenActivity
import com.talnemex.smartphone.screens.movieDetailsStub.MovieDetailsStubActivity
import com.talnemex.smartphone.screens.paymentFlow.PaymentFlowActivity
import com.talnemex.smartphone.screens.player.offline.OfflinePlayerScreenActivity
import com.talnemex.smartphone.screens.productDetails.ProductDetailsActivity
import com.talnemex.smartphone.screens.productDetails.description.ProductDescriptionActivity
import com.talnemex.smartphone.screens.purchases.PurchasesActivity
import com.talnemex.smartphone.screens.resetPasswordLogin.ResetPasswordLoginActivityV2
import com.talnemex.smartphone.screens.seriesDetailsStub.SeriesDetailsStubActivity
import com.talnemex.smartphone.screens.singleCollection.SingleCollectionPageFragment
import com.talnemex.smartphone.screens.subscriptions.SubscriptionsActivity
import com.talnemex.tools.dev.console.ConsoleCommands
import com.talnemex.tools.dev.console.rcu.Command
import com.talnemex.tools.dev.menu.DevMenuActivity
import com.talnemex.tools.dev.menu.DevMenuSettings
import com.talnemex.utils.AuthRequiredReceiver
import com.talnemex.utils.AuthConfigManager
import com.talnemex.utils.ConfigManager
import com.talnemex.utils.MediaControllerManager
import com.talnemex.utils.PushNotificationHandler
import com.talnemex.utils.TvLocalBroadcastManager
import com.talnemex.utils.UserVoteHelper
import com.talnemex.utils.lifecycle.ApplicationLifecycle
import com.talnemex.v3.activity.AccountActivity
import com.talnemex.v3.entities.LocalSuggestionsManager
import com.talnemex.v3.activity.AnswerActivity
import com.talnemex.v3.activity.ChangePasswordActivity
import com.talnemex.v3.activity.ChangePinCodeActivity
import com.talnemex.v3.activity.ChannelsByProductActivity
import com.talnemex.v3.activity.CollectionDetailsFragment
import com.talnemex.v3.activity.ConfirmUserByCodeScreenActivity
import com.talnemex.v3.activity.ConfirmUserByPhoneCallScreenActivity
import com.talnemex.v3.activity.CreatePinCodeActivity
import com.talnemex.v3.activity.CurrentProfileEditorActivity
import com.talnemex.v3.activity.DropPinCodeActivity
import com.talnemex.v3.activity.EnableFingerprintActivity
import com.talnemex.v3.activity.FaqActivity
import com.talnemex.v3.activity.ManageAccountActivity
import com.talnemex.v3.activity.MoviesByProductActivity
import com.talnemex.v3.activity.MyCardsActivity
import com.talnemex.v3.activity.ProfileEditorActivity
import com.talnemex.v3.activity.ProfilesListActivity
import com.talnemex.v3.activity.ResetPasswordConfirmByCodeScreenActivity
import com.talnemex.v3.activity.ResetPasswordConfirmByPhoneCallScreenActivity
import com.talnemex.v3.activity.ResetPasswordEnterNewScreenActivity
import com.talnemex.v3.activity.SecurityActivity
import com.talnemex.v3.activity.SeriesByProductActivity
import com.talnemex.v3.activity.SignInDefaultActivity
import com.talnemex.v3.activity.SignInSimpleActivity
import com.talnemex.v3.activity.SignInUserNotConfirmedActivity
import com.talnemex.v3.activity.SignUpActivity
import com.talnemex.v3.activity.SignUpWebActivity
import com.talnemex.v3.activity.SocialSignInActivity
import com.talnemex.v3.entities.RemindersIdsHolder
import com.talnemex.v3.entities.RemindersManager
import com.talnemex.v3.fragment.AudioshowsSearchResultFragment
import com.talnemex.v3.fragment.BlocksPageFragment
import com.talnemex.v3.fragment.ChannelsPageFragment
import com.talnemex.v3.fragment.ChannelsSearchResultFragment
import com.talnemex.v3.fragment.CompetitionEventsCalendarFragment
import com.talnemex.v3.fragment.CompetitionMatchesCalendarFragment
import com.talnemex.v3.fragment.EventsSearchResultFragment
import com.talnemex.v3.fragment.FavoriteChannelsFragment
import com.talnemex.v3.fragment.FavoriteMoviesFragment
import com.talnemex.v3.fragment.GeneralSearchResultFragment
import com.talnemex.v3.fragment.GroupTablesFragment
import com.talnemex.v3.fragment.MoviesListFragment
import com.talnemex.v3.fragment.MoviesSearchResultFragment
import com.talnemex.v3.fragment.NavigationPageFragment
import com.talnemex.v3.fragment.NewsDetailsFragment
import com.talnemex.v3.fragment.SeriesFragment
import com.talnemex.v3.fragment.SeriesSearchResultFragment
import com.talnemex.v3.fragment.SingleTableStageFragment
import com.talnemex.v3.items.AuthConfigItem
import com.talnemex.v3.items.ConfigItem
import com.talnemex.v3.utils.InAppBillingActivityTracker
import kotlin.reflect.KClass
import com.talnemex.api.di.apiModule
import com.talnemex.di.appModule
import com.talnemex.features.iot.IotManager
import com.talnemex.iot.IotCloud
import app.player.AppMediaPlayerProxy
import app.player.PlayerFactory
import com.talnemex.mvp.di.ScopeInjector
import com.talnemex.v3.entities.payments.inapp.InAppBilling
import toothpick.Toothpick

/**
 * Keeps no fields; its steps write into app-wide objects such as PageRouter, FragmentPageRegistry,
 * TvLocalBroadcastManager and TvApplication.instance, so their effects outlive this receiver
 * instance.
 */
class LibraryInit : BroadcastReceiver() {

    /**
     * Any delivery runs every step in this order, whatever the intent's action or extras.
     * registerDeepLinks comes first because it gives PageRouter its fragment registry and main
     * activity before any route is added, and it runs before registerReceivers, which reads
     * PageRouter.createFilter().
     */
    override fun onReceive(context: Context, intent: Intent) {
        registerDeepLinks(context)
        // Returns at once; the SIGN_IN and PHONE_SIGN_IN pages are registered only after the
        // device is online and the auth config has been delivered.
        initLoginAndRegistrationPages()
        initSubscriptionsHandler()
        // Runs after registerDeepLinks has added its routes, while the sign-in registration above
        // may still be pending.
        registerReceivers(context)
        initMediaControllers()
        initPushManager()
        // The tracker watches PaymentFlowActivity and SubscriptionsActivity, which
        // registerDeepLinks has just routed, along with MainScreenActivity.
        initTopLevelActivities()
        // Like the sign-in step, the deeplink part of this waits for connectivity and config, but
        // the reminder ids provider inside is set synchronously.
        initReminders()
        // Passes the receiver's context, whose resources decide between starting the caster and
        // hiding the send-to-box component.
        initCasting(context)
        // Touches the downloads manager so that it gets initialized
        DownloadsManager
        // and the search history's receiver (clear history, sign-out)
        LocalSuggestionsManager
        // Runs last, after the routes, receivers and controllers above are in place.
        initServices()
    }

    /**
     * The parts nothing else starts: the player class, the app and API modules that the objects
     * ScopeInjector builds are given, IoT sign-out on refresh, and billing once an activity is up.
     */
    private fun initServices() {
        // Hands PlayerFactory the Java class object of AppMediaPlayerProxy, not an instance of it.
        PlayerFactory.setPlayerClass(AppMediaPlayerProxy::class.java)
        // Both modules go into the one scope named by ScopeInjector.APP_SCOPE, app module first,
        // then the API module.
        Toothpick.openScope(ScopeInjector.APP_SCOPE).installModules(appModule(), apiModule())
        // the IoT service's SDK is replaced by the stand-in in stubs/, handed to IotApi here
        IotCloud.install()
        IotManager.init()
        InAppBilling.initOnForeground()
    }

    /**
     * Shows the vote offer for each broadcast it gets; registerReceivers registers it only for the
     * literal action "UserVoteHelper.action_show_vote_for_us", and the intent's extras are not
     * read.
     */
    class ShowVoteForUsReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            UserVoteHelper.showOffer()
        }
    }

    /**
     * The three classes are passed as Kotlin KClass values, and the tracker is tied to the
     * application's lifecycle through TvApplication.instance rather than the receiver's context.
     */
    private fun initTopLevelActivities() {
        val topActivities = setOf(
            MainScreenActivity::class,
            PaymentFlowActivity::class,
            SubscriptionsActivity::class
        )
        ApplicationLifecycle.register(
            TvApplication.instance,
            InAppBillingActivityTracker(topActivities)
        )
    }

    /**
     * Builds an AuthRequiredReceiver whose action set holds only AppConstants.SUBSCRIPTIONS, the
     * same action that registerDeepLinks maps to SubscriptionsActivity.
     */
    private fun initSubscriptionsHandler() {
        AuthRequiredReceiver(
            setOf(
                AppConstants.SUBSCRIPTIONS
            )
        )
    }

    private fun initLoginAndRegistrationPages() {
        // waitUntilOnline must complete before andThen subscribes to
        // AuthConfigManager.configObservable; subscribeSingleBy then handles the delivered config
        // item.
        ConnectionManager.waitUntilOnline()
            .andThen(AuthConfigManager.configObservable)
            .subscribeSingleBy { item: AuthConfigItem? ->
                if (item?.loginFormType == AuthConfigItem.LoginFormType.IMPLICIT) {

                    // IMPLICIT branch: SIGN_IN and PHONE_SIGN_IN both go to SignInSimpleActivity,
                    // each with FLAG_ACTIVITY_CLEAR_TOP.
                    registerActivityWithFlags(
                        AppConstants.SIGN_IN,
                        SignInSimpleActivity::class,
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                    )
                    registerActivityWithFlags(
                        AppConstants.PHONE_SIGN_IN,
                        SignInSimpleActivity::class,
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                    )
                } else {
                    // Reached for any other form type and also for a null item, because
                    // item?.loginFormType is then null, and null never equals IMPLICIT; both
                    // sign-in keys then go to SignInDefaultActivity.
                    registerActivityWithFlags(
                        AppConstants.SIGN_IN,
                        SignInDefaultActivity::class,
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                    )
                    registerActivityWithFlags(
                        AppConstants.PHONE_SIGN_IN,
                        SignInDefaultActivity::class,
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                    )
                }
            }
    }

    private fun initMediaControllers() {
        // Passes the application instance and a set of four activity classes; three of them,
        // AudioContentDetailsActivity, DownloadedAudioshowPartsActivity and
        // DownloadsScreenActivity, are also routed at the end of registerDeepLinks.
        MediaControllerManager.install(
            TvApplication.instance, setOf(
                MainScreenActivity::class,
                AudioContentDetailsActivity::class,
                DownloadedAudioshowPartsActivity::class,
                DownloadsScreenActivity::class
            )
        )
    }

    private fun registerDeepLinks(context: Context) {
        // The registry from getInstance() is handed to PageRouter, and registerFragmentRoute
        // writes through the same getInstance() call, so routes are added only after this setup.
        val fragmentPageRegistry = FragmentPageRegistry.getInstance()
        PageRouter.setFragmentPageRegistry(fragmentPageRegistry)
        // Every fragment route below uses MainScreenActivity as its host activity.
        PageRouter.setMainActivityClass(MainScreenActivity::class.java)

        // Each fragment route stores the fragment class in FragmentPageRegistry under the key and
        // registers MainScreenActivity for the same key. For example, AppConstants.SEARCH maps to
        // MainScreenActivity in PageRouter and to GeneralSearchResultFragment in the registry.
        registerFragmentRoute(
            AppConstants.SEARCH,
            MainScreenActivity::class,
            GeneralSearchResultFragment::class
        )
        registerFragmentRoute(
            AppConstants.SEARCH_CHANNELS_LIST,
            MainScreenActivity::class,
            ChannelsSearchResultFragment::class
        )
        registerFragmentRoute(
            AppConstants.SEARCH_MOVIES_LIST,
            MainScreenActivity::class,
            MoviesSearchResultFragment::class
        )
        registerFragmentRoute(
            AppConstants.SEARCH_AUDIOSHOWS_LIST,
            MainScreenActivity::class,
            AudioshowsSearchResultFragment::class
        )
        registerFragmentRoute(
            AppConstants.SEARCH_SERIALS_LIST,
            MainScreenActivity::class,
            SeriesSearchResultFragment::class
        )
        registerFragmentRoute(
            AppConstants.SEARCH_ONLINE_EVENTS_LIST,
            MainScreenActivity::class,
            EventsSearchResultFragment::class
        )
        registerFragmentRoute(
            AppConstants.FEATURED_PRODUCTS,
            MainScreenActivity::class,
            com.talnemex.smartphone.screens.featuredProducts.FeaturedProductsPageFragment::class
        )
        registerFragmentRoute(
            AppConstants.COMPETITION_EVENTS,
            MainScreenActivity::class,
            CompetitionEventsCalendarFragment::class
        )
        registerFragmentRoute(
            AppConstants.COMPETITION_MATCHES,
            MainScreenActivity::class,
            CompetitionMatchesCalendarFragment::class
        )
        registerFragmentRoute(
            AppConstants.COMPETITION_TABLES,
            MainScreenActivity::class,
            GroupTablesFragment::class
        )
        registerFragmentRoute(
            AppConstants.SINGLE_STAGE_TABLE,
            MainScreenActivity::class,
            SingleTableStageFragment::class
        )
        registerFragmentRoute(
            AppConstants.CONTINUE_WATCHING,
            MainScreenActivity::class,
            com.talnemex.smartphone.screens.continuewatching.ContinueWatchingFragment::class
        )
        // NEWS_DETAILS is a fragment route, while NEWS_DETAILS_PLAYABLE below is registered only
        // as an activity page.
        registerFragmentRoute(
            AppConstants.NEWS_DETAILS,
            MainScreenActivity::class,
            NewsDetailsFragment::class
        )

        // From here to the stub pages, each key maps straight to MainScreenActivity with no
        // fragment entry in FragmentPageRegistry.
        registerActivity(AppConstants.RESUME_MAIN, MainScreenActivity::class)
        registerActivity(AppConstants.HOME, MainScreenActivity::class)
        registerActivity(AppConstants.CHANNEL_DETAILS, MainScreenActivity::class)
        registerActivity(AppConstants.MOVIE_DETAILS, MainScreenActivity::class)
        registerActivity(AppConstants.SERIAL_DETAILS, MainScreenActivity::class)
        registerActivity(AppConstants.EVENT_DETAILS, MainScreenActivity::class)
        registerActivity(AppConstants.MATCH_DETAILS, MainScreenActivity::class)
        registerActivity(
            AppConstants.NEWS_DETAILS_PLAYABLE,
            MainScreenActivity::class
        )
        registerActivity(AppConstants.MAIN_PLAYER, MainScreenActivity::class)
        registerActivity(
            AppConstants.LOAD_AND_SHOW_PAGE,
            MainScreenActivity::class
        )
        registerActivity(
            AppConstants.LOAD_AND_SHOW_BLOCK,
            MainScreenActivity::class
        )
        registerActivity(
            AppConstants.LOAD_AND_SHOW_MAIN,
            MainScreenActivity::class
        )
        // The stub variants of channel, movie and series details get their own activities, while
        // the non-stub detail keys above all go to MainScreenActivity.
        registerActivity(
            AppConstants.CHANNEL_DETAILS_STUB,
            ChannelDetailsStubActivity::class
        )
        registerActivity(
            AppConstants.MOVIE_DETAILS_STUB,
            MovieDetailsStubActivity::class
        )
        registerActivity(
            AppConstants.SERIAL_DETAILS_STUB,
            SeriesDetailsStubActivity::class
        )
        registerActivity(AppConstants.SETUP, SettingsActivity::class)
        registerActivity(AppConstants.ABOUT, AboutScreenActivity::class)
        registerActivity(AppConstants.FEEDBACK, FeedbackActivity::class)
        registerActivity(AppConstants.FAQ, FaqActivity::class)
        registerActivity(AppConstants.ANSWER, AnswerActivity::class)
        // This is the only page in registerDeepLinks with flags; NEW_TASK and CLEAR_TASK are
        // merged into one Int with a bitwise or. The only other flagged pages are the sign-in
        // pages, which use CLEAR_TOP.
        registerActivityWithFlags(
            AppConstants.GEO_RESTRICT,
            GeoRestrictionActivity::class,
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        registerActivity(
            AppConstants.RESET_PASSWORD,
            ResetPasswordLoginActivityV2::class
        )
        registerActivity(
            AppConstants.SIGN_IN_USER_NOT_CONFIRMED,
            SignInUserNotConfirmedActivity::class
        )
        registerActivity(
            AppConstants.RESET_PASSWORD_CONFIRM_DIAL,
            ResetPasswordConfirmByPhoneCallScreenActivity::class
        )
        registerActivity(
            AppConstants.RESET_PASSWORD_CONFIRM_CODE,
            ResetPasswordConfirmByCodeScreenActivity::class
        )
        registerActivity(
            AppConstants.RESET_PASSWORD_ENTER_NEW,
            ResetPasswordEnterNewScreenActivity::class
        )
        registerActivity(AppConstants.SIGN_UP, SignUpActivity::class)
        registerActivity(AppConstants.SOCIAL_SIGN_IN, SocialSignInActivity::class)
        registerActivity(AppConstants.SIGN_UP_WEB, SignUpWebActivity::class)
        registerActivity(
            AppConstants.CONFIRM_USER_CODE,
            ConfirmUserByCodeScreenActivity::class
        )
        registerActivity(
            AppConstants.CONFIRM_USER_CALL,
            ConfirmUserByPhoneCallScreenActivity::class
        )
        // EDIT_PROFILE and NEW_PROFILE below share ProfileEditorActivity, so PageRouter holds both
        // keys for the same class.
        registerActivity(AppConstants.USER_PROFILES, ProfilesListActivity::class)
        registerActivity(AppConstants.EDIT_PROFILE, ProfileEditorActivity::class)
        registerActivity(AppConstants.NEW_PROFILE, ProfileEditorActivity::class)
        registerActivity(
            AppConstants.CURRENT_PROFILE,
            CurrentProfileEditorActivity::class
        )
        registerActivity(
            AppConstants.PRODUCT_DETAILS_INFO,
            ProductDetailsActivity::class
        )
        registerActivity(
            AppConstants.PRODUCT_DESCRIPTION,
            ProductDescriptionActivity::class
        )
        registerActivity(
            AppConstants.USER_PURCHASES,
            PurchasesActivity::class
        )
        // Each key returned by PaymentFlowActivity.getActionKeys() is registered to
        // PaymentFlowActivity; an empty result adds no route.
        for (paymentFlowKey in PaymentFlowActivity.getActionKeys()) {
            registerActivity(paymentFlowKey, PaymentFlowActivity::class)
        }
        // WEB_VIEW goes through registerAction with no activity class, unlike the pages around it.
        PageRouter.registerAction(AppConstants.WEB_VIEW)
        registerActivity(
            AppConstants.CHANNELS_BY_PRODUCT,
            ChannelsByProductActivity::class
        )
        registerActivity(
            AppConstants.MOVIES_BY_PRODUCT,
            MoviesByProductActivity::class
        )
        registerActivity(
            AppConstants.SERIALS_BY_PRODUCT,
            SeriesByProductActivity::class
        )
        registerActivity(AppConstants.NEW_FEATURES, NewFeaturesActivity::class)
        // TRAILER and HIGHLIGHT both map to ExtraVideoActivity.
        registerActivity(AppConstants.TRAILER, ExtraVideoActivity::class)
        registerActivity(AppConstants.HIGHLIGHT, ExtraVideoActivity::class)
        registerActivity(
            AppConstants.CHANGE_PASSWORD,
            ChangePasswordActivity::class
        )
        // These section routes, like the search routes above, pair a fragment class with
        // MainScreenActivity; their fragment classes come from several packages and are named by
        // full path where not imported.
        registerFragmentRoute(
            AppConstants.TV,
            MainScreenActivity::class,
            ChannelsPageFragment::class
        )
        registerFragmentRoute(
            AppConstants.EPG,
            MainScreenActivity::class,
            com.talnemex.fragment.TvGuideFragment::class
        )
        registerFragmentRoute(
            AppConstants.RADIO,
            MainScreenActivity::class,
            com.talnemex.smartphone.radio.RadioStationsFragment::class
        )
        registerFragmentRoute(
            AppConstants.NO_INTERNET_STUB,
            MainScreenActivity::class,
            com.talnemex.smartphone.screens.noInternet.NoInternetFragment::class
        )
        registerFragmentRoute(AppConstants.MOVIES, MainScreenActivity::class, MoviesListFragment::class)
        registerFragmentRoute(AppConstants.SERIALS, MainScreenActivity::class, SeriesFragment::class)
        registerFragmentRoute(
            AppConstants.SINGLE_COLLECTION,
            MainScreenActivity::class,
            SingleCollectionPageFragment::class
        )
        registerFragmentRoute(AppConstants.BLOCKS_PAGE, MainScreenActivity::class, BlocksPageFragment::class)
        registerFragmentRoute(
            AppConstants.NAVIGATION_PAGE,
            MainScreenActivity::class,
            NavigationPageFragment::class
        )
        registerFragmentRoute(
            AppConstants.COLLECTION_DETAILS,
            MainScreenActivity::class,
            CollectionDetailsFragment::class
        )
        registerFragmentRoute(
            AppConstants.FAVORITE_CHANNELS,
            MainScreenActivity::class,
            FavoriteChannelsFragment::class
        )
        registerFragmentRoute(
            AppConstants.FAVORITE_MOVIES,
            MainScreenActivity::class,
            FavoriteMoviesFragment::class
        )
        registerFragmentRoute(
            AppConstants.USER_RECOMMENDATIONS,
            MainScreenActivity::class,
            com.talnemex.smartphone.recommendations.RecommendationsFragment::class
        )
        registerActivity(AppConstants.DEV_MENU, DevMenuActivity::class)
        // The console command "devmenu" switches the drawer's developer menu on and off.
        ConsoleCommands.getInstance().register("devmenu", object : Command {
            override fun run(args: String) {
                // args is ignored; each run flips isEnabled, so two runs in a row restore the
                // starting value.
                DevMenuSettings.getInstance().run { isEnabled = !isEnabled }
            }
        })

        // Personal account screens
        registerActivity(AppConstants.SUBSCRIPTIONS, SubscriptionsActivity::class)
        // The account, card, security and PIN screens are plain activity pages without flags.
        registerActivity(AppConstants.ACCOUNT, AccountActivity::class)
        registerActivity(AppConstants.CARDS, MyCardsActivity::class)
        registerActivity(AppConstants.MANAGE_ACCOUNT, ManageAccountActivity::class)
        registerActivity(AppConstants.SECURITY, SecurityActivity::class)
        registerActivity(AppConstants.CREATE_PIN, CreatePinCodeActivity::class)
        registerActivity(AppConstants.DROP_PIN, DropPinCodeActivity::class)
        registerActivity(AppConstants.CHANGE_PIN, ChangePinCodeActivity::class)
        registerActivity(
            AppConstants.ENABLE_FINGERPRINT,
            EnableFingerprintActivity::class
        )
        // Downloads and audio-show screens; three of these classes are also in the
        // MediaControllerManager set.
        registerActivity(AppConstants.DOWNLOAD_SERIES, DownloadSeriesActivity::class)
        registerActivity(AppConstants.OFFLINE_PLAYER, OfflinePlayerScreenActivity::class)
        registerActivity(AppConstants.DOWNLOADS, DownloadsScreenActivity::class)
        registerActivity(AppConstants.DOWNLOADS_SETTINGS, DownloadsSettingsActivity::class)
        registerActivity(AppConstants.DOWNLOADED_EPISODES, DownloadedEpisodesScreenActivity::class)
        registerActivity(AppConstants.AUDIOSHOW_DETAILS, AudioContentDetailsActivity::class)
        registerActivity(AppConstants.DOWNLOADED_AUDIOSHOW, DownloadedAudioshowPartsActivity::class)
    }

    private fun initPushManager() {
        // The token is requested before the activity and the lifecycle handler are registered; a
        // new PushNotificationHandler is created on each call.
        PushTokenManager.requestToken()
        PushManager.registerActivity(MainScreenActivity::class.java)
        PushManager.registerLifecycle(PushNotificationHandler())
    }

    private fun registerReceivers(context: Context) {
        // All three receivers below go to the app-local manager from
        // TvLocalBroadcastManager.get(), not to the context passed in.
        val broadcastManager = TvLocalBroadcastManager.get()
        // Navigation broadcasts are accepted only for the actions in PageRouter's filter and the
        // sign-in actions, whose pages are registered later once the auth config has loaded.
        val navigationFilter = PageRouter.createFilter()
        navigationFilter.addAction(AppConstants.SIGN_IN)
        navigationFilter.addAction(AppConstants.PHONE_SIGN_IN)
        broadcastManager.registerReceiver(NavigationReceiver(), navigationFilter)
        // This filter matches only intents whose action equals this literal string.
        broadcastManager.registerReceiver(
            ShowVoteForUsReceiver(),
            IntentFilter("UserVoteHelper.action_show_vote_for_us")
        )
        // The analytics events go to the analytics service.
        broadcastManager.registerReceiver(AnalyticsServiceReceiver(), AnalyticsServiceReceiver.filter())
    }

    private fun initReminders() {
        // subscribeObservableBy runs the block for each ConfigItem that configAsync emits after
        // the device is online, so the deeplink config is set again on each emission.
        ConnectionManager.waitUntilOnline()
            .andThen(ConfigManager.configAsync)
            .subscribeObservableBy { configItem: ConfigItem ->
                val mainSiteUri = Uri.parse(configItem.mainSiteUrl)
                // The scheme comes from the string resource deeplink_scheme. Host and scheme fall
                // back to an empty string when Uri.parse finds none; for example, a mainSiteUrl
                // with no scheme gives a null getScheme(), passed here as "". The first template
                // takes three %s values and the second takes two.
                CalendarEventsHelper.setDeeplinkConfig(
                    TvApplication.instance.getString(R.string.deeplink_scheme),
                    mainSiteUri.host ?: "",
                    mainSiteUri.scheme ?: "",
                    "%s://%s/channels/%s",
                    "%s://channels/%s"
                )
            }
        // Set synchronously, outside the subscription above; it stores a function reference to
        // observeEventIdsWithReminders and does not call it here.
        RemindersIdsHolder.idsProvider = RemindersManager::observeEventIdsWithReminders
    }

    /**
     * Inits cast sdk if allowed, or hide cast buttons if not allowed
     */
    private fun initCasting(context: Context) {
        // isCastingAllowed is a boolean resource, so its value can differ by resource
        // configuration; when it is false, no caster is started and SendToSTBActivity's component
        // is hidden instead.
        if (context.resources.getBoolean(R.bool.isCastingAllowed)) {
            StbMediaRouteProvider.ToSTBCaster.init(context)
        } else {
            SendToSTBActivity.setComponentVisibility(false)
        }
    }

    private fun registerActivity(action: String, activityClass: KClass<out Activity>) {
        // Converts the KClass to its Java class for PageRouter and passes no intent flags.
        PageRouter.registerPage(action, activityClass.java)
    }

    private fun registerActivityWithFlags(
        action: String,
        activityClass: KClass<out Activity>,
        flags: Int
    ) {
        // Same as registerActivity, but also passes the given intent flags for this page.
        PageRouter.registerPage(action, activityClass.java, flags)
    }

    private fun registerFragmentRoute(
        key: String,
        activityClass: KClass<out Activity>,
        fragmentClass: KClass<out Fragment>
    ) {
        // The key is used twice: as the FragmentPageRegistry key for the fragment and as the
        // PageRouter action for the host activity.
        FragmentPageRegistry.getInstance().register(key, fragmentClass.java)
        registerActivity(key, activityClass)
    }
}
