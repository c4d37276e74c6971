/*
 * Describes a signed-in user: identity and profile fields, plus operations to reauthenticate, link
 * a sign-in provider, reload, and read token expiry.
 */
package com.session;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AuthUser {

    @NotNull
    String getDisplayName();

    @NotNull
    String getUid();

    void setListener(int i);

    @NotNull
    Pair<String, String> reauthenticate(@Nullable SignInProvider provider);

    @NotNull
    Boolean isNewUser();

    /**
     * May be null, as may getEmail, when the user has no such value.
     */
    @Nullable
    String getPhotoUrl();

    void linkCredential(@NotNull SignInProvider provider, int i);

    void reload();

    @NotNull
    Pair<Long, Boolean> getTokenExpiry();

    @Nullable
    String getEmail();
}
