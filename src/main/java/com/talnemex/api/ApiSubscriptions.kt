/*
 * Wraps the Retrofit SubscriptionsApi calls for subscriptions, products, rent plans, invoices,
 * payments and purchases into rx Single results. The companion builds one RetrofitApiClient when
 * it is first initialised, and every method goes through rest() to reach the interface. Calls that
 * fetch whole lists hand a skip/take lambda to AllItemsLoaderImpl and unwrap its data.
 * Single-object calls map the response to its data field. Invoice, external form, featured product
 * and in-app validation calls also run the response through errorWhen with invalidData() as the
 * condition.
 */
package com.talnemex.api

import app.items.chunks.ItemsChunk
import com.talnemex.api.util.AllItemsLoaderImpl
import com.talnemex.api.util.ApiUtils
import com.talnemex.api.util.BaseServerResponse
import com.talnemex.api.util.ListItemsResponse
import com.talnemex.api.util.OneItemResponse
import com.talnemex.data.subscriptions.InAppValidationData
import com.talnemex.data.subscriptions.InvoiceData
import com.talnemex.data.subscriptions.PaymentMethodData
import com.talnemex.features.purchases.Purchase
import com.talnemex.kotlin.extensions.rx.errorWhen
import com.talnemex.v3.dto.ExternalPaymentFormDto
import com.talnemex.v3.dto.FeaturedProductDto
import com.talnemex.v3.dto.NestedProductDto
import com.talnemex.v3.dto.subscriptions.PaymentDto
import com.talnemex.v3.dto.subscriptions.ProductDto
import com.talnemex.v3.dto.subscriptions.PurchaseDto
import com.talnemex.v3.dto.subscriptions.RentPlanDto
import com.talnemex.v3.dto.subscriptions.SubscriptionDto
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.params.PaginationParams
import app.settings.SettingsHolder
import rx.Single

class ApiSubscriptions {
    companion object RestProvider {
        /**
         * Built once, with the server URL and authenticated client read at companion
         * initialisation, so later changes to SettingsHolder.serverUrl() are not picked up by this
         * field.
         */
        private var creator: RetrofitApiClient<SubscriptionsApi> = createCreator()
        fun createCreator(): RetrofitApiClient<SubscriptionsApi> =
                RetrofitApiClient(SettingsHolder.serverUrl().value, ApiClientFactory.getAuthenticatedClient(), SubscriptionsApi::class.java)
        fun getCreator(): RetrofitApiClient<SubscriptionsApi> = creator
        /**
         * Calls get() on the stored client on each request instead of keeping the interface here.
         */
        fun rest(): SubscriptionsApi = getCreator().get()
    }

    /**
     * AllItemsLoaderImpl receives the skip/take lambda and ITEMS_LIMIT, and the combined response
     * is reduced to its data list.
     */
    fun getSubscriptions(): Single<List<SubscriptionDto>> {
        return AllItemsLoaderImpl { skip, take -> rest().getSubscriptions(offset = skip, limit = take) }
                .getAll(ITEMS_LIMIT)
                .map { it.data }
    }

    fun hasProducts(): Single<Boolean> {
        // Sends limit 0 and reads only paginationTotalCount, so the answer is true when the server
        // reports at least one product.
        return rest().getProducts(offset = 0, limit = 0)
                .map { it.paginationTotalCount > 0 }
    }

    fun getProductsByResourceIds(resourceIds: List<String>): Single<List<ProductDto>> {
        // The ids go to the server as one comma-joined string, so ["a", "b"] is sent as "a,b" on
        // every page request.
        return AllItemsLoaderImpl { skip, take -> rest().getProducts(resourceIds = resourceIds.joinToString(","), offset = skip, limit = take) }
                .getAll(ITEMS_LIMIT)
                .map { it.data }
    }

    fun getRentPlans(resourceIds: List<String>, type: PaymentPlan.RentPlan.Type? = null): Single<List<RentPlanDto>> {
        // A null type is passed on as null; otherwise toApiName() gives the value the server
        // expects.
        return AllItemsLoaderImpl { skip, take -> rest().getRentPlans(resourceIds = resourceIds.joinToString(","), type = type?.toApiName(), offset = skip, limit = take) }
                .getAll(ITEMS_LIMIT)
                .map { it.data }
    }

    /**
     * Fetches only the first page of up to ITEMS_LIMIT products, and any error is turned into an
     * empty list rather than failing the Single.
     */
    fun getProductsWithAddOn(addOnId: String): Single<List<ProductDto>> =
            rest().getProducts(addOn = addOnId, offset = 0, limit = ITEMS_LIMIT)
                    .map { it.data }
                    .onErrorReturn { emptyList() }

    fun createSubscriptionInvoice(planId: String, methodType: String, promoCode: String?) =
            rest().createInvoice(planId, methodType, promoCode).errorWhen { it.invalidData() }

