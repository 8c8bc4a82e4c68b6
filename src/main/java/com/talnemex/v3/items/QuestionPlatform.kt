/*
 * Maps a FAQ platform from its DTO field by field; the DTO's id becomes its Identifiable id.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable
import com.talnemex.v3.dto.QuestionPlatformDto
import java.io.Serializable

/**
 * A platform the FAQ has questions for.
 */
data class QuestionPlatform(
    override val id: String,
    val name: String
) : Identifiable, Serializable {
    companion object {
        fun fromDto(dto: QuestionPlatformDto) = QuestionPlatform(dto.id, dto.name)
    }
}
