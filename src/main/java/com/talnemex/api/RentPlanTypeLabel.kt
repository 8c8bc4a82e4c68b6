/*
 * Maps a rent plan type to its key as a CharSequence.
 */
package com.talnemex.api

import com.talnemex.v3.items.PaymentPlan

object RentPlanTypeLabel : (PaymentPlan.RentPlan.Type) -> CharSequence by { it.key }
