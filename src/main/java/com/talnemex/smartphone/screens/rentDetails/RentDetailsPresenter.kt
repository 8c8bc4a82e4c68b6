/*
 * Loads the rent plans for one content item, tracks the chosen plan and its payment methods, and
 * starts a rental purchase once a method is picked. All state sits in private mutable fields, and
 * each change goes through updateView. That method picks a stage from the payment status and an
 * overlay from the PIN or dialog state, then renders. The plans are fetched once in init, while
 * each view attach reselects the default plan and observes the payment status for this content.
 */
package com.talnemex.smartphone.screens.rentDetails

import com.talnemex.api.AccessTokenStore
import com.talnemex.features.dialog.AlertDialogState
import com.talnemex.features.offlineDetection.OfflineHandler
import com.talnemex.features.payments.PurchaseHelper
import com.talnemex.features.pinCode.PinCodeValidationHelper
import com.talnemex.features.products.GetPlanDetails
import com.talnemex.features.products.PlanDetails
import com.talnemex.features.purchases.RentPlansInteractor
import com.talnemex.kotlin.extensions.rx.toFlow
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.ConflictResolvingStrategy
import com.talnemex.v3.entities.payments.PaymentStatusManager
import com.talnemex.v3.entities.payments.ProductIdentity
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.payments.PaymentMethodItem
import kotlinx.coroutines.flow.collect
import java.util.concurrent.atomic.AtomicReference

class RentDetailsPresenter(
    private val content: ContentToPurchase,
    private val type: PaymentPlan.RentPlan.Type,
    private val plan: PaymentPlan.RentPlan?
) : MvpPresenter<RentDetailsView2>(), RentDetailsCallbacks {

    private var status: PaymentStatus? = null
    private var plans: List<PaymentPlan.RentPlan>? = null
    private var planDetails: PlanDetails? = null
    private var alertDialog: AlertDialogState? = null
    private var pinInput: PinCodeValidationHelper.State? = null
    private var loading = false
    private var purchaseInProgress = false
    /**
     * Held atomically so onPlanSelected can swap in a new id and learn the old one in one step,
     * which lets it skip repeated selections.
     */
    private val selectedPlanId = AtomicReference<String>()
    /**
     * Keyed on the content id; onViewAttached observes the payment status under this identity.
     */
    private val purchaseIdentity = ProductIdentity.Purchase(content.id)

    /**
     * The PIN state is mirrored into pinInput and re-rendered; the second callback routes to the
     * change-PIN screen.
     */
    private val pinInputHelper =
        PinCodeValidationHelper(viewAttachedChannel, {
            pinInput = it
            updateView()
        }, { withView { router.showChangePin() } })

    /**
     * Dialog state from purchases lands in alertDialog, and navigation actions run against the
     * router only while a view is present.
     */
    private val purchaseHelper =
        PurchaseHelper(resources, pinInputHelper, { state ->
            alertDialog = state
            updateView()
        }, { action -> withView { action(router) } })

    init {
        launchWhenAlive {
            OfflineHandler.runWithOfflineFallback({
                                                      loading = true
                                                      updateView()
                                                  }, {
                                                      loading = false
                                                      plans = RentPlansInteractor.fetchRentPlans(content.id, type)

                                                      // Without an access token the view is asked to retry
                                                      // instead of selecting a plan, since onPlanSelected
                                                      // ignores calls without a token anyway.
                                                      if (AccessTokenStore.hasAccessToken().not()) {
                                                          withView {
                                                              onRetry()
                                                          }
                                                      } else {
                                                          selectDefaultPlan()
                                                          updateView()
                                                      }
                                                  })
        }
    }

    private fun createViewState(): RentStage.PlanAndMethodSelection {
        // Only an Error status is passed on as a failure; every other status yields null.
        val purchaseFailed = status as? PaymentStatus.Error
        return RentStage.PlanAndMethodSelection(plans ?: emptyList(), selectedPlanId.get(), planDetails?.paymentMethods, purchaseFailed)
    }

    /**
     * If the plans are [a, b, c] and the preselected plan has id b, then b is chosen. If it is
     * absent or null, c, the last one, is chosen. An empty or unfetched list selects nothing.
     */
    private fun selectDefaultPlan() {
        plans?.let { plans ->
            plan?.let { preselection -> plans.firstOrNull { it.id == preselection.id } } ?: plans.lastOrNull()
        }?.let(this::onPlanSelected)
    }

    private fun updateView() {
        // Nothing renders until loading has begun or the plans have arrived.
        if (loading || plans != null) {
            val stage = when (status) {
                is PaymentStatus.Pending -> plans?.firstOrNull { it.id == (status as PaymentStatus.Pending).planId }?.let { RentStage.Pending(it) }
                PaymentStatus.Purchased -> RentStage.IdleStage
                PaymentStatus.Idle -> if (purchaseInProgress) RentStage.IdleStage else createViewState()
                else -> createViewState()
            }

            stage?.let {
                withView {
                    // A PIN prompt takes precedence over a dialog when both are set.
                    val overlay = when {
                        pinInput != null -> RentOverlay.PinOverlay(pinInput!!)
                        alertDialog != null -> RentOverlay.DialogOverlay(alertDialog!!)
                        else -> null
                    }
                    render(RentDetailsState(content, it, loading, overlay))
                }
            }
        }
    }

    override fun onPlanSelected(plan: PaymentPlan.RentPlan) {
        if (!AccessTokenStore.hasAccessToken()) return
        // Selecting a twice returns a from getAndSet the second time, so the details are not
        // fetched again.
        if (selectedPlanId.getAndSet(plan.id) != plan.id) {
            // Cleared first so the previous plan's payment methods are not shown while the new
            // ones load.
            planDetails = null
            updateView()

            launchWhenAlive(GetPlanDetails) {
                OfflineHandler.waitOnline {
                    planDetails = GetPlanDetails.get(plan)
                    updateView()
                }
            }
        }
    }

    override fun onPaymentMethodSelected(method: PaymentMethodItem) {
        // If nothing is selected, or the id matches no fetched plan, no purchase starts.
        val selectedId = selectedPlanId.get()
        plans?.firstOrNull { it.id == selectedId }?.let { plan ->
            launchWhenAlive(purchaseHelper, ConflictResolvingStrategy.KEEP_FIRST) {
                // Setting purchaseInProgress makes a later Idle status render IdleStage instead of
                // the selection screen.
                purchaseHelper.purchaseRental(content, plan, true, true, true, method) { purchaseInProgress = true }
            }
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // Reattaching usually re-picks the same id, which onPlanSelected then skips without
        // refetching.
        selectDefaultPlan()
        launchWhenViewAttached {
            OfflineHandler.runWithOfflineFallback({
                                                      loading = true
                                                      updateView()
                                                  }, {
                                                      loading = false
                                                      PaymentStatusManager.observeStatus(purchaseIdentity)
                                                          .toFlow()
                                                          .collect {
                                                              status = it.data
                                                              // A completed purchase closes the screen instead of
                                                              // rendering the new status.
                                                              if (it.data == PaymentStatus.Purchased) {
                                                                  withView { onDismiss() }
                                                              } else {
                                                                  updateView()
                                                              }
                                                          }
                                                  })
        }
    }
}
