// Stand-in for Google Sign-In's GoogleSignInAccount: a locally made account of a player who completed sign-in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String serverAuthCode;

    public GoogleSignInAccount(String id, String serverAuthCode) {
        this.id = id;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    /** A code for this player made locally when the options asked for one, else null. */
    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
