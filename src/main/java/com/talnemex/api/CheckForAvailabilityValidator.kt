/*
 * Returns whatever invalidData() reports for a country availability response, with the result
 * unchanged.
 */
package com.talnemex.api

import com.talnemex.api.util.OneItemResponse
import com.talnemex.data.CountryAvailability

object CheckForAvailabilityValidator : (OneItemResponse<CountryAvailability>) -> Boolean by {
    it.invalidData()
}
