/*
 * Stand-in for the Dropbox Android SDK (not served): a session is linked once it holds tokens.
 */
package com.dropbox.client2.session;

public interface Session {
    boolean isLinked();
}
