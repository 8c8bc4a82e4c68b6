/*
 * Renders a tournament standings table with one TableRowViewHolder for each displayed row. On each
 * bind, surplus rows are removed from both the container and the rows list. Existing holders are
 * then reused by index, and missing ones are inflated and appended. List indexes double as child
 * indexes, so rowsContainer must hold only these row views, in the same order and count as rows.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.inflateAndAddChild
import com.talnemex.smartphone.R
import com.talnemex.v3.items.TournamentTableItem
import com.talnemex.widgets.BaseImageView

class TournamentTableViewHolder(
        itemView: View,
        onItemClick: ((TournamentTableItem) -> Unit)? = null,
        private val rowLayoutRes: Int = R.layout.row_tournament_table
) : ItemViewHolder<TournamentTableItem>(itemView, onItemClick) {

    private val rowsContainer: LinearLayout = itemView.findViewById(R.id.rows)
    private val name: TextView = itemView.findViewById(R.id.name)

    private val rows = mutableListOf<TableRowViewHolder>()

    /**
     * Inflates one row into the container and appends its holder, keeping the list aligned with
     * the container's children.
     */
    private fun addRow(): TableRowViewHolder =
            TableRowViewHolder(rowsContainer.inflateAndAddChild(rowLayoutRes)).also {
                rows.add(it)
            }

    override fun bindItem(item: TournamentTableItem) {
        name.setText(item.name)

        // Example: 5 held rows and 3 new rows give the range 3 until 5, so index 4 and then index
        // 3 are removed; with 3 held and 5 new rows the range is empty and nothing is removed.
        val redundantRows = item.rows.size until rows.size
        if (redundantRows.start <= redundantRows.endInclusive) {
            // Removing from the end keeps the indexes of the remaining rows valid
            for (index in redundantRows.reversed()) {
                rowsContainer.removeViewAt(index)
                rows.removeAt(index)
            }
        }
        item.rows.forEachIndexed { index, item ->
            val rowHolder = rows.getOrNull(index) ?: addRow()
            rowHolder.apply {
                logo.setImageSource(item.competitorFlag)
                name.text = item.competitorName
                played.text = item.played.toString()
                won.text = item.wins.toString()
                drawn.text = item.draws.toString()
                lost.text = item.losses.toString()
                points.text = item.points.toString()
            }
        }
    }

    private class TableRowViewHolder(view: View) {
        val logo: BaseImageView = view.findViewById(R.id.team_logo)
        val name: TextView = view.findViewById(R.id.team_name)
        val played: TextView = view.findViewById(R.id.played)
        val won: TextView = view.findViewById(R.id.won)
        val drawn: TextView = view.findViewById(R.id.drawn)
        val lost: TextView = view.findViewById(R.id.lost)
        val points: TextView = view.findViewById(R.id.points)
    }
}
