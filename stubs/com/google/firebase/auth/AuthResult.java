// Stand-in for Firebase Auth's AuthResult: the signed-in user and whether it is new.
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser user;
    private final AdditionalUserInfo additionalUserInfo;

    AuthResult(FirebaseUser user, boolean newUser) {
        this.user = user;
        this.additionalUserInfo = new AdditionalUserInfo(newUser);
    }

    public FirebaseUser getUser() {
        return user;
    }

    public AdditionalUserInfo getAdditionalUserInfo() {
        return additionalUserInfo;
    }
}
