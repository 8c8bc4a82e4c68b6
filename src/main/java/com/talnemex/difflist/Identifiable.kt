/*
 * Supplies the string id that DiffCallback uses to match entries across lists.
 */
package com.talnemex.difflist

interface Identifiable {
    val id: String
}
