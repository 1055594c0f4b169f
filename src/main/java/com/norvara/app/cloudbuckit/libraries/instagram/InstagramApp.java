/*
 * Runs Instagram's OAuth code flow. authorize shows the authorize page in a WebView dialog,
 * watches each navigation for the callback address, and hands the returned code to fetchToken.
 * fetchToken posts the code, client id and secret from a background thread and parses the JSON
 * answer. It stores the token in mSession and the user's id, username and full name in fields,
 * then reports onSuccess or onFail on the main thread. setListener must come before authorize,
 * because both outcomes call the listener without checking it. The getters return null until a
 * sign-in succeeds.
 */
package com.norvara.app.cloudbuckit.libraries.instagram;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvara.app.cloudbuckit.global.Constants;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * Instagram's sign-in: its authorize page in a dialog; the redirect to the callback address
 * brings a code, which is exchanged for the user's token and details.
 */
public class InstagramApp {

    public interface OAuthAuthenticationListener {
        void onSuccess();

        void onFail(String error);
    }

    /**
     * Holds only the token; fetchToken writes its private field directly, which Java allows from
     * the enclosing class.
     */
    public static class InstagramSession {
        private String accessToken;

        public String getAccessToken() {
            return accessToken;
        }
    }

    public InstagramSession mSession = new InstagramSession();
    private final Context mContext;
    private final String mClientId, mClientSecret, mCallbackUrl;
    private OAuthAuthenticationListener mListener;
    private String mId, mUserName, mName;

    public InstagramApp(Context context, String clientId, String clientSecret, String callbackUrl) {
        mContext = context;
        mClientId = clientId;
        mClientSecret = clientSecret;
        mCallbackUrl = callbackUrl;
    }

    public void setListener(OAuthAuthenticationListener listener) {
        mListener = listener;
    }

    public void authorize() {
        final Dialog dialog = new Dialog(mContext);
        WebView webView = new WebView(mContext);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any other address loads normally inside the WebView; only a navigation that
                // starts with the callback address is taken over.
                if (!url.startsWith(mCallbackUrl)) {
                    return false;
                }
                dialog.dismiss();
                Uri answer = Uri.parse(url);
                // A missing code means the service refused; its error_description becomes the
                // failure message, and reads "null" when that parameter is absent too.
                if (answer.getQueryParameter("code") == null) {
                    mListener.onFail("Authorization failed: " + answer.getQueryParameter("error_description"));
                } else {
                    fetchToken(answer.getQueryParameter("code"));
                }
                // Returning true stops the WebView from loading the callback address itself.
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(Constants.INSTAGRAM_URL + "oauth/authorize/?client_id=" + mClientId + "&redirect_uri=" + mCallbackUrl + "&response_type=code");
        dialog.setContentView(webView);
        dialog.show();
    }

    private void fetchToken(final String code) {
        // Bound to the main looper so the listener runs on the UI thread, not on the network
        // thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(Constants.INSTAGRAM_URL + "oauth/access_token").openConnection();
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(("client_id=" + mClientId + "&client_secret=" + mClientSecret + "&grant_type=authorization_code&redirect_uri="
                            + URLEncoder.encode(mCallbackUrl, "UTF-8") + "&code=" + URLEncoder.encode(code, "UTF-8")).getBytes("UTF-8"));
                    out.close();
                    // A status of 400 or more reads the error stream, so a refusal's JSON body is
                    // still parsed and its error_message reported.
                    InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                    JSONObject answer = new JSONObject(IOUtils.toString(in, "UTF-8"));
                    in.close();
                    if (!answer.has("access_token")) {
                        // Thrown into the catch below, so every failure (network, JSON or refusal)
                        // ends in one onFail carrying the exception's message.
                        throw new Exception(answer.optString("error_message", "Unable to get the access token"));
                    }
                    JSONObject user = answer.getJSONObject("user");
                    mSession.accessToken = answer.getString("access_token");
                    mId = user.getString("id");
                    mUserName = user.getString("username");
                    // full_name is optional and optString gives an empty string when it is
                    // missing. A missing id or username throws instead and fails the sign-in.
                    mName = user.optString("full_name");
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onSuccess();
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onFail(e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    public String getId() {
        return mId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getName() {
        return mName;
    }
}
