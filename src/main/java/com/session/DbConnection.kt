/*
 * Runs SQL on the helper's writable database, which is fetched again on every use. Queries return
 * each row as a map from column name to a Long, Double, String or ByteArray. Writes compile the
 * statement and bind the values by position.
 */
package com.session

import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteOpenHelper

/** DbScope over one SQLite database of Database; values always go in as bind arguments. */
class DbConnection(private val helper: SQLiteOpenHelper, val database: String) : DbScope {
    private val db get() = helper.writableDatabase

    override fun execute(sql: String, vararg params: Any?) = db.execSQL(sql, params)

    /**
     * rawQuery accepts only strings, so each argument is passed as its toString, and a null
     * argument stays null.
     */
    override fun query(sql: String, vararg params: Any?): List<Map<String, Any>> =
        db.rawQuery(sql, params.map { it?.toString() }.toTypedArray()).use { c ->
            buildList { while (c.moveToNext()) add(row(c)) }
        }

    override fun queryFirst(sql: String, vararg params: Any?): Map<String, Any>? = query(sql, *params).firstOrNull()

    /**
     * The first argument is compiled as the whole statement, and the call returns the new row's
     * id.
     */
    override fun insert(table: String, vararg values: Any?): Long = bind(table, values).executeInsert()

    override fun executeUpdate(sql: String, vararg params: Any?): Long = bind(sql, params).executeUpdateDelete().toLong()

    override fun beginTransaction() = db.beginTransaction()

    override fun endTransaction() = db.endTransaction()

    /**
     * Marks the open transaction as successful; endTransaction then commits it, or rolls it back
     * when this was not called.
     */
    override fun commit() = db.setTransactionSuccessful()

    private fun bind(sql: String, params: Array<out Any?>) = db.compileStatement(sql).apply {
        // Bind positions start at 1, so params[0] fills the first placeholder.
        params.forEachIndexed { i, v -> DatabaseUtils.bindObjectToProgram(this, i + 1, v) }
    }

    private fun row(c: Cursor): Map<String, Any> = buildMap {
        for (i in 0 until c.columnCount) {
            // NULL columns match no branch, so their names are absent from the row's map.
            when (c.getType(i)) {
                Cursor.FIELD_TYPE_INTEGER -> put(c.getColumnName(i), c.getLong(i))
                Cursor.FIELD_TYPE_FLOAT -> put(c.getColumnName(i), c.getDouble(i))
                Cursor.FIELD_TYPE_STRING -> put(c.getColumnName(i), c.getString(i))
                Cursor.FIELD_TYPE_BLOB -> put(c.getColumnName(i), c.getBlob(i))
            }
        }
    }
}
