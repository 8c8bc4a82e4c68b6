package com.talnemex.v3.interactors.profile

import com.talnemex.api.ApiUser
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.v3.items.AccountInfo

class AccountInfoLoader: ObservableUseCase<AccountInfo?, RxUseCases> {
    override fun interact(params: RxUseCases) = ApiUser().getAccountInfo()
            .map {
                // A response without data yields null instead of an error.
                val data = it.data ?: return@map null
                // Missing fields become empty strings, and the street field is exposed as address.
                AccountInfo(
                    city = data.city.orEmpty(),
                    country = data.country.orEmpty(),
                    email = data.email.orEmpty(),
                    postcode = data.postcode.orEmpty(),
                    address = data.street.orEmpty()
                )
            }
}
