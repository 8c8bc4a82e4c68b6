// Replaces org.jetbrains.anko:anko-sqlite (not served): RowParser/MapRowParser, rowParser, parseList/parseOpt.
package org.jetbrains.anko.db

import android.database.Cursor

/** Turns one row, given as column values in order, into an item. */
interface RowParser<out T> {
    fun parseRow(columns: Array<Any?>): T
}

/** Turns one row, given as column name to value, into an item. */
interface MapRowParser<out T> {
    fun parseRow(columns: Map<String, Any?>): T
}

@Suppress("UNCHECKED_CAST")
inline fun <T1, T2, R> rowParser(crossinline parser: (T1, T2) -> R): RowParser<R> = object : RowParser<R> {
    override fun parseRow(columns: Array<Any?>): R {
        if (columns.size != 2) {
            throw IllegalArgumentException("Invalid row: 2 columns required, got ${columns.size}")
        }
        return parser(columns[0] as T1, columns[1] as T2)
    }
}

fun <T> Cursor.parseList(parser: RowParser<T>): List<T> = use {
    val list = ArrayList<T>(count)
    while (moveToNext()) {
        list.add(parser.parseRow(readColumnsArray(this)))
    }
    list
}

fun <T> Cursor.parseList(parser: MapRowParser<T>): List<T> = use {
    val list = ArrayList<T>(count)
    while (moveToNext()) {
        list.add(parser.parseRow(readColumnsMap(this)))
    }
    list
}

fun <T> Cursor.parseOpt(parser: MapRowParser<T>): T? = use {
    if (count > 1) {
        throw IllegalStateException("parseOpt accepts only cursors with getCount() == 1 or empty cursors")
    }
    if (!moveToFirst()) null else parser.parseRow(readColumnsMap(this))
}

private fun Cursor.getColumnValue(index: Int): Any? = when (getType(index)) {
    Cursor.FIELD_TYPE_NULL -> null
    Cursor.FIELD_TYPE_INTEGER -> getLong(index)
    Cursor.FIELD_TYPE_FLOAT -> getDouble(index)
    Cursor.FIELD_TYPE_STRING -> getString(index)
    Cursor.FIELD_TYPE_BLOB -> getBlob(index)
    else -> null
}

private fun readColumnsArray(cursor: Cursor): Array<Any?> =
    Array(cursor.columnCount) { cursor.getColumnValue(it) }

private fun readColumnsMap(cursor: Cursor): Map<String, Any?> {
    val map = HashMap<String, Any?>()
    for (i in 0 until cursor.columnCount) {
        map[cursor.getColumnName(i)] = cursor.getColumnValue(i)
    }
    return map
}
