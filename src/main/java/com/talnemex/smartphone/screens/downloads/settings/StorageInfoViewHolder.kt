/*
 * Binds a StorageInfo to a storage summary row showing the storage name, used and total sizes in
 * gigabytes, a two-layer progress bar and the space taken by downloads. The description text is
 * set once in the constructor. Everything else is rewritten on each bindItem call, so a recycled
 * holder shows only the latest item.
 */
package com.talnemex.smartphone.screens.downloads.settings

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.offline.DownloadSize
import com.talnemex.offline.utils.StorageInfo
import com.talnemex.smartphone.R
import com.talnemex.smartphone.StringIds

class StorageInfoViewHolder(itemView: View) : ItemViewHolder<StorageInfo>(itemView) {
    private val descriptionView = itemView.findViewById<TextView>(R.id.description)
    private val storageNameView = itemView.findViewById<TextView>(R.id.storage_name)
    private val usedSizeView = itemView.findViewById<TextView>(R.id.available_size)
    private val freeSizeView = itemView.findViewById<TextView>(R.id.total_size)
    private val storageProgressBar = itemView.findViewById<ProgressBar>(R.id.storage_space_progress)
    /**
     * Looks up the same R.id.description view as descriptionView, so the visibility toggle in
     * bindItem shows or hides the description text.
     */
    private val yourDownloadsHeader = itemView.findViewById<TextView>(R.id.description)
    private val yourDownloadsLabel = itemView.findViewById<TextView>(R.id.your_downloads)

    init {
        descriptionView.text = resources.getString(StringIds.descriptionFormat, resources.getString(StringIds.appName))
    }

    override fun bindItem(item: StorageInfo) {
        val totalSize = DownloadSize.ofBytes(item.totalBytes)
        val usedSize = DownloadSize.ofBytes(item.totalBytes - item.freeBytes)
        val yourDownloadsAmount = DownloadSize.ofBytes(item.downloadsBytes)
        val yourDownloadsMb = yourDownloadsAmount.megabytes
        usedSizeView.text = resources.getString(StringIds.storageUsedFormat, usedSize.gigabytes)
        freeSizeView.text = resources.getString(StringIds.storageTotalFormat, totalSize.gigabytes)
        // A zero total would divide by zero below, so both bars are cleared instead.
        if (item.totalBytes == 0L) {
            storageProgressBar.progress = 0
            storageProgressBar.secondaryProgress = 0
        } else {
            // Primary progress is the downloads' share and secondary progress is the used share,
            // both as whole percents truncated by Long division; for example, 64 GB total, 16 GB
            // free and 8 GB of downloads give 12 and 75.
            storageProgressBar.progress = (100 * item.downloadsBytes / item.totalBytes).toInt()
            storageProgressBar.secondaryProgress = (100 * (item.totalBytes - item.freeBytes) / item.totalBytes).toInt()
        }
        storageNameView.text = item.storage.name
        // Label and description are hidden when the downloads' megabytes value is not above zero,
        // but the label text is still set.
        yourDownloadsLabel.setVisible(yourDownloadsMb > 0)
        yourDownloadsHeader.setVisible(yourDownloadsMb > 0)
        yourDownloadsLabel.text = resources.getString(StringIds.yourDownloadsFormat, yourDownloadsMb)
    }
}
