// Stand-in for Cocos2d-x's Cocos2dxJavascriptJavaBridge: records and logs the scripts sent to the script engine.
package org.cocos2dx.lib;

import android.util.Log;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Cocos2dxJavascriptJavaBridge {
    public static final List<String> evaluated = Collections.synchronizedList(new ArrayList<>());

    private Cocos2dxJavascriptJavaBridge() {}

    public static void evalString(String script) {
        evaluated.add(script);
        Log.d("Cocos2dxJavascriptJavaBridge", "evalString: " + script);
    }
}
