/*
 * Builds the interactor lazily through the given factory and keeps it until reset, which clears it
 * so the next access builds a fresh one.
 */
package com.talnemex.v3.interactors.wrappers

import app.items.interactors.NextChunkRequester

abstract class LazyInteractorHolder<TInteractor>(private val createInteractor: () -> TInteractor) : NextChunkRequester {
    private var interactor: TInteractor? = null
    private var subscription: NextChunkRequester? = null

    // Creates the interactor on first access
    fun getInteractor(): TInteractor {
        return interactor ?: createInteractor().apply {
            interactor = this
            subscription = this as? NextChunkRequester
        }
    }

    fun peekInteractor(): TInteractor? {
        return interactor
    }

    fun reset() {
        interactor = null
        subscription = null
    }

    /**
     * Does nothing while no interactor exists or when it is not a NextChunkRequester.
     */
    override fun requestNextChunk() = subscription?.requestNextChunk() ?: Unit
}
