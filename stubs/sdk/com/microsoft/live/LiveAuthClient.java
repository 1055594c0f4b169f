/*
 * Stand-in for the Live Connect Android SDK (not served). Sign-in is a plain stand-in: the
 * stand-in folder has one local user; login signs that user in at once, and initialize opens a
 * session again from a stored refresh token.
 */
package com.microsoft.live;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

public class LiveAuthClient {

    public LiveAuthClient(Context context, String clientId, String clientSecret) {
    }

    public void login(Activity activity, Iterable<String> scopes, LiveAuthListener listener) {
        listener.onAuthComplete(LiveStatus.CONNECTED, new LiveConnectSession(UUID.randomUUID().toString(), UUID.randomUUID().toString()), null);
    }

    public void initialize(Iterable<String> scopes, LiveAuthListener listener, Object userState, String refreshToken) {
        if (refreshToken == null) {
            listener.onAuthComplete(LiveStatus.NOT_CONNECTED, null, userState);
        } else {
            listener.onAuthComplete(LiveStatus.CONNECTED, new LiveConnectSession(UUID.randomUUID().toString(), refreshToken), userState);
        }
    }
}
