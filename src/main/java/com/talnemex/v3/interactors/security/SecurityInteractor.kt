/*
 * Switches parental control, but first asks whether a PIN is required; if it is, nothing is
 * changed and the caller gets a flag instead.
 */
package com.talnemex.v3.interactors.security

import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.v3.entities.PinCodeManager
import com.talnemex.v3.entities.SecurityManager
import com.talnemex.v3.items.FlaggedValue
import com.talnemex.v3.items.ValueWithFlag
import rx.Single

class SecurityInteractor : SingleUseCase<FlaggedValue<Boolean>, ValueWithFlag<Boolean>> {

    override fun execute(params: ValueWithFlag<Boolean>): Single<FlaggedValue<Boolean>> =
            PinCodeManager.isPinRequired().flatMap { pinRequired ->
                when {
                    // flag true tells the caller a PIN is needed; parental control has not been
                    // changed.
                    pinRequired -> Single.just(FlaggedValue(flag = true))
                    else -> changeParentalControl(params.value)
                }
            }

    /**
     * Once the change completes, emits flag false with value true, whichever state was asked for.
     */
    private fun changeParentalControl(parentalControlEnabled: Boolean) =
            SecurityManager.changeParentalControl(parentalControlEnabled)
                    .toSingle { FlaggedValue(flag = false, value = true) }
}
