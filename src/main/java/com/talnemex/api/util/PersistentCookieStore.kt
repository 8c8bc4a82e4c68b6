/*
 * Persists cookies by wrapping the in-memory store of a java.net CookieManager. Reads go straight
 * to it, while each add and remove also rewrites the preferences from it. The constructor reloads
 * them, one entry per cookie keyed "uri|name" and holding a Set-Cookie2 string. The created map
 * records when each cookie arrived, so saved lifetimes shrink with age.
 */
package com.talnemex.api.util

import android.content.Context
import java.net.CookieManager
import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI

/** A cookie store kept in shared preferences, so the backend's cookies survive a restart. */
class PersistentCookieStore(context: Context) : CookieStore {
    private val prefs = context.getSharedPreferences("cookies", Context.MODE_PRIVATE)
    private val store: CookieStore = CookieManager().cookieStore
    private val created = HashMap<HttpCookie, Long>()

    init {
        prefs.all.forEach { (key, value) ->
            val uri = runCatching { URI(key.substringBefore('|')) }.getOrNull() ?: return@forEach
            (value as? String)
                ?.let { runCatching { HttpCookie.parse("set-cookie2:$it") }.getOrNull() }
                ?.forEach { store.add(uri, it); created[it] = System.currentTimeMillis() }
        }
    }

    @Synchronized
    override fun add(uri: URI?, cookie: HttpCookie) {
        store.add(uri, cookie)
        created[cookie] = System.currentTimeMillis()
        save()
    }

    override fun get(uri: URI): List<HttpCookie> = store.get(uri)

    override fun getCookies(): List<HttpCookie> = store.cookies

    override fun getURIs(): List<URI> = store.urIs

    @Synchronized
    override fun remove(uri: URI?, cookie: HttpCookie): Boolean = store.remove(uri, cookie).also { save() }

    @Synchronized
    override fun removeAll(): Boolean = store.removeAll().also { save() }

    private fun save() {
        // Clearing first drops the entries of cookies that were removed or have expired.
        val editor = prefs.edit().clear()
        store.urIs.forEach { uri ->
            store.get(uri).filterNot { it.hasExpired() }.forEach { cookie ->
                editor.putString("$uri|${cookie.name}", format(cookie))
            }
        }
        editor.apply()
    }

    private fun format(cookie: HttpCookie) = buildString {
        append(cookie.name).append("=\"").append(cookie.value).append('"')
        cookie.domain?.let { append(";Domain=").append(it) }
        cookie.path?.let { append(";Path=").append(it) }
        val age = created[cookie]?.let { (System.currentTimeMillis() - it) / 1000 } ?: 0L
        // A negative maxAge, a session cookie, writes no Max-Age. Otherwise age is subtracted: a
        // 3600 cookie added 600 s ago is saved as 3000, never below 0.
        if (cookie.maxAge >= 0) append(";Max-Age=").append(maxOf(0L, cookie.maxAge - age))
        if (cookie.secure) append(";Secure")
        append(";Version=1")
    }
}
