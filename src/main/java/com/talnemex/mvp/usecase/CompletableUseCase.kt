package com.talnemex.mvp.usecase

/**
 * A UseCase whose execute returns rx.a for the given params.
 */
interface CompletableUseCase<Params> : UseCase<rx.a, Params>
