/*
 * Fetches account details and flattens them into an AccountInfo, emitting null when the response
 * carries no data.
 */
package com.talnemex.v3.interactors.profile

import com.talnemex.api.ApiUser
import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.v3.items.AccountInfo

class AccountInfoLoader: SingleUseCase<AccountInfo?, RxUseCases> {
    override fun interact(params: RxUseCases) = ApiUser().getAccountInfo()
            .map {
                // Each missing field becomes an empty string, so data present with all fields null
                // yields an AccountInfo of empty strings rather than null.
                val data = it.data ?: return@map null
                AccountInfo(
                    city = data.addressCity.orEmpty(),
                    country = data.addressCountry.orEmpty(),
                    email = data.email.orEmpty(),
                    postcode = data.addressPostcode.orEmpty(),
                    address = data.addressStreet.orEmpty()
                )
            }
}
