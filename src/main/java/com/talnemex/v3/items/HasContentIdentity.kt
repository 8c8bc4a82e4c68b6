/*
 * Lets an identifiable item also expose a typed content identity.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable

interface HasContentIdentity : Identifiable {
    val contentIdentity: ContentIdentity
}
