/*
 * Swaps the Cast framework's CastContext, SessionManager, Session and RemoteMediaClient for
 * shadows and adds a media route provider, so that route selection in MediaRouter drives Cast
 * sessions. All session state lives in CastServices' companion. The first getSharedInstance for an
 * application builds the options, providers, selector and session manager, then registers the TV
 * provider and the route callback. A selected route makes a session from the matching provider and
 * starts it; TvSession's start creates a RemoteMediaClient whose TvPlayer shadow keeps the
 * playback state. Session notifications reach listeners through tell, filtered by the type each
 * listener registered for, and unselecting the route ends the session.
 */
package com.talnemex.host

import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.mediarouter.media.MediaRouteDescriptor
import androidx.mediarouter.media.MediaRouteDiscoveryRequest
import androidx.mediarouter.media.MediaRouteProvider
import androidx.mediarouter.media.MediaRouteProviderDescriptor
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.MediaError
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.cast.framework.media.RemoteMediaClient.MediaChannelResult
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.PendingResults
import com.google.android.gms.common.api.Status
import java.util.UUID
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from

/**
 * The phone's Cast services (Google Play services' Cast module, not on these machines) and a Cast device on its
 * network, "Living room TV": Robolectric shadows of the Cast framework classes that the app calls, named in
 * robolectric.properties. [CastContext] is built from the app's own OptionsProvider (the manifest's
 * OPTIONS_PROVIDER_CLASS_NAME): its receiver id and its additional session providers. Choosing a route starts a
 * session from the provider whose category the route matches, unselecting it ends the session, and the
 * [SessionManager]'s listeners are told. The TV keeps what its [RemoteMediaClient] is sent; `-Dcast.log=true`
 * prints it (`[cast] ...`).
 */
@Implements(value = CastContext::class, isInAndroidSdk = false)
class CastServices {
    /**
     * Does nothing: the real constructor's setup is skipped, and everything CastContext answers
     * comes from the companion's fields.
     */
    @Implementation
    protected fun __constructor__(context: Context, options: CastOptions, providers: List<SessionProvider>, router: com.google.android.gms.internal.cast.zzaj?) {
    }

    /**
     * Non-null once start has run, and getSharedInstance runs start before it returns any
     * CastContext.
     */
    @Implementation
    protected fun getSessionManager(): SessionManager = manager!!

    @Implementation
    protected fun getMergedSelector(): MediaRouteSelector = selector!!

