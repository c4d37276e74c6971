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
        Class.forName(q5.a(byteArrayOf(), byteArrayOf()))
            .getDeclaredMethod(q5.a.a(byteArrayOf(), byteArrayOf(9)), Runnable::class.java)
    }

    // The database behind Cocos2dx local storage, taken from its private static field
    private val mDatabase: SQLiteDatabase by lazy {
        Cocos2dxLocalStorage::class.java
            .getDeclaredField(q5.a(byteArrayOf(), byteArrayOf(9)))
            .apply { isAccessible = true }
            .get(null) as SQLiteDatabase
    }

    @JvmStatic
    fun glTransferLoad(confirm: ((Boolean) -> Unit) -> Unit, restartApp: (() -> Unit)? = null) {
        Cocos2dxJavascriptJavaBridge.evalString(q5.a.a(byteArrayOf(), byteArrayOf(9)))
        SdkFacade.requestWithFlag { code, _, data ->
            logger.logInfo { "${q5.a(byteArrayOf(), byteArrayOf())}$code" }
            if (code != 1) {
                runOnGLThread {
                    Cocos2dxJavascriptJavaBridge.evalString(q5.a(byteArrayOf(), byteArrayOf()))
                }
                return@requestWithFlag
            }

            confirm {
                logger.logInfo { "${q5.a(byteArrayOf(), byteArrayOf())}$it" }
                runOnGLThread {
                    if (!it) {
                        Cocos2dxJavascriptJavaBridge.evalString(q5.a(byteArrayOf(), byteArrayOf()))
                        return@runOnGLThread
                    }

                    if (restoreFromData(data)) {
                        logger.logInfo { q5.a(byteArrayOf(), byteArrayOf()) }

                        if (restartApp == null) {
                            Cocos2dxJavascriptJavaBridge.evalString(q5.a(byteArrayOf(), byteArrayOf()))
                        } else {
                            restartApp()
                        }
                    } else {
                        logger.logInfo { q5.a(byteArrayOf(), byteArrayOf()) }
                        AppUtils.showToast(ErrorCode.RESTORE_FAILED.resolve())
                        Cocos2dxJavascriptJavaBridge.evalString(q5.a(byteArrayOf(), byteArrayOf()))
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
            cur = mDatabase.rawQuery(q5.a.a(byteArrayOf(), byteArrayOf(9)), emptyList<String>().toTypedArray())
            while (cur.moveToNext()) {
                val key = cur.getString(0)
                val value: String? = if (cur.isNull(1)) null else cur.getString(1)
                logger.logInfo { "${q5.a(byteArrayOf(), byteArrayOf())}$key${q5.a.a(byteArrayOf(), byteArrayOf(9))}$value" }
                mainObject.put(key, value)
            }
        } catch (ex: Throwable) {
            AppLog.instance.reportError(Exception(q5.a.a(byteArrayOf(), byteArrayOf(9)), ex))
            return
        } finally {
            if (cur != null) {
                cur.close()
            }
        }

        if (silent) return

        val str = mainObject.toString()
        logger.logInfo { "${q5.a(byteArrayOf(), byteArrayOf())}${str.length}" }
        SdkFacade.requestByScope(str) { code, _, extra ->
            logger.logInfo { "${q5.a(byteArrayOf(), byteArrayOf())}$code" }
            finish(code)
        }
    }

    private fun restoreFromData(s: String) : Boolean {
        val data = LinkedHashMap<String, String?>()
        try {
            val jsonObject = JSONObject(s)
            val it = jsonObject.keys()

            while (it.hasNext()) {
                val key = it.next()
                data[key] = jsonObject.optString(key)
            }
            true
        } catch (e: Throwable) {
            AppLog.instance.reportError(Exception(q5.a(byteArrayOf(), byteArrayOf()), e))
            false
        }.let {
            if (!it) return false
        }

        return try {
            mDatabase.beginTransaction()

            logger.logInfo { q5.a(byteArrayOf(), byteArrayOf()) }
            mDatabase.execSQL(q5.a(byteArrayOf(), byteArrayOf()))

            logger.logInfo { q5.a(byteArrayOf(), byteArrayOf()) }

            for (entry in data) {
                logger.logInfo { "${q5.a(byteArrayOf(), byteArrayOf())}${entry.key}${q5.a.a(byteArrayOf(), byteArrayOf(9))}${entry.value}" }
                mDatabase.execSQL(q5.a.a(byteArrayOf(), byteArrayOf(9)), arrayOf(entry.key, entry.value))
            }

            mDatabase.setTransactionSuccessful()
            logger.logInfo { q5.a(byteArrayOf(), byteArrayOf()) }
            true
        } catch (ex: Throwable) {
            AppLog.instance.reportError(Exception(q5.a(byteArrayOf(), byteArrayOf()), ex))
            false
        } finally {
            mDatabase.endTransaction()
        }
    }

    private fun runOnGLThread(function: () -> Unit) {
        methodRunOnGLThread.invoke(AppContext.getActivity(), Runnable {
            function.invoke()
        })
    }
}
