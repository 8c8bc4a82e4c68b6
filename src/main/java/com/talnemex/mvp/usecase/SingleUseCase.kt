package com.talnemex.mvp.usecase

import rx.Single

/**
 * A UseCase whose execute returns Single parameterised with Result.
 */
interface SingleUseCase<Result, Params> : UseCase<Single<Result>, Params>
