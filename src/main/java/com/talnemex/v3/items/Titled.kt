/*
 * Declares a contract for types that expose a required title and an optional subtitle.
 */
package com.talnemex.v3.items

interface Titled {
    val title: String
    val subtitle: String?
}
