// Stand-in for Firebase Auth's FirebaseUser: a locally made user with its profile and linked credentials.
package com.google.firebase.auth;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public class FirebaseUser {
    private final String uid = UUID.randomUUID().toString().replace("-", "");
    private final FirebaseUserMetadata metadata = new FirebaseUserMetadata(System.currentTimeMillis());
    private String displayName;
    private Uri photoUrl;
    boolean anonymous;

    FirebaseUser() {}

    public String getUid() {
        return uid;
    }

    public FirebaseUserMetadata getMetadata() {
        return metadata;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** Links the credential to this user; fails with a collision when another user already has it. */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        FirebaseUser owner = FirebaseAuth.linked.get(credential.key());
        if (owner != null && owner != this) {
            return Tasks.forException(new FirebaseAuthUserCollisionException(
                    "This credential is already associated with a different user account."));
        }
        FirebaseAuth.linked.put(credential.key(), this);
        anonymous = false;
        return Tasks.forResult(new AuthResult(this, false));
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (request.displayName != null) displayName = request.displayName;
        if (request.photoUri != null) photoUrl = request.photoUri;
        return Tasks.forResult(null);
    }
    /** Users made here have no e-mail. */
    public String getEmail() {
        return null;
    }

    /** A fresh id token for this user, made locally. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // Makes a new token on every call and ignores forceRefresh; Firebase returns a signed
        // token, reused until near expiry unless a refresh is forced.
        return Tasks.forResult(new GetTokenResult(uid + "." + UUID.randomUUID().toString().replace("-", "")));
    }

    public Task<Void> reload() {
        return Tasks.forResult(null);
    }
}
