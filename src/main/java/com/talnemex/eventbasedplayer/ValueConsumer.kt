/*
 * Single-method sink that receives each value the controller publishes.
 */
package com.talnemex.eventbasedplayer

interface ValueConsumer<T> {
    fun accept(value: T)
}
