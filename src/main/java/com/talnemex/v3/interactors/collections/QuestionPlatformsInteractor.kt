/*
 * Loads the question platforms from the API and converts each returned item to a platform model,
 * keeping the list's order and size.
 */
package com.talnemex.v3.interactors.collections

import com.talnemex.api.Api
import com.talnemex.v3.dto.QuestionPlatformDto
import com.talnemex.v3.items.QuestionPlatform
import rx.Single

class QuestionPlatformsInteractor {
    fun getPlatforms(): Single<List<QuestionPlatform>> {
        return Api().questionPlatforms().map { mapPlatforms(it) }
    }

    private fun mapPlatforms(list: List<QuestionPlatformDto>): List<QuestionPlatform> = list.map { QuestionPlatform.fromDto(it) }
}
