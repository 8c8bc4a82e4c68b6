/*
 * Keeps one SQLite row of download data per item, keyed by item_id, and serves subclasses that add
 * their own item type. Each query or write moves to Dispatchers.IO and runs inside safeUse. A
 * database exception is therefore logged and reported, and the call yields null, an empty
 * collection or nothing instead of throwing. parseDownloadInfo decodes every row. InfoMapper
 * returns that DownloadInfo directly, and ItemMapper passes it with the raw columns to the
 * subclass's createItem to build TItem.
 */
package com.talnemex.offline

import android.database.sqlite.SQLiteDatabase
import com.talnemex.utils.ErrorReporter
import com.talnemex.utils.Log
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.MapRowParser
import org.jetbrains.anko.db.SelectQueryBuilder
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseOpt
import org.jetbrains.anko.db.rowParser
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.update

/**
 * tableColumns is only used by queries that build TItem, while DownloadInfo queries always read
 * DownloadsTableSchema.columnNames.
 */
abstract class DownloadsInfoStorageBase<TItem>(
        private val dbOpenHelper: ManagedSQLiteOpenHelper,
        private val tableName: String,
        private val tableColumns: List<String>
) {
    /**
     * Written into every inserted row and compared against stored rows in updateUserId.
     */
    protected abstract val userId: String?

    private val itemMapper = ItemMapper()
    /**
     * Both mappers are stateless and shared by all queries.
     */
    private val infoMapper = InfoMapper()

    private inner class ItemMapper : MapRowParser<TItem> {
        // Common fields are decoded first, so createItem gets a ready DownloadInfo plus the same
        // column map for any extra columns.
        override fun parseRow(columns: Map<String, Any?>): TItem = parseDownloadInfo(columns).let {
            createItem(columns, it)
        }
    }

    /**
     * The map holds whatever tableColumns selected, so it can read columns parseDownloadInfo
     * ignores.
     */
    protected abstract fun createItem(columns: Map<String, Any?>, info: DownloadInfo): TItem

    private inner class InfoMapper : MapRowParser<DownloadInfo> {
        override fun parseRow(columns: Map<String, Any?>): DownloadInfo = parseDownloadInfo(columns)
    }

    // The stored state code holds both the download state and, for negative values, the error kind.
    private fun parseDownloadInfo(map: Map<String, Any?>) = DownloadInfo(
            id = map["item_id"] as String,
            slug = map["slug"] as? String,
            userId = map["userId"] as? String,
            state = (map["state"] as Long).toInt().let { value ->
                when (value) {
                    // Example: a stored -5 yields state ERROR with NOT_ENOUGH_SPACE, a stored -2
                    // yields ERROR with a null errorType, and 5 yields ERROR with no error type.
                    0, 1 -> DownloadInfo.State.WAITING
                    2 -> DownloadInfo.State.IN_PROGRESS
                    3 -> DownloadInfo.State.PAUSED
                    4 -> DownloadInfo.State.COMPLETED
                    else -> DownloadInfo.State.ERROR
                }
            },
            errorType = (map["state"] as Long).toInt().let { value ->
                when (value) {
                    -7 -> DownloadErrorType.CONTENT_UNAVAILABLE
                    -5 -> DownloadErrorType.NOT_ENOUGH_SPACE
                    -3 -> DownloadErrorType.MEDIA_UNMOUNTED
                    -1 -> DownloadErrorType.UNKNOWN
                    else -> null
                }
            },
            path = map["path"] as? String,
            percentsDownloaded = (map["download_progress"] as? Long)?.toInt() ?: 0,
            size = (map["size"] as? Long)?.let { DownloadSize.ofMegabytes(it) },
            expiresAt = (map["expiresAt"] as? Long)?.let(::Date),
            streamExpiresAt = (map["streamExpiresAt"] as? Long)?.let(::Date),
            watchedMs = (map["watched_ms"] as? Long)?.toInt() ?: 0,
            videoWidth = (map["video_width"] as? Long)?.toInt() ?: 0
    )

    // Runs the body on the database; on failure logs and reports the error and returns the default.
    @Suppress("UNCHECKED_CAST")
    private fun <T> ManagedSQLiteOpenHelper.safeUse(default: T = Unit as T, body: SQLiteDatabase.() -> T): T = try {
        // Anko's use opens the managed database and runs the body on it.
        use(body)
    } catch (e: Exception) {
        Log.errorFor(this, e)
        ErrorReporter.reportError(this, e)
        // For insert, update and delete the default is Unit through the unchecked cast, and
        // callers discard the result.
        default
    }

    /**
     * Only non-null arguments are written, so a null leaves that column unchanged and no column
     * can be cleared to NULL here; dates are stored as epoch milliseconds.
     */
    suspend fun updateInfo(id: String,
                           state: Int? = null,
                           downloadedFilePath: String? = null,
                           fileSize: Int? = null,
                           downloadProgress: Int? = null,
                           expiresAt: Date? = null,
                           streamExpiresAt: Date? = null,
                           watchedMs: Int? = null,
                           videoWidth: Int? = null
    ) {
        update(id, listOf(
                "path" to downloadedFilePath,
                "expiresAt" to expiresAt?.time,
                "streamExpiresAt" to streamExpiresAt?.time,
                "size" to fileSize,
                "state" to state,
                "download_progress" to downloadProgress,
                "watched_ms" to watchedMs,
                "video_width" to videoWidth
        ).filter { it.second != null })
    }

    /**
     * Null means either no matching row or a database failure, which callers cannot tell apart.
     */
    suspend fun selectInfoById(id: String): DownloadInfo? = withContext(Dispatchers.IO) {
        dbOpenHelper.safeUse(default = null) {
            select(tableName, *DownloadsTableSchema.columnNames.toTypedArray())
                    .whereSimple("item_id = ?", id)
                    .limit(1)
                    .exec {
                        parseOpt(infoMapper)
                    }
        }
    }

    /**
     * tableColumns must include item_id and state, since parseDownloadInfo casts them as non-null;
     * otherwise the cast throws, safeUse catches it and this returns null.
     */
    suspend fun selectById(id: String): TItem? = withContext(Dispatchers.IO) {
        dbOpenHelper.safeUse(default = null) {
            select(tableName, *tableColumns.toTypedArray())
                    .whereSimple("item_id = ?", id)
                    .limit(1)
                    .exec {
                        parseOpt(itemMapper)
                    }
        }
    }

    /**
     * The lowest id among matching rows is chosen, so the queue is served in insertion order;
     * state 0, although parsed as WAITING, is never picked.
     */
    suspend fun getNextFromQueue(includeUnknownErrors: Boolean): DownloadInfo? {
        val validDownloadStates = if (includeUnknownErrors) queueStatesWithUnknownErrors else queueStates

        return withContext(Dispatchers.IO) {
            dbOpenHelper.safeUse(default = null) {
                // The states are constant integers inlined into the SQL, e.g. "state IN (2, 1,
                // -1)" when unknown errors are included.
                select(tableName, *DownloadsTableSchema.columnNames.toTypedArray())
                        .limit(1)
                        .whereSimple("state IN (${validDownloadStates.joinToString(", ")})")
                        .orderBy("id")
                        .exec {
                            parseOpt(infoMapper)
                        }
            }
        }
    }

    /**
     * Sizes are stored in megabytes, so each path's sum is scaled by 1,000,000; rows of 150 and
     * 250 on one path give 400,000,000 bytes, and rows with a null size are skipped.
     */
    suspend fun getOccupiedBytesByPath(): Map<String, Long> = withContext(Dispatchers.IO) {
        dbOpenHelper.safeUse(default = emptyMap()) {
            select(tableName, "path", "SUM(size)")
                    .whereSimple("size IS NOT NULL")
                    .groupBy("path")
                    .exec {
                        parseList(rowParser { path: String, megabytesCount: Long ->
                            path to megabytesCount * 1000000
                        })
                    }
                    .toMap()
        }
    }

    /**
     * The subclass adds its own clauses to a query over tableColumns; failure gives an empty list.
     */
    protected suspend fun select(applyToSelection: SelectQueryBuilder.() -> Unit) = withContext(Dispatchers.IO) {
        dbOpenHelper.safeUse(default = emptyList<TItem>()) {
            val selection = select(tableName, *tableColumns.toTypedArray())
                    .apply(applyToSelection)
            selection.exec {
                parseList(itemMapper)
            }
        }
    }

    /**
     * New rows always start in state 1 (waiting) and carry the current userId, with the caller's
     * extra columns after the fixed ones.
     */
    protected suspend fun insert(id: String, slug: String, columns: List<Pair<String, Any?>>) {
        withContext(Dispatchers.IO) {
            dbOpenHelper.safeUse {
                insert(tableName,
                        "item_id" to id,
                        "slug" to slug,
                        "userId" to userId,
                        "state" to 1,
                        *columns.toTypedArray()
                )
            }
        }
    }

    /**
     * Rows are matched by item_id; if none matches, nothing changes.
     */
    protected suspend fun update(id: String, fields: List<Pair<String, Any?>>) {
        withContext(Dispatchers.IO) {
            dbOpenHelper.safeUse {
                update(tableName, *fields.toTypedArray())
                        .whereSimple("item_id = ?", id)
                        .exec()
            }
        }
    }

    /**
     * Removes every row with this item_id, or none if it is absent.
     */
    suspend fun delete(id: String) {
        withContext(Dispatchers.IO) {
            dbOpenHelper.safeUse {
                delete(tableName, "item_id = ?", arrayOf(id))
            }
        }
    }

    /**
     * Every stored row whose userId differs from the current one is reassigned to it. The result
     * is true whenever any mismatch was found, even if the update then fails inside safeUse.
     */
    suspend fun updateUserId(list: List<DownloadInfo>): Boolean {
        // A set, so duplicate ids in the list appear once in the IN clause.
        val itemsWithDifferentUserId = hashSetOf<String>()
        list.forEach {
            if (it.userId != userId) {
                itemsWithDifferentUserId.add(it.id)
            }
        }
        if (itemsWithDifferentUserId.isEmpty()) {
            return false
        }
        // Ids are inlined as quoted SQL literals, so embedded quotes are doubled.
        val ids = itemsWithDifferentUserId.joinToString(",", transform = { "'${it.replace("'", "''")}'" })
        withContext(Dispatchers.IO) {
            dbOpenHelper.safeUse {
                update(tableName, "userId" to userId)
                        .whereSimple("item_id IN ($ids)")
                        .exec()
            }
        }
        return true
    }

    companion object {
        // State codes picked up from the queue: in progress and waiting, optionally unknown errors too.
        private val queueStates = listOf(2, 1)

        /**
         * -1 is the state code that parseDownloadInfo maps to DownloadErrorType.UNKNOWN.
         */
        private val queueStatesWithUnknownErrors = listOf(2, 1, -1)
    }
}
