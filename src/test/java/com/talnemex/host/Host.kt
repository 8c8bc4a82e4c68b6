package com.talnemex.host

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.PixelFormat
import android.media.session.MediaController
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.CalendarContract
import android.provider.Settings
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import android.support.v4.media.session.MediaControllerCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.v3.navigation.RouterImpl
import java.time.Duration
import java.util.Collections
import java.util.IdentityHashMap
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow

/**
 * The host's part of running the app under Robolectric, as a device would do it: launches the
 * launcher activity, starts each activity the app asks for, delivers back presses and taps, runs
 * the main looper while background work finishes, and tells what the user sees. No app logic.
 */
class Host {
    internal companion object {
        private const val REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS"

        /** The host of the running test, whose activities go away when its process ends. */
        var current: Host? = null
    }

    init {
        current = this
    }

    /** The process ends: each activity still there is destroyed, the top one last paused. */
    fun close() {
        stack.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        stack.clear()
        current = null
    }

    private val app = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()
    /** For each activity started for a result: who asked, and the request code. */
    private val requests = HashMap<Activity, Pair<Activity, Int>>()
    /** The last intent that went to an app outside this one (browser, system settings, share). */
    private var outside: Intent? = null

    val activity: Activity? get() = stack.lastOrNull()?.get()

