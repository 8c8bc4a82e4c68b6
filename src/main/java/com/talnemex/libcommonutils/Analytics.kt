package com.talnemex.libcommonutils

/**
 * The name some callers use for [AnalyticsHelper].
 */
typealias Analytics = AnalyticsHelper
