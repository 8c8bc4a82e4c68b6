/*
 * Adapts a Completable-returning lambda into a CompletableUseCase; execute forwards its params to
 * it.
 */
package com.talnemex.v3.interactors.wrappers

import com.talnemex.mvp.usecase.CompletableUseCase
import rx.Completable

class FunctionInteractor<Params>(private val interact: (params: Params) -> Completable) :
        CompletableUseCase<Params> {
    override fun execute(params: Params): Completable {
        return interact.invoke(params)
    }
}
