// Replaces org.jetbrains.anko:anko-sqlite (not served): insert/update/select and their query builders.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long =
    insert(tableName, null, values.toContentValues())

fun SQLiteDatabase.update(tableName: String, vararg values: Pair<String, Any?>): UpdateQueryBuilder =
    UpdateQueryBuilder(this, tableName, values)

fun SQLiteDatabase.select(tableName: String, vararg columns: String): SelectQueryBuilder =
    SelectQueryBuilder(this, tableName, columns)

/** Builds an UPDATE; the values and the where arguments go to SQLite as parameters. */
class UpdateQueryBuilder(
    private val db: SQLiteDatabase,
    private val tableName: String,
    private val values: Array<out Pair<String, Any?>>
) {
    private var selection: String? = null
    private var selectionArgs: Array<out String>? = null

    // A second whereSimple call here silently replaces the earlier selection and its arguments,
    // while Anko throws an AnkoException saying the query selection was already applied.
    fun whereSimple(select: String, vararg args: String): UpdateQueryBuilder {
        selection = select
        selectionArgs = args
        return this
    }

    fun exec(): Int = db.update(tableName, values.toContentValues(), selection, selectionArgs)
}

/** Builds a SELECT; the where arguments go to SQLite as parameters. */
class SelectQueryBuilder(
    private val db: SQLiteDatabase,
    private val tableName: String,
    private val columns: Array<out String>
) {
    private var selection: String? = null
    private var selectionArgs: Array<out String>? = null
    private val groupBy = ArrayList<String>()
    private val orderBy = ArrayList<String>()
    private var limit: String? = null

    /**
     * As in the update builder, calling whereSimple again overwrites the selection in this stub,
     * where Anko rejects a second selection with an AnkoException.
     */
    fun whereSimple(select: String, vararg args: String): SelectQueryBuilder {
        selection = select
        selectionArgs = args
        return this
    }

    fun groupBy(value: String): SelectQueryBuilder {
        groupBy.add(value)
        return this
    }

    fun orderBy(value: String, direction: SqlOrderDirection = SqlOrderDirection.ASC): SelectQueryBuilder {
        orderBy.add(if (direction == SqlOrderDirection.DESC) "$value DESC" else value)
        return this
    }

    fun limit(count: Int): SelectQueryBuilder {
        limit = count.toString()
        return this
    }

    fun <T> exec(f: Cursor.() -> T): T {
        val cursor = db.query(
            false, tableName, columns, selection, selectionArgs,
            groupBy.joinToString(", ").ifEmpty { null }, null,
            orderBy.joinToString(", ").ifEmpty { null }, limit
        )
        return cursor.use { it.f() }
    }
}

enum class SqlOrderDirection { ASC, DESC }

internal fun Array<out Pair<String, Any?>>.toContentValues(): ContentValues {
    val values = ContentValues()
    for ((key, value) in this) {
        when (value) {
            null -> values.putNull(key)
            is Boolean -> values.put(key, value)
            is Byte -> values.put(key, value)
            is ByteArray -> values.put(key, value)
            is Double -> values.put(key, value)
            is Float -> values.put(key, value)
            is Int -> values.put(key, value)
            is Long -> values.put(key, value)
            is Short -> values.put(key, value)
            is String -> values.put(key, value)
            else -> throw IllegalArgumentException("Non-supported value type: ${value.javaClass.name}")
        }
    }
    return values
}
