/*
 * Shows the FAQ as one flat scrolling list of section headers followed by their questions. The
 * adapter maps each item type to its row layout and view holder, and question rows send taps to
 * the router to open the answer. Sections are pushed in by showSections, which also hides the
 * placeholder state view.
 */
package com.talnemex.v3.view

import com.talnemex.difflist.register
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.holders.QuestionViewHolder
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.Identifiable
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.LayoutIds
import com.talnemex.v3.contract.FaqContract2
import com.talnemex.v3.items.HeaderItem
import com.talnemex.v3.items.QuestionItem
import com.talnemex.v3.items.QuestionSectionItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.SimpleTextViewHolder

class FaqTabView(
    val state: View,
    private val list: RecyclerView,
    val router: Router
) : MvpView<Any>(), FaqContract2 {
    /**
     * Registration ties each item class to a layout, and the adapter picks the holder by item
     * type; only QuestionItem rows react to taps.
     */
    private val adapter = DiffAdapter.create {
        register<QuestionItem>(LayoutIds.item_question) {
            QuestionViewHolder(it) { question -> router.showFaqAnswer(question) }
        }
        register<HeaderItem>(LayoutIds.item_header) {
            SimpleTextViewHolder(it)
        }
    }

    init {
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = adapter
    }

    /**
     * The state view is hidden as soon as any result arrives, including an empty list.
     */
    override fun showSections(sections: List<QuestionSectionItem>) {
        state.setVisible(false)
        // Each section becomes one header row followed by its questions, for example sections with
        // 3 and 2 questions give 7 rows: header, 3 questions, header, 2 questions.
        adapter.setItems(sections.flatMap {
            listOf<Identifiable>(HeaderItem(resources.getString(it.section.titleRes))) + it.questions
        })
    }
}
