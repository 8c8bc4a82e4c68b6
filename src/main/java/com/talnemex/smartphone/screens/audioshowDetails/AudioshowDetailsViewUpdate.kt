/*
 * Builds a screen update as a function object and applies it to an AudioshowDetailsScreen: it
 * shows either a loading state or a content state made from the details item. The content state
 * routes each user event to a method reference on the presenter. It reads the presenter's playback
 * state, overlays and active part id when invoked, not when constructed.
 */
package com.talnemex.smartphone.screens.audioshowDetails

/**
 * Typed as (AudioshowDetailsScreen) -> Unit, so an instance can be passed wherever a plain
 * view-update lambda is accepted.
 */
internal class AudioshowDetailsViewUpdate(
    private val isLoading: Boolean,
    private val item: AudioshowDetails?,
    private val presenter: AudioshowDetailsPresenter
) : (AudioshowDetailsScreen) -> Unit {

    override fun invoke(view: AudioshowDetailsScreen) {
        view.showState(
            if (isLoading || item == null) {
                // A null item shows Loading even when isLoading is false, so the screen never gets
                // content without an item.
                ScreenState.Loading
            } else {
                // item is smart-cast to non-null here. For actions, the error overlay wins, and
                // the download-actions overlay is only built when the error overlay is null.
                ScreenState.Content(
                    item = item,
                    availability = Availability(
                        state = presenter.partPlaybackState,
                        goToPurchases = presenter::goToPurchases,
                        goToProducts = presenter::goToProducts,
                        goToRents = presenter::goToRents,
                        onAdultCheckAccepted = presenter::enableProfileFlag,
                        onAdultCheckDeclined = presenter::disableProfileFlag,
                        onEulaAccepted = presenter::showPlayerHud,
                        goToSignIn = presenter::goToSignIn,
                        goToSubscriptions = presenter::goToSubscriptions,
                        showProductDetails = presenter::showProductDetails,
                        showRentDetails = presenter::showRentDetails
                    ),
                    onPartPlayClick = presenter::onPartPlayClick,
                    onPartDownloadClick = presenter::onPartDownloadClick,
                    onPartClick = presenter::onPartOptionsClick,
                    onPartPauseClick = presenter::stopPlayerIfPartPlaying,
                    onDownloadAllClick = presenter::onDownloadAllClick,
                    onVoteUp = presenter::favoriteShow,
                    onVoteDown = presenter::unfavoriteShow,
                    actions = presenter.createDownloadErrorOverlayIfNeeded() ?: presenter.createDownloadActionsOverlayIfNeeded(),
                    // Offered only when every part can be downloaded and at least one is not downloaded yet
                    canDownloadAll = presenter.isBusy && item.parts.all { it.isDownloadable } &&
                            item.parts.any { it.downloadInfo == null },
                    label = presenter.getActivePartId()

                )
            }
        )
    }
}
