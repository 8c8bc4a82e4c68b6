/*
 * Serializable content reference; AnalyticsHelper drops repeated indexing events by its slug.
 */
package com.talnemex.libcommonutils.index

import java.io.Serializable

class ContentIndex(val slug: String, val path: String, val title: String?) : Serializable
