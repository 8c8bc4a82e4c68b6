package com.talnemex.v3.contract

/** Shows the seconds a countdown has left; 0 when it is not running. */
interface CountdownView {
    fun showSecondsLeft(seconds: Int)
}
