/*
 * Declares one call that takes a redirect URL and returns a Boolean.
 */
package com.talnemex.v3.contract

interface SocialSignInRedirectHandler {
    fun handleRedirectUrl(url: String): Boolean
}
