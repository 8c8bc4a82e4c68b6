/*
 * Declares one view call that shows a given string value.
 */
package com.talnemex.v3.contract

interface TextStateContract {
    fun showText(value: String)
}
