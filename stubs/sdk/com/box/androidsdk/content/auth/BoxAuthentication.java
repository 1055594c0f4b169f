/*
 * Stand-in for the Box Android SDK (not served): the sign-in listener and what a sign-in gives.
 */
package com.box.androidsdk.content.auth;

import com.box.androidsdk.content.models.BoxUser;

public class BoxAuthentication {

    public interface AuthListener {
        void onRefreshed(BoxAuthenticationInfo info);

        void onAuthCreated(BoxAuthenticationInfo info);

        void onAuthFailure(BoxAuthenticationInfo info, Exception ex);

        void onLoggedOut(BoxAuthenticationInfo info, Exception ex);
    }

    public static class BoxAuthenticationInfo {
        private final String accessToken;
        private final String refreshToken;
        private final BoxUser user;

        public BoxAuthenticationInfo(String accessToken, String refreshToken, BoxUser user) {
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.user = user;
        }

        public String accessToken() {
            return accessToken;
        }

        public String refreshToken() {
            return refreshToken;
        }

        public BoxUser getUser() {
            return user;
        }
    }
}
