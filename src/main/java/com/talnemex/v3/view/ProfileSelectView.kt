/*
 * Declares an adapter source that also receives the item the user selects.
 */
package com.talnemex.v3.view

import com.talnemex.adapters.AdapterSource

interface ProfileSelectView: AdapterSource {
    fun onItemSelected(item: Any?)
}
