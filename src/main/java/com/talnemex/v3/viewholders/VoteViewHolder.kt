/*
 * Shows a vote prompt whose title and button labels follow the VoteOfferState of the bound
 * ChannelItem. The button listeners are attached once in init and read the state field at click
 * time, so each click reports the state from the latest bind. A state outside the three handled
 * ones leaves the texts from the previous bind unchanged.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ChannelItem
import com.talnemex.v3.items.VoteOfferState

class VoteViewHolder(
        itemView: View,
        private val positiveListener: (VoteOfferState) -> Unit,
        private val negativeListener: (VoteOfferState) -> Unit
): ItemViewHolder<ChannelItem>(itemView) {

    private val titleView: TextView = itemView.findViewById(R.id.offer_title)
    private val negativeButton: Button = itemView.findViewById(R.id.no)
    private val positiveButton: Button = itemView.findViewById(R.id.yes)

    /**
     * Starts at STATE_INIT, so a click before the first bind reports that state.
     */
    private var state: VoteOfferState = VoteOfferState.STATE_INIT

    init {
        negativeButton.setOnClickListener {
            negativeListener(state)
        }
        positiveButton.setOnClickListener {
            positiveListener(state)
        }
    }

    override fun bindItem(item: ChannelItem) {
        state = item.state
        when (state) {
            VoteOfferState.STATE_INIT -> {
                titleView.setText(R.string.vote_offer_title)
                positiveButton.setText(R.string.vote_offer_positive)
                negativeButton.setText(R.string.vote_offer_negative)
            }
            VoteOfferState.STATE_VOTE -> {
                titleView.setText(R.string.rate_title)
                positiveButton.setText(R.string.rate_positive)
                negativeButton.setText(R.string.vote_negative)
            }
            VoteOfferState.STATE_FEEDBACK -> {
                titleView.setText(R.string.whats_wrong)
                positiveButton.setText(R.string.feedback_positive)
                negativeButton.setText(R.string.vote_negative)
            }
            else -> {
                // ignore
            }
        }
    }
}
