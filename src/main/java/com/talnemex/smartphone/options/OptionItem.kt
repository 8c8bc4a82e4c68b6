/*
 * Defines option rows for a diff list, where each id comes from the subclass's title.
 */
package com.talnemex.smartphone.options

import com.talnemex.difflist.Identifiable

sealed class OptionItem : Identifiable {
    // Built lazily so that the subclass properties are already set.
    override val id: String by lazy { createId() }

    abstract fun createId(): String

    data class WithIcon(val title: String, val subtitle: String? = null, val onClick: () -> Unit, val icon: Int? = null): OptionItem() {
        /**
         * The id is the title, so two options with the same title share one id.
         */
        override fun createId() = title
    }

    data class WithCheckedButton(val title: String, val onClick: () -> Unit, val isSelected: Boolean) : OptionItem() {
        override fun createId() = title
    }
}
