/*
 * Fetches promo code details by id in one request to the API.
 */
package com.talnemex.v3.interactors.products

import com.talnemex.api.Api
import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.v3.dto.PromoCodeData
import rx.Single

class GetPromoCodeInteractor : SingleUseCase<PromoCodeData, String> {
    override fun interact(promoCodeId: String): Single<PromoCodeData> = Api().promoCodeInfo(promoCodeId)
}
