/*
 * FAQ view that shows a list of question sections.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.QuestionSectionItem

interface FaqContract2 {
    fun showSections(sections: List<QuestionSectionItem>)
}
