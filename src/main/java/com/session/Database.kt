/*
 * Wraps one SQLite database whose schema comes from the given statements, run once when the file
 * is first created. Every query method goes through run, which builds a fresh DbConnection over
 * the lazily created helper and turns any Throwable into null after logging and reporting it.
 * transaction also goes through run, so begin, commit and end share one connection. Calls made on
 * the main thread are reported but still executed.
 */
package com.session

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class Database(val name: String, val statements: List<String>) {

    /**
     * Created on first access, so calling close before any query first creates a helper and then
     * closes it.
     */
    private val helper by lazy { Helper() }

    fun close() {
        helper.close()
    }

    fun query(query: String, vararg params: Any): List<Map<String, Any>>? {
        return run { it.query(query, *params) }
    }

    fun queryMap(query: String, vararg params: Any): Map<String, Any>? {
        return run { it.queryFirst(query, *params) }
    }

    /**
     * Delegates to executeUpdate; gives -1 when run yields null, as after a failure.
     */
    fun queryLong(query: String, vararg params: Any): Long {
        return run { it.executeUpdate(query, *params) } ?: -1
    }

    /**
     * Delegates to insert; gives -1 when run yields null, as after a failure.
     */
    fun queryCount(query: String, vararg params: Any): Long {
        return run { it.insert(query, *params) } ?: -1
    }

    fun execute(statement: String, vararg params: Any?) {
        run { it.execute(statement, *params) }
    }

    // Failures are logged and reported, and give null instead of a result.
    fun <T> run(action: (DbConnection) -> T): T? {
        // Only reports main-thread use; the action still runs.
        if (DebugFlags.isMainThread()) {
            ErrorLogger.instance.reportError(Exception(Decoders.decode(byteArrayOf(), byteArrayOf())), true)
        }
        return try {
            action(DbConnection(helper = helper, database = name))
        } catch (e: Throwable) {
            logger.logError(throwable = e) { Decoders.decode(byteArrayOf(), byteArrayOf()) + name }
            ErrorLogger.instance.reportError(e)
            null
        }
    }

    // The block's writes are kept only if all of them succeed.
    fun transaction(block: (DbScope) -> Unit) {
        // An exception from the block skips commit, the finally still ends the transaction, and
        // run then swallows the error, so the caller cannot tell that the writes were discarded.
        run {
            it.beginTransaction()
            try {
                block(it)
                it.commit()
            } finally {
                it.endTransaction()
            }
        }
    }

    /**
     * The file name wraps name in fixed decoded text; the version is fixed at 1, so onUpgrade or
     * onDowngrade run only when an existing file has another version.
     */
    inner class Helper : SQLiteOpenHelper(AppContext.activity, Decoders.decode(
        byteArrayOf(),
        byteArrayOf()) + this@Database.name + Decoders.decode(byteArrayOf(), byteArrayOf()), null, 1) {

        override fun onCreate(db: SQLiteDatabase) {
            // Statements run in list order, so anything a statement depends on must come earlier
            // in the list.
            for (s in statements) {
                db.execSQL(s)
            }
        }

        // Version changes are not migrated, only reported.
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            ErrorLogger.instance.reportError(LogEntry(Decoders.decode(byteArrayOf(), byteArrayOf()), Decoders.decode(byteArrayOf(), byteArrayOf(9)) + this@Database.name + Decoders.decode(byteArrayOf(), byteArrayOf()) + oldVersion + Decoders.decode(byteArrayOf(), byteArrayOf()) + newVersion), true)
        }

        /**
         * Overriding this replaces SQLiteOpenHelper's default downgrade behaviour, which throws,
         * with a report only.
         */
        override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            ErrorLogger.instance.reportError(LogEntry(Decoders.decode(byteArrayOf(), byteArrayOf()), Decoders.decode(byteArrayOf(), byteArrayOf(9)) + this@Database.name + Decoders.decode(byteArrayOf(), byteArrayOf()) + oldVersion + Decoders.decode(byteArrayOf(), byteArrayOf()) + newVersion), true)
        }

        override fun onOpen(db: SQLiteDatabase?) {
            super.onOpen(db)
            // Enables write-ahead logging each time the database is opened.
            setWriteAheadLoggingEnabled(true)
        }
    }

    private companion object {

        /**
         * One logger shared by every Database instance.
         */
        val logger = Logger(Database::class)
    }
}
