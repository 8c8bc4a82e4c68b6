package com.norvolin.tv.push.v2.interfaces

import rx.Single

/** Supplies the device's push token. */
interface TokenProvider {
    fun getToken(): Single<String>
}
