/*
 * Fetches the questions for the given id and groups them into one item for each distinct section
 * value, which suits section-based question lists.
 */
package com.talnemex.v3.interactors.collections

import com.talnemex.api.Api
import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.v3.dto.QuestionDto
import com.talnemex.v3.items.QuestionSectionItem
import rx.Single

class QuestionsBySectionInteractor : SingleUseCase<List<QuestionSectionItem>, String> {
    override fun execute(params: String): Single<List<QuestionSectionItem>> =
        Api().questions(params).map { it.groupBySection() }

    /**
     * groupBy keeps the order in which sections first appear, so sections A,B,A give two items: A
     * with two questions, then B.
     */
    private fun List<QuestionDto>.groupBySection() = groupBy { it.section }
            .map { QuestionSectionItem.create(it.key, it.value) }
}
