/*
 * Renders a question item's HTML text as styled spans. Row clicks are passed to the base holder
 * together with `onItemClick`.
 */
package app.ui.holders

import android.view.View
import android.widget.TextView
import app.android.html.htmlToSpanned
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.QuestionItem

class QuestionViewHolder(
    itemView: View,
    onItemClick: (QuestionItem) -> Unit
) : ItemViewHolder<QuestionItem>(itemView, onItemClick) {

    private val questionView = itemView.findViewById<TextView>(R.id.question)

    override fun bindItem(item: QuestionItem) {
        questionView.text = item.question.htmlToSpanned()
    }
}
