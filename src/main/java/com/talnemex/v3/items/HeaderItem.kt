package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable

/**
 * Wrapper for string value, identified by the text itself.
 * @param text The text to put into the header
 */
class HeaderItem(val text: String?) : Identifiable {
    /**
     * A null text gives the id "". Equality still tells null apart from "".
     */
    private val normalizedId = text.orEmpty()

    override val id: String
        get() = normalizedId

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HeaderItem) return false

        if (text != other.text) return false

        return true
    }

    override fun hashCode(): Int {
        return text?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "HeaderItem(text=$text)"
    }
}
