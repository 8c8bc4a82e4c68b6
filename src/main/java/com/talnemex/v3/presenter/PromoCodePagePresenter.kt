/*
 * Keeps the promo-code entry state for a view and checks a code through an interactor. Every
 * assignment to state goes through StateProperty, whose afterChange pushes the new value to the
 * attached view, so typing, loading, error and success render without explicit calls.
 * onViewAttached renders the current state once for a newly attached view. activatePromo shows
 * Loading and then replaces it with an error or content state; when the code is available, it also
 * sends an analytics event and opens the promo item.
 */
package com.talnemex.v3.presenter

import com.talnemex.analytics.AnalyticEventFactory
import com.talnemex.libcommonutils.AnalyticsHelper
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.PromoCodeContract
import com.talnemex.v3.contract.PromoCodePresenter
import com.talnemex.v3.contract.PromoCodeState
import com.talnemex.v3.dto.PromoCodeData
import com.talnemex.v3.interactors.products.GetPromoCodeInteractor
import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.PromoCodeItem
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class PromoCodePagePresenter(promoCode: String = "") : MvpPresenter<PromoCodeContract>(),
    PromoCodePresenter {

    private val activatePromoInteractor: GetPromoCodeInteractor = GetPromoCodeInteractor()

    private fun isCodeNotEmpty(code: String) = code.isNotEmpty()

    private var promoCode: String = promoCode

    /**
     * Built from the constructor code, so a presenter created with "ABC" starts with isCodeEntered
     * true, and the empty default gives false. Creating the delegate does not call afterChange, so
     * nothing is rendered until onViewAttached.
     */
    private val stateDelegate = StateProperty(
        ContentState.content(
            PromoCodeState(
                code = promoCode,
                isCodeEntered = isCodeNotEmpty(promoCode)
            )
        ), this
    )

    private var state: ContentState<PromoCodeState> by stateDelegate

    override fun onViewAttached() {
        super.onViewAttached()
        view?.renderState(state)
    }

    override fun onCodeChanged(code: String) {
        // An unchanged code is ignored, which avoids a re-render for every identical text event.
        if (promoCode != code) {
            promoCode = code
            state = ContentState.content(
                PromoCodeState(
                    code = code,
                    isCodeEntered = isCodeNotEmpty(code)
                )
            )
        }
    }

    override fun activatePromo() {
        // This assignment goes through StateProperty, so the view shows Loading at once, before
        // the interactor task is handed over.
        state = ContentState.Loading()
        runWhenViewAttached(activatePromoInteractor.toTask(promoCode, {
            // Failure callback: the entered code is kept and the error flag is set.
            state = ContentState.content(
                PromoCodeState(
                    code = promoCode,
                    isCodeError = true
                )
            )
        }, { promoCodeInfo: PromoCodeData ->
            state = ContentState.content(
                PromoCodeState(
                    code = promoCode,
                    isCodeError = !promoCodeInfo.available,
                    isCodeEntered = true
                )
            )
            // State is already replaced above, so the view has left Loading before analytics and
            // navigation run.
            if (promoCodeInfo.available) {
                AnalyticsHelper.sendEvent(AnalyticEventFactory.promocodeEvent(promoCode))
                view?.openPromoCode(PromoCodeItem.create(promoCode, promoCodeInfo))
            }
        }))
    }

    private class StateProperty(
        initialValue: ContentState<PromoCodeState>,
        private val presenter: PromoCodePagePresenter
    ) : ObservableProperty<ContentState<PromoCodeState>>(initialValue) {

        override fun afterChange(
            property: KProperty<*>,
            oldValue: ContentState<PromoCodeState>,
            newValue: ContentState<PromoCodeState>
        ) {
            // With no view attached, the new value is only stored, and onViewAttached renders it
            // later.
            presenter.view?.renderState(newValue)
        }
    }
}
