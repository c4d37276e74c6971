// Stand-in for Google Sign-In's GoogleSignIn: makes clients and reads the result of the sign-in screen as a completed sign-in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public final class GoogleSignIn {
    static final int SIGN_IN_CANCELLED = 12501;

    /** The account of the player signed in on this device, or null. */
    static GoogleSignInAccount signedIn;

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** The player completed the sign-in screen opened with the given intent; a null intent is a cancel. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "Sign in cancelled"));
        String id = signedIn != null ? signedIn.getId() : UUID.randomUUID().toString();
        signedIn = newAccount(id, data.getStringExtra(GoogleSignInClient.EXTRA_SERVER_CLIENT_ID));
        return Tasks.forResult(signedIn);
    }

    static GoogleSignInAccount newAccount(String id, String serverClientId) {
        // Makes the code from the id itself; the SDK's code is single-use and comes from Google's
        // servers.
        return new GoogleSignInAccount(id, serverClientId == null ? null : "authcode-" + id);
    }
}
