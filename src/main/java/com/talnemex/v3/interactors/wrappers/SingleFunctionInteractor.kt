package com.talnemex.v3.interactors.wrappers

import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.mvp.usecase.ObservableUseCase
import rx.Single

/**
 * Adapts a lambda returning Single to ObservableUseCase. No result is cached.
 */
class SingleFunctionInteractor<Result, Params>(private val interact: (params: Params) -> Single<Result>) : SingleUseCase<Result, Params> {
    override fun execute(params: Params): Single<Result> {
        // invoke: a plain call would pick UseCase.interact, which calls back into execute.
        return interact.invoke(params)
    }
}
