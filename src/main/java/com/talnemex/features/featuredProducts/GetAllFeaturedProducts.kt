package com.talnemex.features.featuredProducts

import com.talnemex.api.ApiSubscriptions
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.v3.entities.payments.PaymentStatusManager
import com.talnemex.v3.entities.payments.ProductIdentity
import com.talnemex.v3.items.PaymentStatus
import rx.Observable

/**
 * All products of the products page, each with the current state of the user's payment for it.
 */
class GetAllFeaturedProducts {
    fun interact(params: RxUseCases): Observable<List<FeaturedProductItem>> =
        Observable.combineLatest(
            ApiSubscriptions().getFeaturedProducts().toObservable(),
            PaymentStatusManager.observeAllStatuses()
        ) { products, statuses ->
            products.map { dto ->
                FeaturedProductItem.fromDto(dto, statuses.data[ProductIdentity.Subscription(dto.id)] ?: PaymentStatus.Idle)
            }
        }
}
