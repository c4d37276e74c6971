/*
 * Backs up and restores the Cocos2dx local storage database through SdkFacade. glTransferSave
 * reads every key/value row into a JSONObject and, unless silent, sends its text with
 * requestByScope, passing the returned code to finish. glTransferLoad evaluates a script, waits
 * for the SDK callback, asks the caller to confirm, and then rewrites the database from the
 * received JSON on the GL thread. Both paths share the database handle and the GL-thread method,
 * each resolved by reflection on first use.
 */
package com.session

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.lang.reflect.Method
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import org.cocos2dx.lib.Cocos2dxLocalStorage
import org.json.JSONObject

object GlTransfer {
    private val logger: TaggedLogger = TaggedLogger(GlTransfer::class)

    // Looked up by reflection so the game's GL thread can be reached without a compile-time dependency
    private val methodRunOnGLThread: Method by lazy {
        // Resolved on the first runOnGLThread call; if the lookup throws, the lazy initializer is
        // tried again on the next access.
        Class.forName(Decoders.decode(byteArrayOf(), byteArrayOf()))
            .getDeclaredMethod(Decoders.decoder.decode(byteArrayOf(), byteArrayOf(9)), Runnable::class.java)
    }

    // The database behind Cocos2dx local storage, taken from its private static field
    private val mDatabase: SQLiteDatabase by lazy {
        // The field is static, so get(null) reads it with no instance; if it is still null, the
        // cast to a non-null SQLiteDatabase throws.
        Cocos2dxLocalStorage::class.java
            .getDeclaredField(Decoders.decode(byteArrayOf(), byteArrayOf(9)))
            .apply { isAccessible = true }
            .get(null) as SQLiteDatabase
    }

    /**
     * The caller's confirm gets a callback to call with the user's answer; restartApp, when given,
     * replaces the closing script call after a successful restore.
     */
    @JvmStatic
    fun glTransferLoad(confirm: ((Boolean) -> Unit) -> Unit, restartApp: (() -> Unit)? = null) {
        Cocos2dxJavascriptJavaBridge.evalString(Decoders.decoder.decode(byteArrayOf(), byteArrayOf(9)))
        SdkFacade.sendCallbackWithoutName { code, _, data ->
            logger.logInfo { "${Decoders.decode(byteArrayOf(), byteArrayOf())}$code" }
            // Any code other than 1 only runs a script on the GL thread and stops, so confirm is
            // never asked.
            if (code != 1) {
                runOnGLThread {
                    Cocos2dxJavascriptJavaBridge.evalString(Decoders.decode(byteArrayOf(), byteArrayOf()))
                }
                return@sendCallbackWithoutName
            }

            confirm {
                logger.logInfo { "${Decoders.decode(byteArrayOf(), byteArrayOf())}$it" }
                runOnGLThread {
                    if (!it) {
                        Cocos2dxJavascriptJavaBridge.evalString(Decoders.decode(byteArrayOf(), byteArrayOf()))
                        return@runOnGLThread
                    }

                    // data arrives as a JSON object text; a parse or database failure shows the
                    // RESTORE_FAILED message and runs a script.
                    if (restoreFromData(data)) {
                        logger.logInfo { Decoders.decode(byteArrayOf(), byteArrayOf()) }

                        if (restartApp == null) {
                            Cocos2dxJavascriptJavaBridge.evalString(Decoders.decode(byteArrayOf(), byteArrayOf()))
                        } else {
                            restartApp()
                        }
                    } else {
                        logger.logInfo { Decoders.decode(byteArrayOf(), byteArrayOf()) }
                        AppUtils.showToast(AppLog.instance.getMessage(ErrorCode.RESTORE_FAILED.ordinal))
                        Cocos2dxJavascriptJavaBridge.evalString(Decoders.decode(byteArrayOf(), byteArrayOf()))
                    }
                }
            }
        }
    }

