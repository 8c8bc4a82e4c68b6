/*
 * Maps a content-to-purchase item to its id as a CharSequence.
 */
package com.talnemex.api

import com.talnemex.v3.items.ContentToPurchase

object ContentToPurchaseId: (ContentToPurchase) -> CharSequence by { it.id }
