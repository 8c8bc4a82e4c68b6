/*
 * Navigation actions the About view asks its presenter to perform.
 */
package com.talnemex.smartphone.screens.about

interface AboutScreenActions {
    fun goToUserAgreement()
    fun goToPrivacyPolicy()
    fun goToWebVersion()
}
