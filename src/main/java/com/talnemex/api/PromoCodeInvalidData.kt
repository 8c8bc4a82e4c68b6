/*
 * Returns whatever invalidData() reports for a promo code response, with the result unchanged.
 */
package com.talnemex.api

import com.talnemex.api.util.OneItemResponse
import com.talnemex.v3.dto.PromoCodeData

object PromoCodeInvalidData : (OneItemResponse<PromoCodeData>) -> Boolean by { it.invalidData() }
