/*
 * Maps an action string to a newly built payment-flow fragment through a fixed table of
 * constructors. It also lets a Validatable current fragment decide whether a back press reaches
 * the default handling.
 */
package com.talnemex.smartphone.screens.paymentFlow

import androidx.fragment.app.Fragment
import com.talnemex.app.AppConstants
import com.talnemex.smartphone.host.FragmentHostActivity
import com.talnemex.smartphone.payment.PaymentInfoFragment
import com.talnemex.smartphone.promocode.PromoCodeFragment
import com.talnemex.smartphone.screens.paymentMethodsCache.CashPaymentFragment
import com.talnemex.smartphone.screens.paymentMethodsNewCard.NewCardPaymentFragment
import com.talnemex.smartphone.screens.productDetails.ProductDetailsFragment
import com.talnemex.smartphone.screens.productsSelection.ProductsSelectionFragment
import com.talnemex.smartphone.screens.productsSelection.ProductsSelectionPurchaseFragment
import com.talnemex.smartphone.screens.promoCodeProducts.PromoProductsFragment
import com.talnemex.smartphone.screens.rentDetails.RentDetailsFragment
import com.talnemex.smartphone.screens.seasonsPurchases.SeasonsPurchasesFragment
import com.talnemex.v3.utils.Validatable

class PaymentFlowActivity: FragmentHostActivity() {

    override fun createFragment(action: String): Fragment? {
        // An action missing from the table yields null instead of throwing. Each call invokes the
        // stored lambda, so every call returns a new fragment instance.
        return factories[action]?.invoke()
    }

    // The current fragment gets the chance to handle the back press first.
    override fun onBackPressed() {
        val fragment = currentFragment
        // Default back handling runs when the fragment is not Validatable or when isValid is
        // false. Only isValid == true skips it, and then nothing further happens for this press.
        if ((fragment as? Validatable)?.isValid != true) {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * The lambdas delay construction, so no fragment exists until one is requested. Keys must
         * be distinct, because mapOf keeps only the last entry for a repeated key.
         */
        private val factories = mapOf<String, () -> Fragment>(
                AppConstants.ACTION_SEASONS_PURCHASES to { SeasonsPurchasesFragment() },
                AppConstants.ACTION_PRODUCTS_SELECTION_PURCHASE to { ProductsSelectionPurchaseFragment() },
                AppConstants.ACTION_PROMO_CODE to { PromoCodeFragment() },
                AppConstants.ACTION_PROMO_PRODUCTS to { PromoProductsFragment() },
                AppConstants.ACTION_PRODUCTS_SELECTION to { ProductsSelectionFragment() },
                AppConstants.ACTION_PRODUCT_DETAILS to { ProductDetailsFragment() },
                AppConstants.ACTION_CASH_PAYMENT to { CashPaymentFragment() },
                AppConstants.ACTION_PAYMENT_INFO to { PaymentInfoFragment() },
                AppConstants.ACTION_NEW_CARD_PAYMENT to { NewCardPaymentFragment() },
                AppConstants.ACTION_RENT_DETAILS to { RentDetailsFragment() }
        )

        /**
         * Returns the set of actions this activity can build, which are exactly the keys that
         * createFragment recognises.
         */
        fun getActionKeys() = factories.keys
    }
}
