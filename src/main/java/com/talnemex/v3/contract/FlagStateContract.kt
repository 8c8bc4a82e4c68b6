/*
 * View that offers only show and hide.
 */
package com.talnemex.v3.contract

interface FlagStateContract {
    fun show()
    fun hide()
}
