/*
 * Stand-in for the Box Android SDK (not served). Sign-in is a plain stand-in: the stand-in
 * folder has one local user, and authenticate() signs that user in at once. A session made
 * from a stored refresh token is signed in already.
 */
package com.box.androidsdk.content.models;

import android.content.Context;

import com.box.androidsdk.content.auth.BoxAuthentication;

import java.util.UUID;

public class BoxSession {

    private BoxAuthentication.AuthListener listener;
    private BoxAuthentication.BoxAuthenticationInfo info;

    public BoxSession(Context context) {
    }

    public BoxSession(Context context, String refreshToken) {
        info = new BoxAuthentication.BoxAuthenticationInfo(UUID.randomUUID().toString(), refreshToken, localUser());
    }

    private static BoxUser localUser() {
        return new BoxUser("1", System.getProperty("user.name"));
    }

    public void setSessionAuthListener(BoxAuthentication.AuthListener listener) {
        this.listener = listener;
    }

    public void authenticate() {
        info = new BoxAuthentication.BoxAuthenticationInfo(UUID.randomUUID().toString(), UUID.randomUUID().toString(), localUser());
        if (listener != null) {
            listener.onAuthCreated(info);
        }
    }

    public BoxAuthentication.BoxAuthenticationInfo getAuthInfo() {
        return info;
    }
}
