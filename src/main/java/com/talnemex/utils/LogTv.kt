package com.talnemex.utils

/** The TV build's name for [DebugLog]. */
typealias LogTv = DebugLog
