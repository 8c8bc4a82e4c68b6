package com.talnemex.mvp.usecase

/**
 * RxResult is whatever execute returns; the subinterfaces fix it to one type.
 */
interface UseCase<RxResult, Params> {
    fun execute(params: Params): RxResult = interact(params)

    /** The same call under the name most implementers override; each use case overrides one of the two. */
    fun interact(params: Params): RxResult = execute(params)
}
