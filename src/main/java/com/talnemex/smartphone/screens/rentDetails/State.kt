/*
 * Holds the whole rent screen state: the content, current stage, offline flag and optional
 * overlay.
 */
package com.talnemex.smartphone.screens.rentDetails

import com.talnemex.v3.items.ContentToPurchase

data class RentDetailsState(val content: ContentToPurchase, val stage: RentStage, val isOffline: Boolean, val overlay: RentOverlay?)
