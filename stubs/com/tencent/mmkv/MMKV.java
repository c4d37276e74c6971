// Stand-in for MMKV: each store is a JSON file under <filesDir>/mmkv, read on open and rewritten on every change.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

public class MMKV {
    public static final int ExpireNever = 0;

    public interface LibLoader {
        void loadLibrary(String libName);
    }

    private static String rootDir;
    private static MMKVLogLevel logLevel = MMKVLogLevel.LevelWarning;
    private static volatile MMKVHandler handler;
    private static final Map<String, MMKV> instances = new HashMap<>();

    private final File file;
    private final Map<String, String> values = new LinkedHashMap<>();

    public static synchronized String initialize(Context context, LibLoader loader, MMKVLogLevel level) {
        if (loader != null) loader.loadLibrary("mmkv");
        File root = new File(context.getFilesDir(), "mmkv");
        root.mkdirs();
        if (!root.getAbsolutePath().equals(rootDir)) instances.clear();
        rootDir = root.getAbsolutePath();
        logLevel = level;
        return rootDir;
    }

    public static void registerHandler(MMKVHandler h) {
        handler = h;
    }

    // mode (single/multi process) and cryptKey are not used by this stand-in.
    public static synchronized MMKV defaultMMKV(int mode, String cryptKey) {
        if (rootDir == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
        return instances.computeIfAbsent("mmkv.default", id -> new MMKV(id, new File(rootDir, id + ".json")));
    }

    private MMKV(String mmapID, File file) {
        this.file = file;
        if (!file.exists()) return;
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                values.put(key, json.getString(key));
            }
            log(MMKVLogLevel.LevelDebug, "loaded " + values.size() + " keys from " + file);
        } catch (IOException | JSONException e) {
            log(MMKVLogLevel.LevelWarning, "damaged file " + file + ", discarded: " + e);
            values.clear();
            MMKVHandler h = handler;
            if (h != null) {
                // The strategy the handler returns is ignored and the data is always discarded,
                // unlike the real MMKV, which can recover a damaged file when the handler answers
                // OnErrorRecover.
                if (file.length() == 0) h.onMMKVFileLengthError(mmapID);
                else h.onMMKVCRCCheckFail(mmapID);
            }
        }
    }

    private static void log(MMKVLogLevel level, String message) {
        if (level.compareTo(logLevel) < 0) return;
        MMKVHandler h = handler;
        if (h != null && h.wantLogRedirecting()) h.mmkvLog(level, "MMKV.java", 0, "", message);
        else if (level == MMKVLogLevel.LevelDebug) Log.d("MMKV", message);
        else Log.w("MMKV", message);
    }

    private boolean save() {
        try {
            File tmp = new File(file.getPath() + ".tmp");
            Files.write(tmp.toPath(), new JSONObject(values).toString().getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            return true;
        } catch (IOException e) {
            log(MMKVLogLevel.LevelWarning, "failed to write " + file + ": " + e);
            return false;
        }
    }

    public boolean enableAutoKeyExpire(int expireDurationInSecond) {
        // Any nonzero duration throws here, unlike the real MMKV, which turns on key expiry with
        // that duration as the default.
        if (expireDurationInSecond != ExpireNever) throw new UnsupportedOperationException("key expiry is not supported");
        return true;
    }

    public synchronized int importFromSharedPreferences(SharedPreferences preferences) {
        int count = 0;
        for (Map.Entry<String, ?> e : preferences.getAll().entrySet()) {
            Object v = e.getValue();
            // String sets are skipped here, though the real MMKV imports them; every other value,
            // floats included, is kept only as its text.
            if (v == null || v instanceof Set) continue;
            values.put(e.getKey(), String.valueOf(v));
            count++;
        }
        save();
        return count;
    }

    private synchronized boolean put(String key, String value) {
        if (value == null) values.remove(key);
        else values.put(key, value);
        return save();
    }

    public boolean encode(String key, String value) {
        return put(key, value);
    }

    public boolean encode(String key, boolean value) {
        return put(key, String.valueOf(value));
    }

    public boolean encode(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public boolean encode(String key, long value) {
        return put(key, String.valueOf(value));
    }

    public synchronized String decodeString(String key) {
        return values.get(key);
    }

    public boolean decodeBool(String key) {
        return Boolean.parseBoolean(decodeString(key));
    }

    public int decodeInt(String key) {
        try {
            return Integer.parseInt(decodeString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long decodeLong(String key) {
        try {
            return Long.parseLong(decodeString(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public synchronized boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public void removeValueForKey(String key) {
        put(key, null);
    }

    public synchronized void removeValuesForKeys(String[] keys) {
        for (String key : keys) values.remove(key);
        save();
    }
}
