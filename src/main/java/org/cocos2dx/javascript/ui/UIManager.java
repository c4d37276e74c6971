/*
 * Static helpers that look up resource ids by name and type in the app's own package through
 * Resources.getIdentifier, and turn density-independent pixels into whole pixels; every lookup
 * goes through the one private find, so a name with no resource comes back as 0.
 */
package org.cocos2dx.javascript.ui;

import android.content.Context;

/** Finds the app's resources by name (layouts, view ids, drawables, colours); 0 where none has the name. */
public final class UIManager {
    private UIManager() {}

    private static int find(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return find(context, name, "layout");
    }

    public static int getID(Context context, String name) {
        return find(context, name, "id");
    }

    public static int getDrawable(Context context, String name) {
        return find(context, name, "drawable");
    }

    public static int getColor(Context context, String name) {
        return find(context, name, "color");
    }

    /**
     * Rounds dp times the screen density, so 10 dp at density 2.75 gives 27.5, which rounds to 28.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
