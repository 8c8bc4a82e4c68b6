/*
 * Declares the Retrofit HTTP contract for the subscription catalogue, invoices, payments and
 * rental purchases, and each call returns an RxJava Single carrying one parsed response. Fixed
 * filters, field lists, sorting and expansions are written into the path strings, and per-call
 * arguments are appended as extra query parameters. The pay and promo-code calls are keyed by
 * invoice id, while createInvoice and createResourceInvoice are keyed by plan id and return
 * InvoiceData. Paths start with "/", so Retrofit resolves them against the host of the base URL
 * and drops any path that URL carries.
 */
package com.talnemex.api

import com.talnemex.api.util.BaseServerResponse
import com.talnemex.api.util.ListItemsResponse
import com.talnemex.api.util.OneItemResponse
import com.talnemex.data.subscriptions.InAppValidationData
import com.talnemex.data.subscriptions.InvoiceData
import com.talnemex.data.subscriptions.PaymentMethodData
import com.talnemex.v3.dto.ExternalPaymentFormDto
import com.talnemex.v3.dto.FeaturedProductDto
import com.talnemex.v3.dto.NestedProductDto
import com.talnemex.v3.dto.subscriptions.PaymentDto
import com.talnemex.v3.dto.subscriptions.ProductDto
import com.talnemex.v3.dto.subscriptions.PurchaseDto
import com.talnemex.v3.dto.subscriptions.RentPlanDto
import com.talnemex.v3.dto.subscriptions.SubscriptionDto
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import rx.Single

interface SubscriptionsApi {
    /**
     * The header lets a caching OkHttp client answer from a stored response up to 3600 seconds
     * past its freshness, so repeated lookups for the same planId within an hour may not reach the
     * server.
     */
    @Headers("Cache-Control: max-stale=3600")
    @GET("/v1/subscriptions/plans.json?expand[plan]=product&fields[plan]=id,product&fields[product]=id,name")
    fun getConflictingPlans(@Query("filter[conflict_with_plan_id_eq]") planId: String): Single<ListItemsResponse<NestedProductDto>>

    /**
     * Null filter arguments are left out of the URL, so getProducts(offset = 0, limit = 20) sends
     * only the fixed base-type filter, relevance sort and expansions plus
     * page[offset]=0&page[limit]=20; offset and limit have no defaults and must always be given.
     */
    @GET("/v1/subscriptions/products.json?filter[type_in]=base&fields[product]=id,name&sort=relevance&expand[product]=plans.eligible_phase,plans.phases")
    fun getProducts(@Query("filter[included_add_on_products_id_in]") addOn: String? = null,
                    @Query("filter[resource_id_in]") resourceIds: String? = null,
                    @Query("filter[id_in]") planId: String? = null,
                    @Query("page[offset]") offset: Int,
                    @Query("page[limit]") limit: Int): Single<ListItemsResponse<ProductDto>>

    /**
     * productId fills {id} in the path after URL encoding, and a null catalogPromoId drops
     * catalog_promo_id, so the same call serves both the plain and the promotional view of one
     * product.
     */
    @GET("/v1/subscriptions/products/{id}.json?fields[product]=id,name,description,subscription_page_title,subscription_page_subtitle,subscription_page_description_header,subscription_page_description,subscription_page_footer,markers&fields[product_feature]=name&expand[product]=product_features,product_features.images,images,plans,plans.phases,plans.phases.promos,plans.eligible_phase")
    fun getFeaturedProduct(@Path("id") productId: String,
                           @Query("catalog_promo_id") catalogPromoId: String?): Single<OneItemResponse<FeaturedProductDto>>

    /**
     * Uses the same field and expansion set as getFeaturedProduct but returns a page of products;
     * marker is required here, unlike in promoProducts, so every result is filtered by
     * filter[markers_include].
     */
    @GET("/v1/subscriptions/products.json?filter[type_in]=base&sort=relevance&fields[product]=id,name,description,subscription_page_title,subscription_page_subtitle,subscription_page_description_header,subscription_page_description,subscription_page_footer,markers&fields[product_feature]=name&expand[product]=product_features,product_features.images,images,plans,plans.phases,plans.phases.promos,plans.eligible_phase")
    fun getFeaturedProducts(@Query("page[offset]") offset: Int,
                            @Query("page[limit]") limit: Int,
                            @Query("filter[markers_include]") marker: String): Single<ListItemsResponse<FeaturedProductDto>>

    /**
     * Returns the lighter ProductDto with only id and name plus plan phases, promos and images;
     * promoId and marker may both be null and are then omitted.
     */
    @GET("/v1/subscriptions/products.json?filter[type_in]=base&sort=relevance&fields[product]=id,name&expand[product]=plans.phases,plans.phases.promos,images")
    fun promoProducts(@Query("page[offset]") offset: Int,
                      @Query("page[limit]") limit: Int,
                      @Query("catalog_promo_id") promoId: String?,
                      @Query("filter[markers_include]") marker: String? = null): Single<ListItemsResponse<ProductDto>>

    /**
     * Pages through subscriptions with plan, product, current phase, next phase and autorenew
     * expanded; nested products return only id and name, and nested plans only id and product.
     */
    @GET("/v1/subscriptions.json?expand[subscription]=plan.product,phase,next_phase,autorenew&fields[product]=id,name&fields[plan]=id,product")
    fun getSubscriptions(@Query("page[offset]") offset: Int,
                         @Query("page[limit]") limit: Int): Single<ListItemsResponse<SubscriptionDto>>

    @GET("/v1/payments/payment_methods.json")
    fun getPaymentMethods(): Single<ListItemsResponse<PaymentMethodData>>

