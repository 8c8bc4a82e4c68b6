/*
 * Describes the playback options screen as an icon grid, a checked list, or a quality list.
 */
package com.talnemex.smartphone.options

sealed class PlaybackOptionsState {
    data class GridState(val options: List<OptionItem.WithIcon>) : PlaybackOptionsState()
    data class SelectableState(val options: List<OptionItem.WithCheckedButton>) : PlaybackOptionsState()
    /**
     * The active and auto entries may each be null.
     */
    data class QualityOptionsList(val qualities: List<OptionItem.WithCheckedButton>, val activeOption: OptionItem.WithCheckedButton?, val autoOption: OptionItem.WithCheckedButton?) : PlaybackOptionsState()
}
