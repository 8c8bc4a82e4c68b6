package com.talnemex.host

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The host's part of running the app under Robolectric, as a device would do it: launches the
 * launcher activity, starts each activity the app asks for, delivers back presses and taps, runs
 * the main looper while background work finishes, and tells what the user sees. No app logic.
 */
class Host {
    private val app = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()

    val activity: Activity? get() = stack.lastOrNull()?.get()

    /** Starts the app from its MAIN/LAUNCHER activity. */
    fun launch(): Host {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no launcher activity in the manifest")
        start(intent)
        return settle()
    }

    /** Opens a URI as a link from outside the app would. */
    fun open(uri: String): Host {
        start(Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE))
        return settle()
    }

    fun back(): Host {
        activity?.onBackPressed()
        return settle()
    }

    /** Taps the shown view whose text or id name is [what] (the clickable view that holds it). */
    fun tap(what: String): Host {
        val view = find(what) ?: error("nothing shown matches '$what'\n${screen()}")
        var target: View? = view
        while (target != null && !target.isClickable) target = target.parent as? View
        (target ?: view).performClick()
        return settle()
    }

    /** Types [text] into the shown field whose id name, hint or text is [field]. */
    fun type(field: String, text: String): Host {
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

    private fun step() {
        shadowOf(Looper.getMainLooper()).idle()
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: break
            start(next)
        }
        while (stack.size > 0 && stack.last().get().isFinishing) {
            stack.removeAt(stack.size - 1).pause().stop().destroy()
            stack.lastOrNull()?.restart()?.resume()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun start(intent: Intent) {
        val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?: error("no activity handles $intent")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.name) as Class<out Activity>
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            stack.reversed().forEach { it.pause().stop().destroy() }
            stack.clear()
        }
        stack.lastOrNull()?.pause()
        val controller = Robolectric.buildActivity(type, intent.setClassName(app, info.name)).setup()
        stack.lastOrNull()?.stop()
        stack.add(controller)
    }

    private fun roots(): List<View> {
        val dialogs = ShadowDialog.getShownDialogs().filter(Dialog::isShowing).mapNotNull { it.window?.decorView }
        return dialogs.reversed() + listOfNotNull(activity?.window?.decorView)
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
            ?: all.firstOrNull { it is EditText && it.hint?.toString() == what }
            ?: all.firstOrNull { it is TextView && it.text?.toString()?.contains(what, ignoreCase = true) == true }
    }

    /** What the user sees: the activity, then each shown text with its view id, dialogs first. */
    fun screen(): String = buildString {
        append("== ").append(activity?.javaClass?.name ?: "(no activity)").append('\n')
        for (root in roots()) for (view in views(root)) {
            if (view !is TextView) continue
            val text = view.text?.toString().orEmpty().ifEmpty { (view as? EditText)?.hint?.let { "($it)" } ?: "" }
            if (text.isBlank()) continue
            append("  ").append(idName(view)?.let { "[$it] " } ?: "").append(text.replace('\n', ' ')).append('\n')
        }
        val toast = ShadowToast.getTextOfLatestToast()
        if (toast != null) append("  toast: ").append(toast).append('\n')
    }

    fun texts(): List<String> = roots().flatMap { root ->
        views(root).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() }.toList()
    }
}
