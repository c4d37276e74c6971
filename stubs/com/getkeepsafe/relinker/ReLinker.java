// Stand-in for ReLinker: there is no native code here, so loading a library only records its name.
package com.getkeepsafe.relinker;

import android.content.Context;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ReLinker {
    public static final Set<String> loaded = ConcurrentHashMap.newKeySet();

    private ReLinker() {}

    public static void loadLibrary(Context context, String library) {
        // Never fails, where ReLinker throws when the library cannot be found.
        loaded.add(library);
    }
}
