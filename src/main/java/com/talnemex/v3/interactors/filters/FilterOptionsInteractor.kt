/*
 * Loads the genre, language and country filter options for the given content type in parallel. The
 * three lists are bundled into one FilterOptions.
 */
package com.talnemex.v3.interactors.filters

import com.talnemex.api.Api
import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.v3.items.ContentType
import com.talnemex.v3.items.FilterOptionItem
import com.talnemex.v3.items.FilterOptions
import rx.Single

class FilterOptionsInteractor(private val contentType: ContentType) : SingleUseCase<FilterOptions, RxUseCases> {

    /**
     * DTOs that FilterOptionItem.from maps to null are dropped.
     */
    private fun loadFilterOptions(type: String): Single<List<FilterOptionItem>> = Api()
            .filterOptions(type, contentType.key)
            .map { dtos -> dtos.mapNotNull { FilterOptionItem.from(it) } }

    override fun execute(params: RxUseCases): Single<FilterOptions> = Single.zip(
        loadFilterOptions("genres"), loadFilterOptions("languages"), loadFilterOptions("countries")
    ) { genres, languages, countries -> FilterOptions(genres, languages, countries) }
}
