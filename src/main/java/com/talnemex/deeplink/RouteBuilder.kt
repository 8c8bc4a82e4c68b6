package com.talnemex.deeplink

import android.net.Uri
import android.os.Bundle

/**
 * Matches a link's host and path against route patterns such as "channels/{id}" and runs the first
 * route that fits, with the path placeholders, the query parameters and the extras as arguments.
 */
abstract class RouteBuilder<T> {
    private class Route<T>(
        val segments: List<String>,
        val handler: (T, Bundle) -> Unit,
        val args: Bundle?,
        val defaults: List<Pair<String, String>>
    )

    private val routes = mutableListOf<Route<T>>()
    private var fallbackHandler: ((T, Bundle) -> Unit)? = null

    /** The handler for links that no route matches. */
    protected fun fallback(handler: (T, Bundle) -> Unit): RouteBuilder<T> {
        fallbackHandler = handler
        return this
    }

    fun route(pattern: String, handler: (T, Bundle) -> Unit): RouteBuilder<T> =
        addRoute(pattern, handler, null, emptyList())

    /** Matches like [route] and adds [args] to the arguments. */
    fun routeWithArgs(pattern: String, args: Bundle, handler: (T, Bundle) -> Unit): RouteBuilder<T> =
        addRoute(pattern, handler, args, emptyList())

    /** Matches like [route], but only when the arguments hold each of [defaults]. */
    fun routeWithDefaults(
        pattern: String,
        handler: (T, Bundle) -> Unit,
        defaults: List<Pair<String, String>>
    ): RouteBuilder<T> = addRoute(pattern, handler, null, defaults)

    private fun addRoute(
        pattern: String,
        handler: (T, Bundle) -> Unit,
        args: Bundle?,
        defaults: List<Pair<String, String>>
    ): RouteBuilder<T> {
        routes += Route(split(pattern), handler, args, defaults)
        return this
    }

    fun handleUri(uri: Uri?, router: T) = handleUriWithExtras(uri, null, router)

    fun handleUriWithExtras(uri: Uri?, extras: Bundle?, router: T) {
        uri ?: return
        val segments = split(listOfNotNull(uri.host, uri.path).joinToString("/"))
        val query = Bundle().apply {
            extras?.let { putAll(it) }
            if (uri.isHierarchical) {
                uri.queryParameterNames.forEach { putString(it, uri.getQueryParameter(it)) }
            }
        }
        for (route in routes) {
            val args = match(route.segments, segments) ?: continue
            args.putAll(query)
            route.args?.let { args.putAll(it) }
            if (route.defaults.all { (key, value) -> args.getString(key) == value }) {
                route.handler(router, args)
                return
            }
        }
        fallbackHandler?.invoke(router, query)
    }

    private fun match(pattern: List<String>, segments: List<String>): Bundle? {
        if (pattern.size != segments.size) return null
        val args = Bundle()
        pattern.zip(segments).forEach { (part, segment) ->
            if (part.startsWith("{") && part.endsWith("}")) {
                args.putString(part.substring(1, part.length - 1), segment)
            } else if (part != segment) {
                return null
            }
        }
        return args
    }

    private fun split(path: String) = path.split("/").filter { it.isNotEmpty() }
}
