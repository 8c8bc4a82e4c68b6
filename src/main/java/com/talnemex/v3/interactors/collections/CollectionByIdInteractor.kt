/*
 * Fetches one collection by its id from the API and converts the returned collection into a short
 * list item.
 */
package com.talnemex.v3.interactors.collections

import com.talnemex.api.Api
import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.v3.dto.CollectionDto
import com.talnemex.v3.items.ShortCollectionItem
import rx.Single

class CollectionByIdInteractor : SingleUseCase<ShortCollectionItem, String> {
    override fun execute(params: String): Single<ShortCollectionItem> = Api()
        .collectionById(params)
        .map { it.toShortItem() }

    /**
     * Conversion is delegated wholly to the item's factory and is applied to each emitted
     * collection.
     */
    private fun CollectionDto.toShortItem() = ShortCollectionItem.create(this)
}
