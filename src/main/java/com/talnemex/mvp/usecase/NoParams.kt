package com.talnemex.mvp.usecase

/**
 * The parameter of use cases that take none; the same type as [RxUseCases].
 */
typealias NoParams = RxUseCases
