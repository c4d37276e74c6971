/*
 * Delivers an integer completion code with a JSON response.
 */
package org.cocos2dx.javascript.ui;

import org.json.JSONObject;

public interface GameDefCallback {
    void onFinished(int completion, JSONObject response);
}
