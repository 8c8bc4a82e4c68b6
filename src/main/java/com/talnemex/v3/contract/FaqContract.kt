/*
 * FAQ view that shows a list of question platforms.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.QuestionPlatform

interface FaqContract {
    fun showPlatforms(platforms: List<QuestionPlatform>)
}
