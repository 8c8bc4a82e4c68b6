/*
 * Holds login credentials and derives an email address from the name on first use.
 */
package com.talnemex.iotmppdata.data

data class IotUserItem(val name: String, val password: String) {
    val email by lazy {
        if (name.contains('@')) name
        else "${name.replace(Regex("""[^0-9]"""), "")}@users.example"
    }
}
