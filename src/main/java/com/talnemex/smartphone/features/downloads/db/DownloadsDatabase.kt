/*
 * Opens the downloaded-content SQLite file through Anko's managed helper. A fresh install builds
 * the Downloads table from the schema's column types, while an older database gets columns added
 * one version step at a time.
 */
package com.talnemex.smartphone.features.downloads.db

import android.database.sqlite.SQLiteDatabase
import com.talnemex.app.TvApplication
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.createTable

object DownloadsDatabase :
    ManagedSQLiteOpenHelper(TvApplication.getInstance(), "downloaded_content.db", version = 4) {

    override fun onCreate(db: SQLiteDatabase) {
        db.createTable(
            "Downloads",
            true,
            *DownloadsSchema.getColumnTypes().toTypedArray()
        )
    }

    override fun onUpgrade(
        db: SQLiteDatabase?,
        oldVersion: Int,
        newVersion: Int
    ) {
        db ?: return
        // Each step checks its own version range, so upgrading from 1 to 3 runs both ALTERs in
        // order, while upgrading from 2 adds only slug.
        if (oldVersion < 2 && newVersion >= 2) {
            db.execSQL("ALTER TABLE Downloads ADD COLUMN userId TEXT")
        }
        if (oldVersion < 3 && newVersion >= 3) {
            db.execSQL("ALTER TABLE Downloads ADD COLUMN slug TEXT")
        }
    }
}
