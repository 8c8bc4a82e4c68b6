/*
 * An owner hook that MvpLifecycle checks on pause, to hold off detaching while it is open.
 */
package com.talnemex.mvp

interface LifecycleGate {
    fun isGateOpen(): Boolean
}
