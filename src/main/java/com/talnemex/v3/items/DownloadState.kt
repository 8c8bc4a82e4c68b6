/*
 * Pairs an availability flag with optional download info, both defaulting to empty.
 */
package com.talnemex.v3.items

import com.talnemex.offline.DownloadInfo

data class DownloadState(
    val available: Boolean = false,
    val downloadInfo: DownloadInfo? = null,
)
