// Stand-in for Firebase Auth's FirebaseAuth: signs players in to locally made users, one per credential; no server.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** Credential (provider:token) to the user it belongs to. */
    static final Map<String, FirebaseUser> linked = new ConcurrentHashMap<>();

    /**
     * Kept in memory only; Firebase keeps the signed-in user across app launches.
     */
    private FirebaseUser currentUser;

    private FirebaseAuth() {}

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Keeps the current anonymous user, else makes a new anonymous one. */
    public Task<AuthResult> signInAnonymously() {
        if (currentUser != null && currentUser.anonymous) return Tasks.forResult(new AuthResult(currentUser, false));
        FirebaseUser user = new FirebaseUser();
        user.anonymous = true;
        currentUser = user;
        return Tasks.forResult(new AuthResult(user, true));
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        // Accepts any token unchecked and keys the user on it; Firebase verifies the token and
        // takes the uid from it.
        return signInWithCredential(new AuthCredential("custom", token));
    }

    /** Signs in to the user the credential belongs to, making one the first time. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = linked.get(credential.key());
        boolean isNew = user == null;
        if (isNew) {
            user = new FirebaseUser();
            linked.put(credential.key(), user);
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult(user, isNew));
    }

    public Task<Void> updateCurrentUser(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(null);
    }

    public void signOut() {
        currentUser = null;
    }
}
