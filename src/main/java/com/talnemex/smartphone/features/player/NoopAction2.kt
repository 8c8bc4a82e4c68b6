/*
 * Zero-argument action whose invocation has no effect of any kind.
 */
package com.talnemex.smartphone.features.player

internal object NoopAction2 : () -> Unit {
	override fun invoke() {
		noop()
	}

	private fun noop() {}
}
