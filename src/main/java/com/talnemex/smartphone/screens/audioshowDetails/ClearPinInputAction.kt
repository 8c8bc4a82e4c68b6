/*
 * Returns a view-receiver action that clears the router's input.
 */
package com.talnemex.smartphone.screens.audioshowDetails

fun clearPinInputAction(): AudioshowDetailsContract.View.() -> Unit = {
    router.clearInput()
}
