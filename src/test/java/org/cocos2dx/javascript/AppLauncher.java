/*
 * Launches AppActivity under Robolectric with Android log output sent to standard output. It sets
 * the activity up through resume and drains the main looper so that posted start-up work logs too.
 * It then prints whether the activity ended up resumed.
 */
package org.cocos2dx.javascript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as Android does and prints its start-up; run by name (see README), not in the default test run. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("AppActivity: " + (activity.isResumed() ? "RESUMED" : "not resumed"));
    }
}
