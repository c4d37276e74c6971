package com.session

import android.content.Context
import android.content.SharedPreferences
import com.getkeepsafe.relinker.ReLinker
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVHandler
import com.tencent.mmkv.MMKVLogLevel
import com.tencent.mmkv.MMKVRecoverStrategic

internal class KeyValueStore(name: String) {
    private val mPrefix: String = StringCodec.decode(byteArrayOf(), byteArrayOf()) + name
    private val mStore by lazy {
        val store = MMKV.defaultMMKV(2, null)
        store.enableAutoKeyExpire(MMKV.ExpireNever)
        store
    }
    private val mPrefs by lazy {
        AppContext.activity.getSharedPreferences(mPrefix, Context.MODE_PRIVATE)
    }
    private val mScheduler = Dispatcher.getScheduler()

    private val prefs: SharedPreferences
        get() = mPrefs

    private val store: MMKV
        get() {
            return mStore
        }

    // After MMKV discarded a damaged file, restores the data from the SharedPreferences copy
    private fun migrateFromPrefs() {
        if (sMigrating) {
            synchronized(KeyValueStore::class) {
                if (sMigrating) {
                    try {
                        store.importFromSharedPreferences(prefs)
                        sMigrating = false
                    } catch (throwable: Throwable) {
                        AppLog.instance.reportError(throwable)
                    }
                }
            }
        }
    }

    fun putString(key: String, value: String, commit: Boolean = false) {
        migrateFromPrefs()
        val k = "$mPrefix#$key"
        store.encode(k, value)
        if (commit) {
            mScheduler.post { prefs.edit().putString(k, value).commit() }
        }
    }

    fun putBoolean(key: String, value: Boolean, commit: Boolean = false) {
        migrateFromPrefs()
        val k = "$mPrefix#$key"
        store.encode(k, value)
        if (commit) {
            mScheduler.post { prefs.edit().putBoolean(k, value).commit() }
        }
    }

    fun putInt(key: String, value: Int, commit: Boolean = false) {
        migrateFromPrefs()
        val k = "$mPrefix#$key"
        store.encode(k, value)
        if (commit) {
            mScheduler.post { prefs.edit().putInt(k, value).commit() }
        }
    }

    fun putLong(key: String, value: Long, commit: Boolean = false) {
        migrateFromPrefs()
        val k = "$mPrefix#$key"
        store.encode(k, value)
        if (commit) {
            mScheduler.post { prefs.edit().putLong(k, value).commit() }
        }
    }

    fun getString(key: String): String? {
        migrateFromPrefs()
        return store.decodeString("$mPrefix#$key")
    }

    fun getBool(key: String): Boolean {
        migrateFromPrefs()
        return store.decodeBool("$mPrefix#$key")
    }

    fun getLong(key: String): Long {
        migrateFromPrefs()
        return store.decodeLong("$mPrefix#$key")
    }

    fun getInt(key: String): Int {
        migrateFromPrefs()
        return store.decodeInt("$mPrefix#$key")
    }

    fun contains(key: String): Boolean {
        migrateFromPrefs()
        return store.containsKey("$mPrefix#$key")
    }

    fun remove(key: String) {
        migrateFromPrefs()
        store.removeValueForKey("$mPrefix#$key")
        mScheduler.post { prefs.edit().remove("$mPrefix#$key").commit() }
    }

    fun removeAll(vararg keys: String) {
        migrateFromPrefs()
        store.removeValuesForKeys(Array(keys.size) { "$mPrefix#${keys[it]}" })
        mScheduler.post { prefs.edit().apply { keys.forEach { remove("$mPrefix#$it") } }.commit() }
    }

    companion object {
        @Volatile
        lateinit var instance: KeyValueStore
        @Volatile
        private var sMigrating: Boolean = false

        @JvmName("requireInstance")
        fun getInstance(): KeyValueStore {
            return instance
        }

        fun loadLibrary(name: String) {
            ReLinker.loadLibrary(AppContext.activity, name)
        }

        fun init() {
            MMKV.initialize(AppContext.activity, Companion::loadLibrary, if (CodecUtils.isDebuggable) MMKVLogLevel.LevelDebug else MMKVLogLevel.LevelWarning)
            MMKV.registerHandler(object : MMKVHandler {
                override fun wantLogRedirecting(): Boolean {
                    return false
                }

                override fun mmkvLog(level: MMKVLogLevel, file: String, line: Int, function: String, message: String) {}

                override fun onMMKVCRCCheckFail(mmapID: String): MMKVRecoverStrategic {
                    AppLog.instance.reportError(Exception(StringCodec.decode(byteArrayOf(), byteArrayOf()) + mmapID))
                    sMigrating = true
                    return MMKVRecoverStrategic.OnErrorDiscard
                }

                override fun onMMKVFileLengthError(mmapID: String): MMKVRecoverStrategic {
                    AppLog.instance.reportError(Exception(StringCodec.decode(byteArrayOf(), byteArrayOf()) + mmapID))
                    sMigrating = true
                    return MMKVRecoverStrategic.OnErrorDiscard
                }

            })
            instance = KeyValueStore(StringCodec.decode(byteArrayOf(), byteArrayOf()))
        }
    }
}