    fun createRentInvoice(planId: String, planType: String, methodType: String, contentId: String): Single<OneItemResponse<InvoiceData>> =
            rest().createResourceInvoice(planId, planType, methodType, contentId).errorWhen { it.invalidData() }

    fun deletePaymentMethod(id: String): Single<BaseServerResponse> = rest().deletePaymentMethod(id)

    fun getAllProducts(): Single<List<ProductDto>> =
            AllItemsLoaderImpl { skip, take -> rest().getProducts(offset = skip, limit = take) }
                    .getAll(ITEMS_LIMIT)
                    .map { it.data }

    fun payByCash(invoiceId: String): Single<PaymentDto> =
            rest().payInCash(invoiceId)
                    .map { it.data }

    fun getAllPromoProducts(promoId: String?): Single<List<ProductDto>> =
            AllItemsLoaderImpl { skip, take -> rest().promoProducts(offset = skip, limit = take, promoId = promoId) }
                    .getAll(ITEMS_LIMIT)
                    .map { it.data }

    /**
     * Drops the server response and emits a new Any, so callers only learn whether the call
     * succeeded.
     */
    fun payByPromo(invoiceId: String): Single<Any> =
            rest().applyPromoCode(invoiceId)
                    .map { Any() }

    fun getConflictPlans(planId: String): Single<List<NestedProductDto>> =
            rest().getConflictingPlans(planId)
                    .map { it.data }

    fun payWithExistingCard(invoiceId: String, paymentMethodId: String): Single<PaymentDto> =
            rest().payWithExistingCard(invoiceId, paymentMethodId)
                    .map { it.data }

    fun getExternalPaymentForm(planId: String): Single<ExternalPaymentFormDto> =
            rest().createExternalPayment(planId).errorWhen { it.invalidData() }
                    .map { it.data }

    fun payMellat(invoiceId: String): Single<PaymentDto> =
            rest().payWithMellatNewCard(invoiceId)
                    .map { it.data }

    fun getFeaturedProduct(productId: String, promoAlias: String?): Single<FeaturedProductDto> =
            rest().getFeaturedProduct(productId, promoAlias).errorWhen { it.invalidData() }
                    .map { it.data }

    fun payNewCard(invoiceId: String): Single<PaymentDto> =
            rest().payWithNewCard(invoiceId)
                    .map { it.data }

    fun getFeaturedProducts(): Single<List<FeaturedProductDto>> =
            AllItemsLoaderImpl { skip, take -> rest().getFeaturedProducts(skip, take, "featured,featured_compact") }
                    .getAll(ITEMS_LIMIT)
                    .map { it.data }

    fun payOperator(invoiceId: String): Single<PaymentDto> =
            rest().payViaOperator(invoiceId)
                    .map { it.data }

    fun getInAppValidationStatus(id: String): Single<InAppValidationData> =
            rest().getInAppPurchaseStatus(id)
                    .map { it.data }

    /**
     * Goes through deleteSubscription. A non-blank confirmationId "abc" produces the single entry
     * "confirmation[abc]" to "abc". A blank one sends an empty map.
     */
    fun addConfirmation(subscriptionId: String, confirmationId: String): Single<BaseServerResponse> =
            rest().deleteSubscription(subscriptionId, if (confirmationId.isNotBlank()) ({ mapOf("confirmation[$confirmationId]" to confirmationId)})() else mapOf())

    fun validateInApp(data: String, signature: String): Single<OneItemResponse<InAppValidationData>> =
            rest().validateInAppPurchase(data, signature).errorWhen { it.invalidData() }

    /**
     * first() throws when data is empty, and inside map that exception reaches the subscriber as
     * an error of the Single.
     */
    fun getPayment(id: String): Single<PaymentDto> =
            rest().getPayments(id)
            .map { it.data.first() }
    fun getPaymentMethods(): Single<ListItemsResponse<PaymentMethodData>> = rest().getPaymentMethods()

    /**
     * Every returned PurchaseDto is converted with Purchase.fromDto, and the list type allows null
     * entries from that conversion.
     */
    fun getPurchasesByIds(ids: Iterable<String>): Single<List<Purchase?>> =
            rest().getPurchasesForResource(ids.joinToString(","))
                    .map { response -> response.data.map { purchaseDto -> Purchase.fromDto(purchaseDto) } }

    /**
     * The lambda passed to mapResponseToChunk copies the current PaginationParams with a different
     * offset, keeping limit and other fields unchanged.
     */
    fun getPurchasesPage(pagination: PaginationParams): Single<ItemsChunk<PaginationParams, PurchaseDto>> =
            rest().getPurchases(offset = pagination.offset, limit = pagination.limit)
                    .map { ApiUtils.mapResponseToChunk(it, pagination) { offset -> copy(offset = offset) } }

}

/**
 * File-private cap shared by every paged loader in this class and by the single-page add-on query.
 */
private const val ITEMS_LIMIT = 100