    companion object {
        /**
         * shared and sharedApp cache one CastContext per application context; a call with a
         * different application context rebuilds everything through start.
         */
        private var shared: CastContext? = null
        private var sharedApp: Context? = null
        private var manager: SessionManager? = null
        private var selector: MediaRouteSelector? = null
        private var providers: List<SessionProvider> = emptyList()
        /**
         * Each listener together with the Session class it registered for; tell uses that class to
         * choose which listeners hear a session.
         */
        private val listeners = ArrayList<Pair<SessionManagerListener<Session>, Class<*>>>()
        /**
         * current and currentRoute hold the session now running and the id of the route that
         * started it, so only that route's unselect ends it.
         */
        private var current: Session? = null
        private var currentRoute: String? = null
        /**
         * Kept so that a rebuild removes the previous TV provider from the router before adding a
         * new one, rather than publishing two TVs.
         */
        private var tv: LivingRoomTv? = null

        @Implementation
        @JvmStatic
        fun getSharedInstance(context: Context): CastContext =
            shared?.takeIf { sharedApp === context.applicationContext } ?: start(context.applicationContext)

        /**
         * What Play services do at a process's first call (a test's app is a new process): the app's options, the
         * session providers, discovery of devices.
         */
        private fun start(app: Context): CastContext {
            // Clears listeners and the current session first, so a new application starts with
            // nothing left over from the previous one.
            listeners.clear()
            current = null
            currentRoute = null
            val name = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
                .metaData.getString(CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY)
            // Instantiated through its no-argument constructor, which the provider class must
            // therefore have.
            val optionsProvider = Class.forName(name!!).getDeclaredConstructor().newInstance() as OptionsProvider
            val castOptions = optionsProvider.getCastOptions(app)
            // The Cast device provider comes first, so when a route matches several categories,
            // onRouteSelected's firstOrNull picks it over the app's additional providers.
            providers = listOf(CastDeviceSessionProvider(app, castOptions)) + optionsProvider.getAdditionalSessionProviders(app).orEmpty()
            // The selector asks for every provider's control category, so route discovery covers
            // the Cast receiver and each additional session kind.
            selector = MediaRouteSelector.Builder().apply { providers.forEach { addControlCategory(it.category) } }.build()
            // Goes through the Sessions shadow's constructor, so the null binder is never used.
            manager = ReflectionHelpers.callConstructor(SessionManager::class.java,
                from(com.google.android.gms.cast.framework.zzal::class.java, null), from(Context::class.java, app))
            val router = MediaRouter.getInstance(app)
            tv?.let(router::removeProvider)
            tv = LivingRoomTv(app).also(router::addProvider)
            sharedApp = app
            // The discovery flag makes the router pass the selector to providers as a discovery
            // request, and that request is what makes LivingRoomTv publish its route.
            router.addCallback(selector!!, Routes, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY)
            // Invoking the real constructor lets Robolectric route the call to the shadow
            // __constructor__; the result is cached as shared.
            return ReflectionHelpers.callConstructor(CastContext::class.java, from(Context::class.java, app),
                from(CastOptions::class.java, castOptions), from(List::class.java, providers),
                from(com.google.android.gms.internal.cast.zzaj::class.java, null)).also { shared = it }
        }

        /** The route chosen starts a session from its provider; the route left ends it. */
        private object Routes : MediaRouter.Callback() {
            override fun onRouteSelected(router: MediaRouter, route: MediaRouter.RouteInfo, reason: Int) {
                // A route whose categories match no provider is selected without any session being
                // started.
                val provider = providers.firstOrNull { route.supportsControlCategory(it.category) } ?: return
                // Every session gets a random UUID as its id; a provider that returns null leaves
                // the current session unchanged.
                val session = provider.createSession(UUID.randomUUID().toString()) ?: return
                current = session
                currentRoute = route.id
                // Listeners hear onSessionStarting before start runs, and TvSession's start then
                // calls notifySessionStarted, so they always see starting before started.
                tell(session) { onSessionStarting(it) }
                // start is called by reflection with the route's extras, or an empty Bundle when
                // the route has none.
                ReflectionHelpers.callInstanceMethod<Unit>(session, "start", from(Bundle::class.java, route.extras ?: Bundle()))
            }

            override fun onRouteUnselected(router: MediaRouter, route: MediaRouter.RouteInfo, reason: Int) {
                // The unselect of any route other than the one that started the current session is
                // ignored.
                val session = current?.takeIf { route.id == currentRoute } ?: return
                tell(session) { onSessionEnding(it) }
                // stopCasting is true only for UNSELECT_REASON_STOPPED, and only in that case does
                // TvSession stop the TV's media; other reasons end the session and leave the media
                // loaded.
                ReflectionHelpers.callInstanceMethod<Unit>(session, "end",
                    from(Boolean::class.javaPrimitiveType, reason == MediaRouter.UNSELECT_REASON_STOPPED))
            }
        }

        /**
         * Chooses listeners by isInstance on their registered class: one registered for
         * CastSession hears a TvSession, while one registered for another Session subclass does
         * not.
         */
        internal fun tell(session: Session, what: SessionManagerListener<Session>.(Session) -> Unit) =
            listeners.filter { (_, type) -> type.isInstance(session) }.forEach { (listener, _) -> listener.what(session) }

        /**
         * Clears the current session only when it is this one, so an older session that ends after
         * a newer one started leaves the newer one in place.
         */
        internal fun ended(session: Session) {
            if (current === session) {
                current = null
                currentRoute = null
            }
        }
    }

    /** The session manager: the session on now, and the listeners told of each session of their type. */
    @Implements(value = SessionManager::class, isInAndroidSdk = false)
    class Sessions {
        @Implementation
        protected fun __constructor__(binder: com.google.android.gms.cast.framework.zzal?, context: Context) {
        }

        @Implementation
        protected fun getCurrentSession(): Session? = current

        /**
         * Null whenever the current session is not a CastSession, for example one created by an
         * additional provider.
         */
        @Implementation
        protected fun getCurrentCastSession(): CastSession? = current as? CastSession

