/*
 * Creates a new PIN and, when the constructor flag asks for it, turns parental control on once the
 * PIN exists.
 */
package com.talnemex.v3.interactors.security

import com.talnemex.mvp.usecase.CompletableUseCase
import com.talnemex.v3.entities.SecurityManager
import rx.Completable

/**
 * @property enableParentalControlWhenPinCreated true to set parental control when pin created, else false.
 */
class CreatePinInteractor(private val enableParentalControlWhenPinCreated: Boolean) : CompletableUseCase<String> {

    /**
     * concatWith starts the second step only after PIN creation completes, so a failed creation
     * also skips enabling parental control.
     */
    override fun execute(params: String): Completable =
            SecurityManager.createNewPin(params)
                    .concatWith(when {
                        enableParentalControlWhenPinCreated -> SecurityManager.changeParentalControl(true)
                        else -> Completable.complete()
                    })
}
