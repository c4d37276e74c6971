// Stand-in for Google Sign-In's GoogleSignInClient: silent sign-in finds the player signed in earlier on this device.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    static final int SIGN_IN_REQUIRED = 4;
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** Succeeds once a player has signed in and not signed out; otherwise sign-in is required. */
    public Task<GoogleSignInAccount> silentSignIn() {
        // The signed-in account lives only in memory, so silent sign-in fails after the process
        // restarts, unlike the SDK, which remembers the account.
        if (GoogleSignIn.signedIn == null) {
            return Tasks.forException(new ApiException(SIGN_IN_REQUIRED, "Sign in required"));
        }
        return Tasks.forResult(GoogleSignIn.newAccount(GoogleSignIn.signedIn.getId(), options.serverClientId));
    }

    /** The interactive sign-in screen's intent; carries what the options ask for. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra(EXTRA_SERVER_CLIENT_ID, options.serverClientId);
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedIn = null;
        return Tasks.forResult(null);
    }
}
