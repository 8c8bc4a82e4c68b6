/*
 * Binds one row of a tournament table: team name, optional flag, place, and the played, win, draw,
 * loss and point counts. The background is set on every bind because recycled rows would otherwise
 * keep the stripe of the row they showed before.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.TournamentTableRowItem
import com.talnemex.widgets.BaseImageView

class TournamentTableRowViewHolder(itemView: View) :
    ItemViewHolder<TournamentTableRowItem>(itemView) {

    private val teamNameView = itemView.findViewById<TextView>(R.id.team_name)
    private val flagView = itemView.findViewById<BaseImageView>(R.id.team_flag)
    private val placeView = itemView.findViewById<TextView>(R.id.subtitle)
    private val playedView = itemView.findViewById<TextView>(R.id.played_total)
    private val winsView = itemView.findViewById<TextView>(R.id.wins)
    private val drawsView = itemView.findViewById<TextView>(R.id.draws)
    private val lossesView = itemView.findViewById<TextView>(R.id.losses)
    private val pointsView = itemView.findViewById<TextView>(R.id.points)

    override fun bindItem(item: TournamentTableRowItem) {
        itemView.setBackgroundColor(
            ContextCompat.getColor(
                itemView.context,
                if (item.place?.rem(2) == 0) R.color.table_row_highlight else android.R.color.transparent
            )
        )

        teamNameView.text = item.competitorName
        // With no flag the view is hidden, and setImageSource still gets the null value.
        flagView.setVisible(item.competitorFlag != null)
        flagView.setImageSource(item.competitorFlag)
        // A missing place shows as an empty cell, not "null".
        placeView.text = item.place?.toString().orEmpty()
        playedView.text = item.played.toString()
        winsView.text = item.wins.toString()
        drawsView.text = item.draws.toString()
        lossesView.text = item.losses.toString()
        pointsView.text = item.points.toString()
    }
}
