/*
 * Models the payment options offered for a plan and builds them from the plan's price. The factory
 * reads the type strings in plan.price.paymentMethods and maps each one to a concrete subclass. It
 * drops types it does not know or cannot offer. Every item takes its id from the subclass's
 * computeId during construction. getFormattedPrice passes the item's type through to Price.format.
 */
package com.talnemex.v3.items.payments

import android.content.res.Resources
import com.talnemex.difflist.Identifiable
import com.talnemex.v3.entities.payments.inapp.InAppBilling
import com.talnemex.v3.items.PaymentCardItem
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.Price
import java.io.Serializable

abstract class PaymentMethodItem(
    val warningRequired: Boolean = false,
    val type: String,
    val price: Price
) : Identifiable, Serializable {

    /**
     * computeId runs inside the base-class constructor; a null result becomes an empty id.
     */
    override val id: String = computeId() ?: ""

    fun getFormattedPrice(
        resources: Resources,
        isFirst: Boolean = false,
        isSecond: Boolean = false,
        isThird: Boolean = false,
        withRegularOption: Boolean = false
    ) = price.format(resources, type, isFirst, isSecond, isThird, withRegularOption = withRegularOption)

    /** The shown name of the method, where it has one of its own. */
    open val name: String?
        get() = null

    abstract fun computeId(): String?

    companion object Factory {
        const val TYPE_EXISTING_CARD = "existing_card"
        const val TYPE_CASH = "cash"

        // Order follows paymentMethods. For example, ["existing_card", "cash"] with two cards and
        // a null name yields two card items, and cash is omitted.
        fun createItems(plan: PaymentPlan, cards: List<PaymentCardItem>, name: String?): List<PaymentMethodItem> {
            return plan.price.paymentMethods.flatMap {
                // "existing_card" expands into one item per saved card
                if (it == "existing_card") {
                    cards.map { card -> ExistingCardPaymentMethodItem.create(card, plan) }
                } else {
                    // listOfNotNull turns an unsupported or unavailable type into nothing instead
                    // of a null entry.
                    listOfNotNull(createItem(it, plan, name))
                }
            }.toList()
        }

        // Returns null for unknown types, for cash when name is null, and for android_in_app
        // unless the plan is a SubscriptionPlan with an inAppProduct.
        private fun createItem(type: String, plan: PaymentPlan, name: String?): PaymentMethodItem? {
            return when (type) {
                "new_card" -> NewCardPaymentMethod(type, plan.price)
                "mellat_new_card" -> MellatNewCardPayment(type, plan.price)
                "operator" -> OperatorPaymentMethodItem(type, plan.price)
                "external" -> ExternalPaymentMethod(type, plan.price)
                "cash" -> name?.let { CashPaymentMethod(it, type, plan.price) }
                "promo_code" -> PromoPaymentMethodItem(type, plan.price)
                "android_in_app" -> (plan as? PaymentPlan.SubscriptionPlan)?.inAppProduct?.takeIf {
                    // Billing readiness is checked at build time, so the in-app option can be
                    // missing if billing is not ready yet.
                    InAppBilling.isBillingReady()
                }?.let {
                    InAppPaymentMethod(type, it, plan.price)
                }
                else -> null
            }
        }
    }
}
