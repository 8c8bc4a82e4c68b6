/*
 * Shows the user's saved payment cards in a vertical list and switches between loading, offline
 * and content layouts from the presenter's ScreenState. Each card row gets showDeleteDialog as its
 * callback. When the user confirms the dialog, the card goes to the presenter's onRemoveCard. The
 * dialog's subscription is kept so it can be released when the presenter detaches.
 */
package com.talnemex.v3.view

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.holders.PaymentCardViewHolder
import com.talnemex.difflist.DiffAdapter
import com.talnemex.kotlin.extensions.rx.subscribeSafe
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.StringIds
import com.talnemex.utils.ConfirmDialogs
import com.talnemex.utils.RxUtils
import com.talnemex.v3.contract.MyCardsCallbacks
import com.talnemex.v3.contract.MyCardsContract
import com.talnemex.v3.items.PaymentCardItem
import com.talnemex.v3.items.ScreenState
import com.talnemex.v3.items.ScreenStatus
import rx.Subscription

class MyCardsView(
    private val loadingIndicator: View,
    private val noInternetStub: View,
    val noCardsStub: View,
    private val list: RecyclerView
) : MvpView<MyCardsCallbacks>(), MyCardsContract {

    /**
     * There is one holder type: PaymentCardItem rows are bound by PaymentCardViewHolder, which
     * receives showDeleteDialog as its delete callback.
     */
    private val adapter: DiffAdapter = DiffAdapter.create {
        addHolder(
            PaymentCardItem::class.java,
            LayoutIds.V1_HOLDER_PAYMENT_CARD,
            maxRecycledViewsCount,
            false,
            { _, view ->
                PaymentCardViewHolder(view, ::showDeleteDialog)
            },
            null
        )
    }

    /**
     * The layout manager and adapter are attached once here, so render only has to push new items.
     */
    init {
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = adapter
    }

    /**
     * Holds the delete-dialog subscription so that onPresenterDetached can release it.
     */
    private var deleteDialogSubscription: Subscription? = null

    /**
     * Each of the loading indicator, offline stub and list is visible only for its own status.
     * Items and the empty stub change only for CONTENT with non-null content, so under LOADING or
     * OFFLINE the adapter keeps its previous items and noCardsStub keeps its last visibility.
     */
    override fun render(state: ScreenState<List<PaymentCardItem>>) {
        loadingIndicator.setVisible(state.status == ScreenStatus.LOADING)
        noInternetStub.setVisible(state.status == ScreenStatus.OFFLINE)
        list.setVisible(state.status == ScreenStatus.CONTENT)
        state.content
            .takeIf { state.status == ScreenStatus.CONTENT }
            ?.also { list ->
                adapter.setItems(list)
                // For CONTENT with an empty list, the list stays visible with no rows and the
                // no-cards stub is shown.
                noCardsStub.setVisible(list.isEmpty())
            }
    }

    override fun onPresenterDetached() {
        super.onPresenterDetached()
        // The stored reference is replaced with whatever RxUtils.unsubscribe returns for the
        // released subscription.
        deleteDialogSubscription = RxUtils.unsubscribe(deleteDialogSubscription)
    }

    /**
     * The card number is formatted first and then nested into the delete prompt. Only a true
     * result from the dialog removes the card; any other result does nothing.
     */
    fun showDeleteDialog(item: PaymentCardItem) {
        val dialog =
            ConfirmDialogs.confirm(
                list.context,
                message = resources.getString(
                    StringIds.delete_card_message,
                    resources.getString(StringIds.card_number_format, item.cardNumber)
                )
            )

        deleteDialogSubscription = dialog.subscribeSafe {
            if (it) {
                presenter?.onRemoveCard(item)
            }
        }
    }
}
