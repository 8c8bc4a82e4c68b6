package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable
import com.talnemex.v3.dto.QuestionDto
import java.io.Serializable

/**
 * A FAQ question with its answer (HTML).
 */
data class QuestionItem(
    override val id: String,
    val question: String,
    val answer: String,
    /** The platforms the answer is for; null when the server names none. */
    val platforms: List<FaqPlatform>? = null
) : Identifiable, Serializable {
    companion object {
        fun fromDto(dto: QuestionDto) = QuestionItem(
            dto.id, dto.question, dto.answer, dto.platforms?.mapNotNull { FaqPlatform.fromValue(it) }
        )
    }
}
