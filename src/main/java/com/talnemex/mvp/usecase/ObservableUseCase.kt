package com.talnemex.mvp.usecase

import rx.Observable

/**
 * A UseCase whose execute returns Observable parameterised with Result.
 */
interface ObservableUseCase<Result, Params> : UseCase<Observable<Result>, Params>