    @JvmStatic
    fun glTransferSave(finish: (Int) -> Unit, silent: Boolean = false) {
        val mainObject = JSONObject()
        var cur: Cursor? = null
        try {
            // Column 0 is read as the key and column 1 as the value.
            cur = mDatabase.rawQuery(Decoders.decoder.decode(byteArrayOf(), byteArrayOf(9)), emptyList<String>().toTypedArray())
            while (cur.moveToNext()) {
                val key = cur.getString(0)
                // JSONObject.put with a null value removes the key, so null rows are left out of
                // the saved JSON.
                val value: String? = if (cur.isNull(1)) null else cur.getString(1)
                logger.logInfo { "${Decoders.decode(byteArrayOf(), byteArrayOf())}$key${Decoders.decoder.decode(byteArrayOf(), byteArrayOf(9))}$value" }
                mainObject.put(key, value)
            }
        } catch (ex: Throwable) {
            AppLog.instance.reportError(Exception(Decoders.decoder.decode(byteArrayOf(), byteArrayOf(9)), ex), true)
            // Any read failure gives finish(0); the finally block still closes the cursor.
            return finish(0)
        } finally {
            if (cur != null) {
                cur.close()
            }
        }

        // Silent mode reads the rows but sends nothing and reports 0, the same code as a failure.
        if (silent) return finish(0)

        val str = mainObject.toString()
        logger.logInfo { "${Decoders.decode(byteArrayOf(), byteArrayOf())}${str.length}" }
        SdkFacade.requestByScope(str) { code, _, extra ->
            logger.logInfo { "${Decoders.decode(byteArrayOf(), byteArrayOf())}$code" }
            finish(code)
        }
    }

    private fun restoreFromData(s: String) : Boolean {
        // LinkedHashMap keeps the keys in the order the JSON iterator returned them.
        val data = LinkedHashMap<String, String?>()
        try {
            val jsonObject = JSONObject(s)
            val it = jsonObject.keys()

            while (it.hasNext()) {
                val key = it.next()
                // optString turns each value into text, so a number 5 is stored as "5".
                data[key] = jsonObject.optString(key)
            }
            true
        } catch (e: Throwable) {
            AppLog.instance.reportError(Exception(Decoders.decode(byteArrayOf(), byteArrayOf()), e), true)
            false
        }.let {
            // A parse failure returns before the transaction, leaving the database untouched.
            if (!it) return false
        }

        return try {
            mDatabase.beginTransaction()

            logger.logInfo { Decoders.decode(byteArrayOf(), byteArrayOf()) }
            // This runs inside the same transaction as the inserts, so a failed insert undoes it
            // too.
            mDatabase.execSQL(Decoders.decode(byteArrayOf(), byteArrayOf()))

            logger.logInfo { Decoders.decode(byteArrayOf(), byteArrayOf()) }

            for (entry in data) {
                logger.logInfo { "${Decoders.decode(byteArrayOf(), byteArrayOf())}${entry.key}${Decoders.decoder.decode(byteArrayOf(), byteArrayOf(9))}${entry.value}" }
                mDatabase.execSQL(Decoders.decoder.decode(byteArrayOf(), byteArrayOf(9)), arrayOf(entry.key, entry.value))
            }

            // Without this mark, endTransaction rolls back every statement above.
            mDatabase.setTransactionSuccessful()
            logger.logInfo { Decoders.decode(byteArrayOf(), byteArrayOf()) }
            true
        } catch (ex: Throwable) {
            AppLog.instance.reportError(Exception(Decoders.decode(byteArrayOf(), byteArrayOf()), ex), true)
            false
        } finally {
            // Always ends the transaction, even when an insert threw, so the database is never
            // left inside an open transaction.
            mDatabase.endTransaction()
        }
    }

    private fun runOnGLThread(function: () -> Unit) {
        // The reflected method is invoked on AppContext.activity as its receiver.
        methodRunOnGLThread.invoke(AppContext.activity, Runnable {
            function.invoke()
        })
    }
}