    /**
     * The receipt and signature go in a form-encoded body as separate data and signature fields
     * rather than in the URL, and both must be non-null.
     */
    @FormUrlEncoded
    @POST("/v1/payments/android_purchases.json")
    fun validateInAppPurchase(@Field("data") inAppReceipt: String,
                              @Field("signature") inAppSignature: String): Single<OneItemResponse<InAppValidationData>>

    /**
     * orderId is sent as the id query parameter, and the result has the same InAppValidationData
     * type that validateInAppPurchase returns.
     */
    @GET("/v1/payments/android_purchases/status.json")
    fun getInAppPurchaseStatus(@Query("id") orderId: String): Single<OneItemResponse<InAppValidationData>>

    /**
     * orderId is matched through filter[id_in], and the response is a list even when one id is
     * given.
     */
    @GET("/v1/payments.json")
    fun getPayments(@Query("filter[id_in]") orderId: String): Single<ListItemsResponse<PaymentDto>>

    @POST("/v1/payments/cash.json")
    fun payInCash(@Query("invoice_id") invoiceId: String): Single<OneItemResponse<PaymentDto>>

    @POST("/v1/payments/operator.json")
    fun payViaOperator(@Query("invoice_id") invoiceId: String): Single<OneItemResponse<PaymentDto>>

    /**
     * Unlike the other payment calls this one is keyed by plan id, not invoice id, and returns an
     * ExternalPaymentFormDto instead of a PaymentDto.
     */
    @POST("/v1/payments/external")
    fun createExternalPayment(@Query("plan_id") planId: String): Single<OneItemResponse<ExternalPaymentFormDto>>

    @POST("/v1/payments/mellat_new_card")
    fun payWithMellatNewCard(@Query("invoice_id") invoiceId: String): Single<OneItemResponse<PaymentDto>>

    /**
     * promo_code is left out when null. createResourceInvoice has no promo code but adds
     * plan_type and resource_id.
     */
    @POST("/v1/payments/invoices.json")
    fun createInvoice(@Query("plan_id") planId: String,
                      @Query("payment_method_type") paymentMethod: String,
                      @Query("promo_code") promoCode: String?): Single<OneItemResponse<InvoiceData>>

    /**
     * Posts to the v3 invoices path while createInvoice uses v1, and all four parameters are
     * required.
     */
    @POST("/v3/payments/invoices.json")
    fun createResourceInvoice(@Query("plan_id") planId: String,
                              @Query("plan_type") planType: String,
                              @Query("payment_method_type") paymentMethod: String,
                              @Query("resource_id") resourceId: String): Single<OneItemResponse<InvoiceData>>

    /**
     * The item type is Any?, so the response body is not parsed into a typed model.
     */
    @POST("/v1/payments/promo_code.json")
    fun applyPromoCode(@Query("invoice_id") invoiceId: String): Single<OneItemResponse<Any?>>

    /**
     * Needs both the invoice id and a saved payment method id, whereas payWithNewCard takes only
     * the invoice id.
     */
    @POST("/v1/payments/existing_card.json")
    fun payWithExistingCard(@Query("invoice_id") invoiceId: String,
                            @Query("payment_method_id") paymentMethodId: String): Single<OneItemResponse<PaymentDto>>

    @POST("/v1/payments/new_card.json")
    fun payWithNewCard(@Query("invoice_id") invoiceId: String): Single<OneItemResponse<PaymentDto>>

    /**
     * Shares the fixed URL of getPurchases, which expands resource and rent plan for both purchase
     * kinds and keeps only purchased or active purchases; this variant adds a resource filter and
     * sends no paging parameters.
     */
    @GET("/v3/purchases?expand[tvod_purchase]=resource,resource.slug,resource.images,resource.genres,resource.series,resource.series.images,rent_plan&expand[est_purchase]=resource,resource.slug,resource.images,resource.genres,resource.series,resource.series.images,rent_plan&filter[status_in]=purchased,active")
    fun getPurchasesForResource(@Query("filter[resource_id_in]") resourceForId: String): Single<ListItemsResponse<PurchaseDto>>

    /**
     * type may be null to leave out the type filter, but resourceIds is always sent.
     */
    @GET("/v3/purchases/rent_plans.json?expand[tvod_plan]=phases,phases.promos&expand[est_plan]=phases,phases.promos")
    fun getRentPlans(@Query("filter[resource_id_in]") resourceIds: String,
                     @Query("filter[type_in]") type: String?,
                     @Query("page[offset]") offset: Int,
                     @Query("page[limit]") limit: Int): Single<ListItemsResponse<RentPlanDto>>

    @GET("/v3/purchases?expand[tvod_purchase]=resource,resource.slug,resource.images,resource.genres,resource.series,resource.series.images,rent_plan&expand[est_purchase]=resource,resource.slug,resource.images,resource.genres,resource.series,resource.series.images,rent_plan&filter[status_in]=purchased,active")
    fun getPurchases(@Query("page[offset]") offset: Int, @Query("page[limit]") limit: Int): Single<ListItemsResponse<PurchaseDto>>

    /**
     * Each entry in params becomes its own query parameter next to the id in the path, and an
     * empty map sends the DELETE with no extra parameters.
     */
    @DELETE("/v3/subscriptions/{id}")
    fun deleteSubscription(@Path("id") id: String, @QueryMap params: Map<String, String>): Single<BaseServerResponse>

    @DELETE("/v1/payments/payment_methods/{id}")
    fun deletePaymentMethod(@Path("id") id: String): Single<BaseServerResponse>
}
