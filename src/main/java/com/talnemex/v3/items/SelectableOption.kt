/*
 * Holds the current choice, all choices and a callback that receives a new choice.
 */
package com.talnemex.v3.items

data class SelectableOption<T>(
    val selected: T,
    val options: List<T>,
    val change: (T) -> Unit
)
