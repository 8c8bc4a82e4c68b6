/*
 * Exposes the item carried by a delete-mark wrapper as a plain function value.
 */
package com.talnemex.utils

import com.talnemex.smartphone.screens.downloads.main.WithDeleteMark

object DeleteMarkItemGetter : (WithDeleteMark<*>) -> Any? {
    override fun invoke(it: WithDeleteMark<*>) = it.item
}
