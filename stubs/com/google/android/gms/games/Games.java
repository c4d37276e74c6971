// Stand-in for Play Games' Games entry point: hands out the games and saved-games clients for a signed-in account.
package com.google.android.gms.games;

import android.app.Activity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

public final class Games {
    public static final Scope SCOPE_GAMES_SNAPSHOTS = new Scope("https://www.googleapis.com/auth/drive.appdata");

    private Games() {}

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account) {
        // Ignores the account: all players share one local store, unlike the SDK's per-player
        // cloud saves.
        return new SnapshotsClient(activity);
    }
}
