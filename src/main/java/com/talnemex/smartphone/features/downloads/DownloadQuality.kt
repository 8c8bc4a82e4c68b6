/*
 * Maps a video width to a quality bucket, each with full and short title resources. fromWidth
 * relies on the buckets being declared in rising maxWidth order. Because HD_4K's bound is
 * Int.MAX_VALUE, first always finds a match and never throws.
 */
package com.talnemex.smartphone.features.downloads

import com.talnemex.smartphone.R

enum class DownloadQuality(val maxWidth: Int, val titleRes: Int, val shortTitleRes: Int) {
    LOW(854, R.string.download_item_video_size_low, R.string.download_item_video_size_low_short),
    SD(1024, R.string.download_item_video_size_sd, R.string.download_item_video_size_sd_short),
    HD(1280, R.string.download_item_video_size_hd, R.string.download_item_video_size_hd_short),
    FULL_HD(1920, R.string.download_item_video_size_full_hd, R.string.download_item_video_size_full_hd_short),
    ULTRA_HD(3840, R.string.download_item_video_size_ultra_hd, R.string.download_item_video_size_ultra_hd_short),
    HD_4K(Int.MAX_VALUE, R.string.download_item_video_size_4k, R.string.download_item_video_size_4k_short);

    /**
     * For example, a width of 1000 exceeds LOW's 854 and lands in SD (1024). A width of 3841 or
     * more falls through to HD_4K.
     */
    companion object {
        // First (smallest) quality whose max width fits the given video width
        fun fromWidth(width: Int) = values().first { width <= it.maxWidth }
    }
}