        @Suppress("UNCHECKED_CAST")
        @Implementation
        protected fun <T : Session> addSessionManagerListener(listener: SessionManagerListener<T>, type: Class<T>) {
            // Stored as a Session listener; this is sound only because tell calls it with sessions
            // of its registered type. Registering twice adds two entries, so the listener is told
            // twice.
            listeners += (listener as SessionManagerListener<Session>) to type
        }

        @Implementation
        protected fun <T : Session> removeSessionManagerListener(listener: SessionManagerListener<T>, type: Class<*>) {
            // Removes only the entries with this exact listener and this type, leaving the same
            // listener's other registrations in place.
            listeners.removeAll { it.first === listener && it.second == type }
        }
    }

    /** A session (the app's own kind too): what it tells of itself goes to the session manager's listeners. */
    @Implements(value = Session::class, isInAndroidSdk = false)
    class SessionState {
        /**
         * The real session being shadowed; it is what listeners receive and what ended compares
         * against current.
         */
        @RealObject
        private lateinit var session: Session
        /**
         * id and category stay empty until the shadow constructor sets them from the real
         * constructor's arguments.
         */
        private var id: String = ""
        private var category: String = ""

        @Implementation
        protected fun __constructor__(context: Context, category: String, sessionId: String) {
            this.category = category
            id = sessionId
        }

        /** The session's handle in Play services' Cast module: there is none. */
        @Implementation
        protected fun zzl(): com.google.android.gms.dynamic.IObjectWrapper? = null

        @Implementation
        protected fun getCategory(): String = category

        @Implementation
        protected fun getSessionId(): String = id

        @Implementation
        protected fun notifySessionStarted(sessionId: String) {
            log("${session.javaClass.simpleName} $sessionId started")
            // Listeners hear the id passed in, which TvSession takes from its own getSessionId.
            tell(session) { onSessionStarted(it, sessionId) }
        }

        @Implementation
        protected fun notifySessionResumed(wasSuspended: Boolean) = tell(session) { onSessionResumed(it, wasSuspended) }

        @Implementation
        protected fun notifySessionEnded(error: Int) {
            log("${session.javaClass.simpleName} ${getSessionId()} ended")
            // ended runs before the listeners are told, so getCurrentSession already returns null
            // when onSessionEnded runs.
            ended(session)
            tell(session) { onSessionEnded(it, error) }
        }
    }

    /**
     * A session with the TV (the Cast framework's own class, whose constructor Robolectric can't instrument): it
     * connects at start, and its media client talks to the TV's player.
     */
    private class TvSession(context: Context, category: String, sessionId: String, options: CastOptions) :
        CastSession(context, category, sessionId, options, null) {
        /**
         * Null until start and again after end, so the app sees a media client only while the
         * session is on.
         */
        private var client: RemoteMediaClient? = null

        override fun start(routeInfo: Bundle) {
            // The channel is null; every call the app makes goes to the TvPlayer shadow instead.
            client = ReflectionHelpers.callConstructor(RemoteMediaClient::class.java,
                from(com.google.android.gms.cast.internal.zzap::class.java, null))
            notifySessionStarted(sessionId!!)
        }

        override fun end(stopCasting: Boolean) {
            // Sends stop to the TV only when casting stops; the client is dropped either way.
            if (stopCasting) client?.stop()
            client = null
            // Error code 0 is passed to every onSessionEnded this session sends.
            notifySessionEnded(0)
        }

        override fun getRemoteMediaClient(): RemoteMediaClient? = client
    }

    /**
     * The TV's player as its media client sees it: the loaded media, its state and position (moving with the
     * clock while it plays; like the device's own player it plays any stream a minute long, a live one without
     * end). Each call's result comes back at once, and the callbacks and progress listeners are told.
     */
    @Implements(value = RemoteMediaClient::class, isInAndroidSdk = false)
    class TvPlayer {
        /**
         * Holds the state of the TV's single player, which the app reaches through
         * getRemoteMediaClient.
         */
        private var info: MediaInfo? = null
        private var state = MediaStatus.PLAYER_STATE_IDLE
        /**
         * position is where playback stood at time since (uptime millis); while playing, the
         * current position is position plus the time elapsed since then.
         */
        private var position = 0L
        private var since = 0L
        private val callbacks = ArrayList<RemoteMediaClient.Callback>()
        /**
         * Each progress listener with its period in ms; the map entry is what keeps the listener's
         * tick chain running.
         */
        private val progressListeners = LinkedHashMap<RemoteMediaClient.ProgressListener, Long>()
        /**
         * Ticks are posted to the main looper, so progress updates arrive only as Robolectric
         * advances that looper's clock.
         */
        private val handler = Handler(Looper.getMainLooper())

