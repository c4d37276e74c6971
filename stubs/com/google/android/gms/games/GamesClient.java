// Stand-in for Play Games' GamesClient: popups are never shown, so the view is only accepted.
package com.google.android.gms.games;

import android.view.View;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {
    GamesClient() {}

    public Task<Void> setViewForPopups(View view) {
        // Ignores the view; the SDK shows its popups in it.
        return Tasks.forResult(null);
    }
}
