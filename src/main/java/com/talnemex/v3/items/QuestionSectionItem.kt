/*
 * Groups FAQ questions under a section, resolving the raw section string through
 * FaqSection.fromValue and turning each question DTO into an item in the same order.
 */
package com.talnemex.v3.items

import com.talnemex.v3.dto.QuestionDto

data class QuestionSectionItem(
    val section: FaqSection,
    val questions: List<QuestionItem>
) {
    companion object Factory {
        fun create(section: String?, questions: List<QuestionDto>) = QuestionSectionItem(
            section = FaqSection.fromValue(section),
            questions = questions.map { QuestionItem.fromDto(it) }
        )
    }
}
