package com.talnemex.mvp.usecase

/**
 * A UseCase whose execute returns rx.Completable for the given params.
 */
interface CompletableUseCase<Params> : UseCase<rx.Completable, Params>
