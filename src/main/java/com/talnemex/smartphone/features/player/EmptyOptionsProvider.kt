/*
 * Option provider that always returns an empty list of icon option items.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.smartphone.options.OptionItem

internal object EmptyOptionsProvider : () -> List<OptionItem.WithIcon> {
	override fun invoke(): List<OptionItem.WithIcon> {
		return emptyList()
	}
}
