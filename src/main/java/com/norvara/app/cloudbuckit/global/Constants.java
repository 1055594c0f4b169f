/*
 * Holds the two error codes the server can answer with, and the base address of each outside
 * service the app calls. Each address comes from a Java system property that is read once, when
 * the class loads. A run can therefore point the app at other hosts by setting the property before
 * the class is first used.
 */
package com.norvara.app.cloudbuckit.global;

/**
 * The server's error answers, and every outside endpoint as a setting: a Java system property
 * read once, with the real service's address as its default.
 */
public class Constants {

    public static final String USER_ERROR = "USER_ERROR";
    public static final String PASS_ERROR = "PASS_ERROR";

    public static final String SERVER_URL = System.getProperty("cloudbuckit.server", "https://api.site.example/");
    public static final String GOOGLE_AUTH_URL = System.getProperty("cloudbuckit.google.auth", "https://accounts.google.com/o/oauth2/auth");
    public static final String GOOGLE_TOKEN_URL = System.getProperty("cloudbuckit.google.token", "https://accounts.google.com/o/oauth2/token");
    public static final String GOOGLE_API_URL = System.getProperty("cloudbuckit.google.api", "https://www.googleapis.com/");
    public static final String COPY_URL = System.getProperty("cloudbuckit.copy", "https://api.copy.com/");
    public static final String SUGARSYNC_URL = System.getProperty("cloudbuckit.sugarsync", "https://api.sugarsync.com/");
    public static final String INSTAGRAM_URL = System.getProperty("cloudbuckit.instagram", "https://api.instagram.com/");
    public static final String FLICKR_HOST = System.getProperty("cloudbuckit.flickr.host", "api.flickr.com");
    /**
     * The port property is parsed as an int when the class loads, so a value that is not a number
     * makes the class fail to initialize.
     */
    public static final int FLICKR_PORT = Integer.parseInt(System.getProperty("cloudbuckit.flickr.port", "443"));
}
