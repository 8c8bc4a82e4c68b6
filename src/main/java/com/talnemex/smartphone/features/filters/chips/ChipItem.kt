/*
 * Holds the display data for one chip; a null iconRes means the chip shows no icon.
 */
package com.talnemex.smartphone.features.filters.chips

import com.talnemex.difflist.Identifiable

data class ChipItem(
    override val id: String,
    val name: String,
    val iconRes: Int?,
    val isSelected: Boolean
) : Identifiable
