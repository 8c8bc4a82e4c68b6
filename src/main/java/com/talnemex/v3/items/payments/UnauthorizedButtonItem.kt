package com.talnemex.v3.items.payments

import com.talnemex.difflist.Identifiable

/**
 * Identifiable list entry with a constant id, identical for every instance.
 */
class UnauthorizedButtonItem : Identifiable {
    override val id: String = "UnauthorizedButton"
}
