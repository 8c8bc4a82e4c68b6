/*
 * A release hook that presenters and views share for when they are separated.
 */
package com.talnemex.mvp

interface Detachable {

    fun detach()
}