        @Implementation
        protected fun __constructor__(channel: com.google.android.gms.cast.internal.zzap?) {
        }

        @Implementation
        protected fun load(media: MediaInfo, options: MediaLoadOptions): PendingResult<MediaChannelResult> {
            info = media
            // Without autoplay the media loads paused at the requested position.
            state = if (options.autoplay) MediaStatus.PLAYER_STATE_PLAYING else MediaStatus.PLAYER_STATE_PAUSED
            moveTo(options.playPosition)
            log("Living room TV: load ${media.contentId} at ${options.playPosition} ms")
            // Iterates over a copy, so a callback that registers or unregisters while being told
            // cannot break the loop.
            callbacks.toList().forEach { it.onMetadataUpdated() }
            return changed()
        }

        @Implementation
        protected fun play(): PendingResult<MediaChannelResult> {
            // Only a paused player starts playing, with its clock restarted at the kept position;
            // a playing or idle player keeps its state.
            if (state == MediaStatus.PLAYER_STATE_PAUSED) moveTo(position).also { state = MediaStatus.PLAYER_STATE_PLAYING }
            log("Living room TV: play")
            return changed()
        }

        @Implementation
        protected fun pause(): PendingResult<MediaChannelResult> {
            // Freezes the position the clock has reached: loaded at 0 and playing for 5,000 ms,
            // the position becomes 5000.
            if (state == MediaStatus.PLAYER_STATE_PLAYING) moveTo(getApproximateStreamPosition()).also { state = MediaStatus.PLAYER_STATE_PAUSED }
            log("Living room TV: pause at $position ms")
            return changed()
        }

        @Implementation
        protected fun seek(to: Long, resumeState: Int): PendingResult<MediaChannelResult> {
            moveTo(to)
            // With no media loaded, seek moves the position but leaves the state; any other resume
            // state also leaves the state as it is.
            if (info != null) when (resumeState) {
                RemoteMediaClient.RESUME_STATE_PLAY -> state = MediaStatus.PLAYER_STATE_PLAYING
                RemoteMediaClient.RESUME_STATE_PAUSE -> state = MediaStatus.PLAYER_STATE_PAUSED
            }
            log("Living room TV: seek to $to ms")
            return changed()
        }

        @Implementation
        protected fun stop(): PendingResult<MediaChannelResult> {
            // With no media, duration falls to 0 and progress ticks send no updates until
            // something is loaded again.
            info = null
            state = MediaStatus.PLAYER_STATE_IDLE
            moveTo(0)
            log("Living room TV: stop")
            callbacks.toList().forEach { it.onMetadataUpdated() }
            return changed()
        }

        @Implementation
        protected fun getPlayerState(): Int = state

        @Implementation
        protected fun isPlaying(): Boolean = state == MediaStatus.PLAYER_STATE_PLAYING

        @Implementation
        protected fun isPaused(): Boolean = state == MediaStatus.PLAYER_STATE_PAUSED

        @Implementation
        protected fun getMediaInfo(): MediaInfo? = info

        /**
         * 0 with nothing loaded, MediaInfo's unknown duration for a live stream, and 60,000 ms for
         * any other stream.
         */
        private fun duration(): Long = when {
            info == null -> 0
            info!!.streamType == MediaInfo.STREAM_TYPE_LIVE -> MediaInfo.UNKNOWN_DURATION
            else -> 60_000
        }

        @Implementation
        protected fun getApproximateStreamPosition(): Long {
            // Elapsed time counts only while playing, so a paused or idle player reports its kept
            // position unchanged.
            val played = if (state == MediaStatus.PLAYER_STATE_PLAYING) SystemClock.uptimeMillis() - since else 0
            val duration = duration()
            // Capped only at a positive duration: from position 50,000 after 20,000 ms of play it
            // reports 60,000. With nothing loaded the duration is 0, so the position is not
            // capped.
            return if (duration > 0) minOf(position + played, duration) else position + played
        }

        @Implementation
        protected fun registerCallback(callback: RemoteMediaClient.Callback) {
            callbacks += callback
        }

