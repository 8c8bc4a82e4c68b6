package com.talnemex.mvp.usecase

import rx.g_2

/**
 * A UseCase whose execute returns g_2 parameterised with Result.
 */
interface SingleUseCase<Result, Params> : UseCase<g_2<Result>, Params>
