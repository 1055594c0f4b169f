/*
 * Stand-in for the Dropbox Android SDK (not served). Sign-in is a plain stand-in: the stand-in
 * folder has one local user, and startAuthentication approves that user at once.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

public class AndroidAuthSession implements Session {

    private AccessTokenPair approved;
    private AccessTokenPair tokens;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessTokenPair accessTokenPair) {
        tokens = accessTokenPair;
    }

    public void startAuthentication(Context context) {
        approved = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
    }

    public boolean authenticationSuccessful() {
        return approved != null;
    }

    public String finishAuthentication() throws IllegalStateException {
        if (approved == null) {
            throw new IllegalStateException("Authentication was not completed");
        }
        tokens = approved;
        approved = null;
        return tokens.key;
    }

    public AccessTokenPair getAccessTokenPair() {
        return tokens;
    }

    @Override
    public boolean isLinked() {
        return tokens != null;
    }
}
