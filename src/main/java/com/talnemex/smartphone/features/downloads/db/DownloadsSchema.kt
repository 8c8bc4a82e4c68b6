/*
 * Defines the Downloads table columns by appending this app's content columns to the shared base
 * columns. The names feed the storage's queries, and the types feed table creation. The two extra
 * lists hold the same columns in a different order, so nothing should pair them by index.
 */
package com.talnemex.smartphone.features.downloads.db

import com.talnemex.offline.DownloadsTableSchema
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.SqlType
import org.jetbrains.anko.db.TEXT

private typealias ColumnNamesList = List<String>
private typealias ColumnTypesList = List<Pair<String, SqlType>>

object DownloadsSchema {
    private val columnNames: ColumnNamesList =
        DownloadsTableSchema.columnNames + listOf(
            "title",
            "subtitle",
            "seriesId",
            "seriesTitle",
            "seasonNumber",
            "episodeNumber",
            "imagesJson",
            "type",
            "allowed_drms",
            "drm",
            "protocol",
            "renew_failed",
        )

    // onCreate reads only this list, so a column added here reaches new installs only. Existing
    // databases need a matching ALTER step in DownloadsDatabase.onUpgrade.
    private val columnTypes: ColumnTypesList =
        DownloadsTableSchema.columnDefinitions + listOf(
            "title" to TEXT,
            "subtitle" to TEXT,
            "imagesJson" to TEXT,
            "seriesId" to TEXT,
            "seriesTitle" to TEXT,
            "seasonNumber" to INTEGER,
            "episodeNumber" to INTEGER,
            "type" to INTEGER,
            "allowed_drms" to TEXT,
            "drm" to TEXT,
            "protocol" to TEXT,
            "renew_failed" to INTEGER,
        )

    fun getColumnNames(): ColumnNamesList = columnNames

    fun getColumnTypes(): ColumnTypesList = columnTypes
}