    /** Starts the app from its MAIN/LAUNCHER activity. */
    fun launch(): Host {
        device()
        // The system's screen for the overlay permission, as a device has it.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + app.packageName)),
            ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "OverlaySettings" }
            })
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no launcher activity in the manifest")
        start(intent)
        return settle()
    }

    /**
     * Starts the app and, once its launcher has opened the next screen (it asks the backend first, which
     * can take a while), goes on a first launch through the new features to the main screen.
     */
    fun home(): Host {
        // The launcher finishes once it has asked for the start page: the wait is for a page shown after it.
        launch().until { activity != null && activity?.javaClass?.simpleName != "LauncherActivity" }.waitFor(1500)
        if (activity?.javaClass?.simpleName == "NewFeaturesActivity") tap("Finish").waitFor(1500)
        return this
    }

    /** Signs [user] in on the app's sign-in screen (the stand-in's accounts all have the password demo1234). */
    fun signIn(user: String = "demo@example.com"): Host {
        RouterImpl(activity as FragmentActivity).showSignIn()
        return settle().type("phoneNumberField", user).type("passwordField", "demo1234").tap("Sign in").waitFor(1500)
    }

    /**
     * What a device has: Wi-Fi, a mounted card with free space, a calendar, and a player that plays any stream
     * (a minute long).
     */
    private fun device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowEnvironment.setExternalStorageState(app.getExternalFilesDir(null), Environment.MEDIA_MOUNTED)
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        Robolectric.setupContentProvider(CalendarProvider::class.java, CalendarContract.AUTHORITY)
        listOfNotNull(app.getExternalFilesDir(null), app.filesDir, Environment.getExternalStorageDirectory(), Environment.getDataDirectory())
            .forEach { ShadowStatFs.registerStats(it, 4_000_000, 2_000_000, 2_000_000) }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        FingerprintReader.install()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true)
    }

    /** Opens a URI as a link from outside the app would. */
    fun open(uri: String): Host {
        outside = null
        start(Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE))
        return settle()
    }

    fun back(): Host {
        outside = null
        // A dialog shown over this activity takes the back press first.
        val dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.ownerActivity === activity }
        if (dialog != null) dialog.onBackPressed() else activity?.onBackPressed()
        return settle()
    }

    /** Taps the shown view whose text or id name is [what] (the clickable view that holds it). */
    fun tap(what: String): Host {
        outside = null
        val view = find(what) ?: error("nothing shown matches '$what'\n${screen()}")
        var target: View? = view
        while (target != null && !target.isClickable) {
            // A row of a list: the list gets the item click, as a touch on the row gives it.
            val list = target.parent as? AdapterView<*>
            if (list != null) {
                val position = list.getPositionForView(target)
                list.performItemClick(target, position, list.getItemIdAtPosition(position))
                return settle()
            }
            target = target.parent as? View
        }
        (target ?: view).performClick()
        return settle()
    }

    /** Types [text] into the shown field whose id name, hint or text is [field]. */
    fun type(field: String, text: String): Host {
        outside = null
        val view = find(field) as? EditText ?: error("no field '$field'\n${screen()}")
        view.setText(text)
        return settle()
    }

    /** Runs the main looper for [millis] ms while background work goes on, starting what is asked. */
    fun waitFor(millis: Long): Host {
        val end = System.currentTimeMillis() + millis
        do {
            step()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        return this
    }

    /**
     * Runs until [text] is shown, as a user waits for it (at most [maxMillis] ms); with [scrollUp], as one who
     * scrolls the lists back to their start, where rows that came in above the ones shown are.
     */
    fun waitUntil(text: String, maxMillis: Long = 20_000, scrollUp: Boolean = false): Host {
        val end = System.currentTimeMillis() + maxMillis
        while (find(text) == null && System.currentTimeMillis() < end) {
            if (scrollUp) scrollListsUp()
            step()
            Thread.sleep(20)
        }
        return this
    }

    /** Runs until [done] holds, as a user waits for it (at most [maxMillis] ms). */
    fun until(maxMillis: Long = 20_000, done: Host.() -> Boolean): Host {
        val end = System.currentTimeMillis() + maxMillis
        while (!done() && System.currentTimeMillis() < end) waitFor(100)
        return this
    }

    /** Scrolls the lists back to their start, as a user does for what came in above the rows shown. */
    fun scrollUp(): Host {
        scrollListsUp()
        return settle()
    }

    private fun scrollListsUp() = roots().flatMap { all(it).toList() }.filterIsInstance<RecyclerView>().forEach { it.scrollToPosition(0) }

    /** Runs until nothing new has happened for a while (at most [maxMillis] ms). */
    fun settle(maxMillis: Long = 4000): Host {
        val end = System.currentTimeMillis() + maxMillis
        var quietSince = System.currentTimeMillis()
        var last = screen()
        while (System.currentTimeMillis() < end) {
            step()
            Thread.sleep(25)
            val now = screen()
            if (now != last) {
                last = now
                quietSince = System.currentTimeMillis()
            } else if (System.currentTimeMillis() - quietSince > 400) break
        }
        return this
    }

    /** The device's clock follows real time: delayed messages and animations run as the time passes. */
    private var lastStep = System.currentTimeMillis()

    /** The last runtime permission request the user answered. */
    private var answered: Any? = null

    /** The surface views whose surface exists, with the callbacks told so. */
    private val surfaces = IdentityHashMap<SurfaceView, MutableSet<SurfaceHolder.Callback>>()

    private fun step() {
        surfaces()
        val now = System.currentTimeMillis()
        // Frames of 16 ms: the clock moves, and a draw pass lets computeScroll() animations (drawers, scrollers) run.
        repeat(((now - lastStep) / 16).toInt().coerceIn(1, 30)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            roots().forEach { root -> all(root).forEach(View::computeScroll) }
        }
        lastStep = now
        stack.forEach { c ->
            (MediaControllerCompat.getMediaController(c.get())?.mediaController as? MediaController)?.let(LinkedMediaSession::deliver)
        }
        activity?.let { a ->
            // The system asks the user for a runtime permission, and the user taps "Allow".
            val request = shadowOf(a).lastRequestedPermission
            if (request != null && request !== answered) {
                answered = request
                shadowOf(app).grantPermissions(*request.requestedPermissions)
                a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
            }
        }
        while (true) {
            val caller = activity
            val forResult = caller?.let { shadowOf(it).nextStartedActivityForResult }
            val next = shadowOf(app).nextStartedActivity ?: break
            val requestCode = forResult?.takeIf { it.intent === next }?.requestCode
            val info = app.packageManager.resolveActivity(next, 0)?.activityInfo
            if (next.action == REQUEST_PERMISSIONS && caller != null && requestCode != null) {
                permissionsAsked(caller, next, requestCode)
                continue
            }
            if (info == null || info.packageName != app.packageName) {
                // Another app's screen: the user comes back from it without a result.
                outside = next
                if (caller != null && requestCode != null) {
                    shadowOf(caller).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null)
                }
                continue
            }
            start(next)
            if (caller != null && requestCode != null) requests[activity!!] = caller to requestCode
        }
        while (stack.size > 0 && stack.last().get().isFinishing) {
            // As Android orders it: the one coming back is shown before the finished one stops.
            val done = stack.removeAt(stack.size - 1)
            done.pause()
            val back = stack.lastOrNull()?.restart()
            requests.remove(done.get())?.let { (caller, code) ->
                val result = shadowOf(done.get())
                shadowOf(caller).callOnActivityResult(code, result.resultCode, result.resultIntent)
            }
            back?.resume()
            done.stop().destroy()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun start(intent: Intent) {
        val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?: error("no activity handles $intent")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.name) as Class<out Activity>
        // A cleared task's activities stop once the new one is shown.
        val cleared = if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.reversed() else emptyList()
        cleared.forEach { it.pause() }
        if (cleared.isNotEmpty()) stack.clear()
        // An activity already in the task gets the intent, as Android delivers it: singleTask, singleTop on
        // top, or CLEAR_TOP (which also finishes what stands above it).
        val i = stack.indexOfLast { it.get().javaClass.name == info.name }
        val clearTop = intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0
        val singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0
        if (i >= 0 && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || clearTop || (singleTop && i == stack.size - 1))) {
            while (stack.size > i + 1) stack.removeAt(stack.size - 1).pause().stop().destroy()
            if (clearTop && !singleTop && info.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
                stack.removeAt(i).pause().stop().destroy()
            } else {
                val existing = stack[i]
                if (i == stack.size - 1) existing.pause() else existing.restart()
                existing.newIntent(Intent(intent).setClassName(app, info.name)).resume()
                return
            }
        }
        stack.lastOrNull()?.pause()
        val controller = Robolectric.buildActivity(type, Intent(intent).setClassName(app, info.name)).setup()
        stack.lastOrNull()?.stop()
        cleared.forEach { it.stop().destroy() }
        stack.add(controller)
        surfaces()
    }

    /**
     * The system's permission dialog, asked for by a framework fragment: the user taps "Allow", and the
     * answer goes to the fragment that asked (the last one added).
     */
    private fun permissionsAsked(caller: Activity, request: Intent, requestCode: Int) {
        val names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES").orEmpty()
        shadowOf(app).grantPermissions(*names)
        val data = Intent(REQUEST_PERMISSIONS)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size))
        @Suppress("DEPRECATION")
        val fragment = caller.fragmentManager.fragments.lastOrNull()
        val who = fragment?.let { f -> android.app.Fragment::class.java.getDeclaredField("mWho").apply { isAccessible = true }.get(f) }
        shadowOf(caller).internalCallDispatchActivityResult("@android:requestPermissions:" + (who ?: ""), requestCode, Activity.RESULT_OK, data)
    }

    /** A shown, visible SurfaceView gets its surface, and loses it when hidden or detached. */
    private fun surfaces() {
        // Windows the app adds over other apps (the HUD) have their surfaces too.
        val overlays = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
        val attached = (roots() + overlays).flatMap { all(it).filterIsInstance<SurfaceView>().toList() }
        surfaces.keys.filter { it !in attached || it.visibility != View.VISIBLE || !it.isAttachedToWindow }.forEach { view ->
            val holder = shadowOf(view).fakeSurfaceHolder
            surfaces.remove(view)!!.forEach { it.surfaceDestroyed(holder) }
        }
        for (view in attached) {
            if (view.visibility != View.VISIBLE || !view.isAttachedToWindow) continue
            val holder = shadowOf(view).fakeSurfaceHolder
            val told = surfaces.getOrPut(view) { Collections.newSetFromMap(IdentityHashMap()) }
            for (callback in holder.callbacks.toList()) {
                if (!told.add(callback)) continue
                callback.surfaceCreated(holder)
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, maxOf(view.width, 1), maxOf(view.height, 1))
            }
        }
    }

    private fun all(root: View): Sequence<View> = sequence {
        yield(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(all(root.getChildAt(i)))
    }

    private fun roots(): List<View> {
        val dialogs = ShadowDialog.getShownDialogs().filter(Dialog::isShowing).mapNotNull { it.window?.decorView }
        val windows = dialogs.reversed() + listOfNotNull(activity?.window?.decorView)
        // Popup windows (menus, drop-downs) are panels added over one of those windows, on top of it.
        val popups = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views.filter { view ->
            val token = (view.layoutParams as? WindowManager.LayoutParams)?.token
            token != null && view.isShown && windows.any { it.windowToken === token }
        }
        return popups.reversed() + windows
    }

    private fun views(root: View): Sequence<View> = sequence {
        if (!root.isShown) return@sequence
        yield(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
    }

    private fun idName(view: View): String? =
        if (view.id == View.NO_ID) null else try {
            app.resources.getResourceEntryName(view.id)
        } catch (e: Exception) {
            null
        }

    fun find(what: String): View? {
        val all = roots().flatMap { views(it).toList() }
        return all.firstOrNull { it is TextView && it.text?.toString() == what }
            ?: all.firstOrNull { idName(it) == what }
            ?: all.firstOrNull { it.contentDescription?.toString() == what }
            ?: all.firstOrNull { it is EditText && it.hint?.toString() == what }
            ?: all.firstOrNull { it is TextView && it.text?.toString()?.contains(what, ignoreCase = true) == true }
            ?: all.firstOrNull { it.contentDescription?.contains(what) == true }
    }

    /** What the user sees: the activity, then each shown text with its view id, popups and dialogs first. */
    fun screen(): String = buildString {
        append("== ").append(activity?.javaClass?.name ?: "(no activity)").append('\n')
        for (root in roots()) for (view in views(root)) {
            if (view !is TextView) continue
            val text = view.text?.toString().orEmpty().ifEmpty { (view as? EditText)?.hint?.let { "($it)" } ?: "" }
            if (text.isBlank()) continue
            append("  ").append(idName(view)?.let { "[$it] " } ?: "").append(text.replace('\n', ' ')).append('\n')
        }
        outside?.let { append("  outside the app: ").append(it.action).append(' ').append(it.dataString ?: "").append('\n') }
        val toast = ShadowToast.getTextOfLatestToast()
        if (toast != null) append("  toast: ").append(toast).append('\n')
    }

    fun texts(): List<String> = roots().flatMap { root ->
        views(root).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() }.toList()
    }
}
