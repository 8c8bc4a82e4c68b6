/*
 * Binds one item that can be marked for deletion. The wrapped item goes first to an inner holder
 * that draws the normal content. The delete-mark icon then reflects markedToDelete. The overlay is
 * tinted whenever markedToDelete is non-null, that is in marking mode, whether or not this item is
 * selected.
 */
package com.talnemex.smartphone.screens.continuewatching

import android.view.View
import android.widget.ImageView
import com.talnemex.difflist.Identifiable
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.screens.downloads.main.DownloadItemOverlays
import com.talnemex.smartphone.screens.downloads.main.WithDeleteMark
import com.talnemex.v3.viewholders.ItemConsumer

class DeletableItemViewHolder<T: Identifiable>(itemView: View, private val holderInternal: ItemConsumer<T>, onItemClick: (WithDeleteMark<T>) -> Unit) :
    ItemViewHolder<WithDeleteMark<T>>(itemView, onItemClick) {

    private val deleteMark: ImageView = itemView.findViewById(ResourceIds.deleteMark)
    private val overlay: View = itemView.findViewById(ResourceIds.overlay)

    override fun bindItem(item: WithDeleteMark<T>) {
        holderInternal.accept(item.item)
        DownloadItemOverlays.bindDeleteMark(item.markedToDelete, deleteMark)
        DownloadItemOverlays.tintOverlay(item.markedToDelete != null, overlay)
    }
}
