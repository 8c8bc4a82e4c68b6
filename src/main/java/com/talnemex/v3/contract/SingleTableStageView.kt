/*
 * Declares one view call that renders a single-table stage wrapped in ContentState.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.Stage

interface SingleTableStageView {
    fun showState(state: ContentState<Stage.SingleTableStage>)
}
