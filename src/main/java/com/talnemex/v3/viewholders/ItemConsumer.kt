/*
 * Declares a callback that accepts a single item of type T.
 */
package com.talnemex.v3.viewholders

interface ItemConsumer<T> {
    fun accept(item: T)
}
