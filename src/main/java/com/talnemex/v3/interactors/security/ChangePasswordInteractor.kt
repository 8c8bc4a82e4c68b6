/*
 * Sends the old and new password to the user API and exposes completion only.
 */
package com.talnemex.v3.interactors.security

import com.talnemex.api.ApiUser
import rx.Completable

class ChangePasswordInteractor {

    fun changePassword(oldPassword: String, newPassword: String): Completable =
            ApiUser().changePassword(oldPassword, newPassword)
}