        @Implementation
        protected fun unregisterCallback(callback: RemoteMediaClient.Callback) {
            callbacks -= callback
        }

        @Implementation
        protected fun addProgressListener(listener: RemoteMediaClient.ProgressListener, periodMillis: Long): Boolean {
            // Only a listener new to the map starts a tick chain; adding it again just changes its
            // period, without starting a second chain.
            if (progressListeners.put(listener, periodMillis) == null) tick(listener)
            return true
        }

        @Implementation
        protected fun removeProgressListener(listener: RemoteMediaClient.ProgressListener) {
            progressListeners.remove(listener)
        }

        private fun tick(listener: RemoteMediaClient.ProgressListener) {
            // Once the listener has been removed, its lookup fails and the chain stops without
            // posting again.
            val period = progressListeners[listener] ?: return
            // With no media loaded the listener is skipped for this tick, but the chain keeps
            // running for when media returns.
            if (info != null) listener.onProgressUpdated(getApproximateStreamPosition(), duration())
            handler.postDelayed({ tick(listener) }, period)
        }

        private fun moveTo(to: Long) {
            position = to
            since = SystemClock.uptimeMillis()
        }

        private fun changed(): PendingResult<MediaChannelResult> {
            // Status callbacks run before the caller receives its result, which is already
            // complete when returned.
            callbacks.toList().forEach { it.onStatusUpdated() }
            return PendingResults.immediatePendingResult<MediaChannelResult>(Done)
        }

        /**
         * Every call on the TV reports success, with no custom data and no media error.
         */
        private object Done : MediaChannelResult {
            override fun getStatus(): Status = Status.RESULT_SUCCESS
            override fun getCustomData(): JSONObject? = null
            override fun getMediaError(): MediaError? = null
        }
    }

    /** The Cast framework's own provider: sessions with a Cast device running the app's receiver. */
    private class CastDeviceSessionProvider(context: Context, private val options: CastOptions) :
        SessionProvider(context, CastMediaControlIntent.categoryForCast(options.receiverApplicationId)) {
        /**
         * Each session this provider creates is a TvSession with the Cast receiver's category.
         */
        override fun createSession(sessionId: String): Session = TvSession(context, category, sessionId, options)
        override fun isSessionRecoverable(): Boolean = true
    }

    /** The TV on the network: a route for each Cast receiver that discovery asks for, connected while chosen. */
    private class LivingRoomTv(context: Context) : MediaRouteProvider(context) {
        private var categories: List<String> = emptyList()
        private var connected = false

        /**
         * A null request leaves no categories, so the TV withdraws its route; categories without
         * the Cast prefix are ignored, so the app's additional providers get no route from the TV.
         */
        override fun onDiscoveryRequestChanged(request: MediaRouteDiscoveryRequest?) {
            categories = request?.selector?.controlCategories.orEmpty().filter { it.startsWith(CAST_CATEGORY) }
            publish()
        }

        private fun publish() {
            descriptor = MediaRouteProviderDescriptor.Builder().apply {
                // One route, with one control filter per requested Cast category, is published
                // only while some Cast category is being asked for.
                if (categories.isNotEmpty()) addRoute(MediaRouteDescriptor.Builder("living_room_tv", "Living room TV")
                    .addControlFilters(categories.map { IntentFilter().apply { addCategory(it) } })
                    .setDeviceType(MediaRouter.RouteInfo.DEVICE_TYPE_TV)
                    .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                    .setConnectionState(if (connected) MediaRouter.RouteInfo.CONNECTION_STATE_CONNECTED
                        else MediaRouter.RouteInfo.CONNECTION_STATE_DISCONNECTED)
                    .build())
            }.build()
        }

        /**
         * Every controller shares the provider's connected flag, so selecting or unselecting
         * through any of them republishes the single route's connection state.
         */
        override fun onCreateRouteController(routeId: String): RouteController = object : RouteController() {
            override fun onSelect() {
                connected = true
                publish()
            }

            override fun onUnselect() {
                connected = false
                publish()
            }
        }
    }
}

/**
 * The prefix the TV looks for to tell Cast receiver categories apart from the categories of other
 * session providers.
 */
private const val CAST_CATEGORY = "com.google.android.gms.cast.CATEGORY_CAST"

private fun log(what: String) {
    // Prints only when the cast.log system property is exactly "true".
    if (System.getProperty("cast.log") == "true") println("[cast] $what")
}
