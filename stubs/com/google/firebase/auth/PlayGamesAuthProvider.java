// Stand-in for Firebase Auth's PlayGamesAuthProvider: wraps a Play Games server auth code as a credential.
package com.google.firebase.auth;

public final class PlayGamesAuthProvider {
    private PlayGamesAuthProvider() {}

    public static AuthCredential getCredential(String serverAuthCode) {
        return new AuthCredential("playgames.google.com", serverAuthCode);
    }
}
