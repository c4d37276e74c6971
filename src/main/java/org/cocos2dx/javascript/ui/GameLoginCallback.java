/*
 * Separate callbacks for login and charge results, each with an integer completion code and a JSON
 * response.
 */
package org.cocos2dx.javascript.ui;

import org.json.JSONObject;

public interface GameLoginCallback {
    void onLoginFinished(int completion, JSONObject response);

    void onChargeFinished(int completion, JSONObject response);
}
