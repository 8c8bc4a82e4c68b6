/*
 * Wraps a single text string used as a header item.
 */
package com.talnemex.v3.items

data class ContinueWatchingHeader(val text: String)
