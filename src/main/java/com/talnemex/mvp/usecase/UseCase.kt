package com.talnemex.mvp.usecase

/**
 * RxResult is whatever execute returns; the subinterfaces fix it to one type.
 */
interface UseCase<RxResult, Params> {
    fun execute(params: Params): RxResult
}
