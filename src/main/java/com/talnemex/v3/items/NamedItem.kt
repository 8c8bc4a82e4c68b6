package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable
import java.io.Serializable

/**
 * An id with a name, e.g. a product whose contents are listed.
 */
data class NamedItem(
    override val id: String,
    val name: String
) : Identifiable, Serializable
