/*
 * Models a three-way load state: still loading, done with nothing, or done with a value.
 */
package com.talnemex.v3.items

sealed class ContentState<T> {
    class Loading<T> : ContentState<T>()
    class Empty<T> : ContentState<T>()
    data class Content<T>(val content: T) : ContentState<T>()

    /**
     * Calls transform only for Content; Loading and Empty hold no value, so fresh instances typed
     * for R are returned and transform is never run.
     */
    fun <R> map(transform: (T) -> R): ContentState<R> = when(this) {
        is Loading -> loading<R>()
        is Empty -> empty<R>()
        is Content -> content(transform(content))
    }

    companion object {
        fun <T> content(content: T): ContentState<T> = Content(content)
        fun <T> loading(): ContentState<T> = Loading()
        fun <T> empty(): ContentState<T> = Empty()
    }
}
