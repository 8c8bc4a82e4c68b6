/*
 * Phone auth view that exposes only its navigation router.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.navigation.Router

interface PhoneAuthViewContract {
    val navigator: Router
}
