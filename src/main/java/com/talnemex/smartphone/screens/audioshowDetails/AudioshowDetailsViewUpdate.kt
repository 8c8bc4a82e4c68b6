package com.talnemex.smartphone.screens.audioshowDetails

/**
 * Renders one screen state per invocation. Presenter fields such as playbackState and the overlays
 * are read when invoked, not when this object is built.
 */
internal class AudioshowDetailsViewUpdate(
    private val isLoading: Boolean,
    private val item: AudioshowDetailsItem?,
    private val presenter: AudioshowDetailsPresenter
) : (AudioshowDetailsScreen) -> Unit {

    override fun invoke(view: AudioshowDetailsScreen) {
        view.showState(
            if (isLoading || item == null) {
                // A null item shows Loading even when isLoading is false, which lets the Content
                // branch use item without a null check.
                ScreenState.Loading
            } else {
                // Handlers are bound references to this presenter. downloadOverlay shows the error
                // overlay when there is one, otherwise the actions overlay.
                ScreenState.Content(
                    item = item,
                    availability = Availability(
                        playbackState = presenter.playbackState,
                        rentPlanAction = presenter::presentPurchases,
                        buyPlanAction = presenter::presentProducts,
                        buyRentPlanAction = presenter::presentRents,
                        authorizedAction = presenter::presentAdultCheck,
                        rejectedAction = presenter::callAdultCheckDeclined,
                        eulaAction = presenter::callAcceptEula,
                        loginAction = presenter::presentSignIn,
                        subscriptionAction = presenter::presentSubscriptions,
                        buyAction = presenter::callPresentProduct,
                        rentAction = presenter::showRentDetails
                    ),
                    onPlayClicked = presenter::onPartPlayClick,
                    onDownloadClicked = presenter::onPartDownloadClick,
                    onPartClicked = presenter::onPartClick,
                    onStopClicked = presenter::onPartPauseClick,
                    onDownloadAllClicked = presenter::onDownloadAllClick,
                    onVoteUp = presenter::onVoteUp,
                    onVoteDown = presenter::onVoteDown,
                    downloadOverlay = presenter.downloadErrorOverlay ?: presenter.downloadActionsOverlay,
                    // Offered only when every part can be downloaded and at least one is not downloaded yet
                    shouldShowDownloadAll = presenter.isBusy && item.parts.all { it.isDownloadable } &&
                            item.parts.any { it.downloadInfo == null },
                    activePartId = presenter.activePartId

                )
            }
        )
    }
}
