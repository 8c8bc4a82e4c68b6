/*
 * Sends every AccountInfo field to the account-update call, with address passed as street, and
 * completes when the request succeeds, ignoring the response body.
 */
package com.talnemex.v3.interactors.profile

import com.talnemex.api.ApiUser
import com.talnemex.mvp.usecase.CompletableUseCase
import com.talnemex.v3.items.AccountInfo

class AccountInfoUpdater : CompletableUseCase<AccountInfo> {
    override fun interact(params: AccountInfo) = ApiUser().updateAccountInfo(
        email = params.email,
        postcode = params.postcode,
        city = params.city,
        country = params.country,
        street = params.address
    ).toCompletable()
}
