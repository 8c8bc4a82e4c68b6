package com.talnemex.mvp.usecase

import rx.c_2

/**
 * A UseCase whose execute returns c_2 parameterised with Result.
 */
interface ObservableUseCase<Result, Params> : UseCase<c_2<Result>, Params>
