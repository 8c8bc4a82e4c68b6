/*
 * Models a screen state in three cases. Loading and Empty carry no data, so they override equality
 * to make every instance of each case equal, whatever its type argument, with a fixed hash to
 * match.
 */
package com.talnemex.v3.items

/**
 * A screen's content: loading, loaded, or nothing because the device is offline.
 */
sealed class MayOfflineOrLoading<T> {
    class Loading<T> : MayOfflineOrLoading<T>() {
        override fun equals(other: Any?): Boolean = other is Loading<*>

        override fun hashCode(): Int = 1
    }

    data class Content<T>(val content: T) : MayOfflineOrLoading<T>()

    class Empty<T> : MayOfflineOrLoading<T>() {
        override fun equals(other: Any?): Boolean = other is Empty<*>

        override fun hashCode(): Int = 2
    }

    companion object {
        fun <T> content(content: T): MayOfflineOrLoading<T> = Content(content)

        fun <T> loading(): MayOfflineOrLoading<T> = Loading()
    }
}
