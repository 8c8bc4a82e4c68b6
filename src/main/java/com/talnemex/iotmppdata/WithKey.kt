package com.talnemex.iotmppdata

/** An enum constant carrying its external string [key] (see [EnumSerializer]). */
interface WithKey {
    val key: String
}
