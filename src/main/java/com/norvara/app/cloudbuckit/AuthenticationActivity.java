/*
 * Links one storage account to the signed-in user and closes once the app's server has stored it.
 * onCreate reads the account type and either opens a sign-in page in the WebView or shows the
 * credentials form; for Flickr and Copy it first fetches a request token on a worker thread. For
 * web sign-ins, redirected() catches the callback address and trades its code or verifier for
 * tokens. For the form, the save button checks SugarSync and FTP credentials, while Mega is taken
 * as typed. Each path fills an AccountModel through linked() and hands it to save(), which has
 * ApiManager add or update it; the request-token fields set in onCreate must be filled before
 * their callback is handled.
 */
package com.norvara.app.cloudbuckit;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeTokenRequest;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.model.About;
import com.googlecode.flickrjandroid.auth.Permission;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.norvara.app.cloudbuckit.api.ApiManager;
import com.norvara.app.cloudbuckit.global.Constants;
import com.norvara.app.cloudbuckit.models.AccountModel;
import com.norvara.app.cloudbuckit.utilities.Utilities;
import com.norvara.app.cloudbuckit.widgets.EditTextViewWithFont;

import it.sauronsoftware.ftp4j.FTPClient;

import org.json.JSONObject;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.w3c.dom.Element;

/**
 * Links the account of the service named by the "accountType" extra: a web sign-in for Google
 * Drive, Copy and Flickr, a form for SugarSync, FTP, FTPS and Mega. The account is saved on the app's server,
 * added or updated, and the screen closes.
 */
public class AuthenticationActivity extends BaseActivity {

    private static final String GOOGLE_CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID";
    private static final String GOOGLE_CLIENT_SECRET = "YOUR_GOOGLE_CLIENT_SECRET";
    /**
     * Sent in the authorization address and again in the code exchange, where the two have to
     * match; redirected() also spots the end of the Google sign-in by this prefix.
     */
    private static final String GOOGLE_REDIRECT = "http://localhost/cloudbuckit";
    /**
     * Given to Flickr with the request token so that the sign-in returns here; redirected()
     * matches the callback by this prefix.
     */
    private static final String FLICKR_CALLBACK = "cloudbuckit://flickr";

    private String accountType;
    private WebView webView;
    private EditTextViewWithFont server, port, username, password;
    /**
     * Request tokens of the first OAuth 1.0a leg. They are written by the worker thread in
     * onCreate and read when the callback arrives, where they are traded with the verifier for
     * access tokens.
     */
    private OAuthToken flickrRequestToken;
    private Token copyRequestToken;

    /**
     * A unit of blocking sign-in work for work(); whatever Exception it throws is shown to the
     * user instead of ending the thread.
     */
    private interface Step {
        void run() throws Exception;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        // Picks every branch below and in redirected(); it is compared with equals, so the extra
        // has to be present.
        accountType = getIntent().getStringExtra("accountType");
        webView = (WebView) findViewById(R.id.webView);
        server = (EditTextViewWithFont) findViewById(R.id.server);
        port = (EditTextViewWithFont) findViewById(R.id.port);
        username = (EditTextViewWithFont) findViewById(R.id.username);
        password = (EditTextViewWithFont) findViewById(R.id.password);
        findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown for all three form paths. For Mega nothing else shows it, and the server
                // answer's callback in ApiManager dismisses it on success or failure.
                sweetIndicator.show();
                // Any type other than SugarSync and Mega is handled as FTP, which covers FTPS too
                // because linkFtp reads the security mode from accountType.
                if (accountType.equals("SugarSync")) {
                    linkSugarSync();
                } else if (accountType.equals("Mega")) {
                    // The typed username is Mega's service id, so linking the same name again
                    // updates the stored account rather than adding a second one; nothing is
                    // checked with Mega before saving.
                    AccountModel account = linked("Mega", username.getText().toString());
                    account.title = account.username = username.getText().toString();
                    account.password = password.getText().toString();
                    save(account);
                } else {
                    linkFtp();
                }
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // Returning true keeps the WebView from loading the address and lets redirected() finish
        // the sign-in; false lets every other page load as usual.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return redirected(url);
            }
        });

        if (accountType.equals("GoogleDrive")) {
            // access_type=offline makes the code exchange return a refresh token, the one
            // credential the Drive account keeps.
            showPage(Constants.GOOGLE_AUTH_URL + "?client_id=" + GOOGLE_CLIENT_ID + "&redirect_uri=" + GOOGLE_REDIRECT
                    + "&response_type=code&access_type=offline&scope=https://www.googleapis.com/auth/drive");
        } else if (accountType.equals("Flickr")) {
            // Fetching the request token is network work, so it runs in work(); the page is loaded
            // back on the UI thread because the WebView is touched only there.
            work(new Step() {
                @Override
                public void run() throws Exception {
                    // Stored before the page is shown, since the callback handler needs this
                    // token's key and secret.
                    flickrRequestToken = ApiManager.getInstance().flickr().getOAuthInterface().getRequestToken(FLICKR_CALLBACK);
                    final String page = ApiManager.getInstance().flickr().getOAuthInterface().buildAuthenticationUrl(Permission.WRITE, flickrRequestToken).toString();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPage(page);
                        }
                    });
                }
            });
        } else if (accountType.equals("Copy")) {
            work(new Step() {
                @Override
                public void run() throws Exception {
                    // Same pattern as Flickr, with the scribe service from ApiManager.copy(),
                    // whose callback is ApiManager.COPY_CALLBACK.
                    copyRequestToken = ApiManager.copy().getRequestToken();
                    final String page = ApiManager.copy().getAuthorizationUrl(copyRequestToken);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPage(page);
                        }
                    });
                }
            });
        } else {
            findViewById(R.id.form).setVisibility(View.VISIBLE);
            // Mega and SugarSync sign in with a username and password alone; FTP and FTPS start
            // with port 21 filled in, which the user can change.
            if (accountType.equals("Mega") || accountType.equals("SugarSync")) {
                server.setVisibility(View.GONE);
                port.setVisibility(View.GONE);
            } else {
                port.setText("21");
            }
        }
    }

    private void showPage(String url) {
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    /**
     * Runs a sign-in step off the UI thread; a failure closes the indicator and tells the user.
     */
    private void work(final Step step) {
        // Shown on the calling UI thread before the worker starts; failures dismiss it here, while
        // a successful save leaves that to the server answer's callback.
        sweetIndicator.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    step.run();
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sweetIndicator.dismiss();
                            Utilities.displayError("Unable to authenticate. " + e.getLocalizedMessage(), AuthenticationActivity.this);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The user's account of this service as linked already, or a new one.
     */
    private AccountModel linked(String type, String serviceId) {
        // Reusing the stored model keeps its DBID, which updateAccount sends to the server; a new
        // model has none and goes to addAccount.
        AccountModel account = ApiManager.getInstance().accountForKey(type, serviceId);
        if (account == null) {
            account = new AccountModel();
        }
        // Set even on a found model so that save() looks it up under the same key.
        account.accountType = type;
        account.serviceId = serviceId;
        return account;
    }

    private void save(final AccountModel account) {
        // Posted to the UI thread because the web and form steps call this from worker threads,
        // while Mega calls it from the click handler.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The same type and service id decide add or update. For example, a Flickr user
                // already linked goes to updateAccount with the action "updateFlickr".
                // closeActivity true finishes this screen once the server answers successfully.
                if (ApiManager.getInstance().accountForKey(account.accountType, account.serviceId) == null) {
                    ApiManager.getInstance().addAccount(AuthenticationActivity.this, account, account.accountType, true);
                } else {
                    ApiManager.getInstance().updateAccount(AuthenticationActivity.this, account, account.accountType, true);
                }
            }
        });
    }

    /**
     * The web sign-ins end at their callback address, which the page is not let to load.
     */
    private boolean redirected(String url) {
        // Parsed once so the steps below can read the code or verifier from the callback's query.
        final Uri answer = Uri.parse(url);
        // A prefix test, because the callback arrives with its query appended.
        if (accountType.equals("GoogleDrive") && url.startsWith(GOOGLE_REDIRECT)) {
            work(new Step() {
                @Override
                public void run() throws Exception {
                    // The one-time code is traded for tokens; only the refresh token is kept, and
                    // driveClient gets access tokens from it as needed.
                    String refreshToken = new GoogleAuthorizationCodeTokenRequest(new NetHttpTransport(), GsonFactory.getDefaultInstance(),
                            Constants.GOOGLE_TOKEN_URL, GOOGLE_CLIENT_ID, GOOGLE_CLIENT_SECRET, answer.getQueryParameter("code"), GOOGLE_REDIRECT)
                            .execute().getRefreshToken();
                    // The About call names the signed-in user: its permission id becomes the
                    // service id and its name the title.
                    About about = ApiManager.getInstance().driveClient(refreshToken).about().get().execute();
                    AccountModel account = linked("GoogleDrive", about.getPermissionId());
                    account.title = about.getName();
                    account.refreshToken = refreshToken;
                    save(account);
                }
            });
            return true;
        }
        if (accountType.equals("Flickr") && url.startsWith(FLICKR_CALLBACK)) {
            work(new Step() {
                @Override
                public void run() throws Exception {
                    // The access token comes from the request token's key and secret together with
                    // the verifier Flickr put on the callback.
                    OAuth auth = ApiManager.getInstance().flickr().getOAuthInterface().getAccessToken(flickrRequestToken.getOauthToken(),
                            flickrRequestToken.getOauthTokenSecret(), answer.getQueryParameter("oauth_verifier"));
                    // The Flickr user id is kept as the service id; ApiManager.initializeFlickr
                    // lists photosets by it.
                    AccountModel account = linked("Flickr", auth.getUser().getId());
                    account.title = auth.getUser().getUsername();
                    account.accessToken = auth.getToken().getOauthToken();
                    account.accessTokenSecret = auth.getToken().getOauthTokenSecret();
                    save(account);
                }
            });
            return true;
        }
        if (accountType.equals("Copy") && url.startsWith(ApiManager.COPY_CALLBACK)) {
            work(new Step() {
                @Override
                public void run() throws Exception {
                    Token access = ApiManager.copy().getAccessToken(copyRequestToken, new Verifier(answer.getQueryParameter("oauth_verifier")));
                    // Signed with the new token and secret directly, since no account is selected
                    // yet; the user's id becomes the service id and the first name the title.
                    JSONObject user = new JSONObject(ApiManager.read(ApiManager.copyRequest("GET", "rest/user", access.getToken(), access.getSecret(), null)));
                    AccountModel account = linked("Copy", user.getString("id"));
                    account.title = user.getString("first_name");
                    account.accessToken = access.getToken();
                    account.accessTokenSecret = access.getSecret();
                    save(account);
                }
            });
            return true;
        }
        // Other addresses, including the sign-in pages themselves, load normally.
        return false;
    }

    /**
     * SugarSync's app authorization turns the username and password into the refresh token that
     * the account keeps.
     */
    private void linkSugarSync() {
        // The username is trimmed, but the password is kept as typed, spaces included.
        final String user = username.getText().toString().trim();
        final String pass = password.getText().toString();
        work(new Step() {
            @Override
            public void run() throws Exception {
                // A wrong username or password fails here with the service's status. The refresh
                // token is then turned into an access token only to read the user's username and
                // nickname.
                String refreshToken = ApiManager.sugarSyncRefreshToken(user, pass);
                Element details = ApiManager.sugarSync(Constants.SUGARSYNC_URL + "user", ApiManager.sugarSyncAccessToken(refreshToken));
                AccountModel account = linked("SugarSync", ApiManager.text(details, "username"));
                account.title = ApiManager.text(details, "nickname");
                account.refreshToken = refreshToken;
                save(account);
            }
        });
    }

    /**
     * An FTP account is saved once the app has signed in with it; FTPS is FTP with its security
     * mode set.
     */
    private void linkFtp() {
        final String host = server.getText().toString().trim();
        final String portNumber = port.getText().toString().trim();
        final String user = username.getText().toString().trim();
        final String pass = password.getText().toString();
        // FTPS means explicit TLS on the control connection (FTPES); any other type signs in
        // without security.
        final int security = accountType.equals("FTPS") ? FTPClient.SECURITY_FTPES : FTPClient.SECURITY_FTP;
        work(new Step() {
            @Override
            public void run() throws Exception {
                FTPClient client = new FTPClient();
                client.setSecurity(security);
                // An empty or non-numeric port throws NumberFormatException, which work() reports
                // like any sign-in failure.
                client.connect(host, Integer.parseInt(portNumber));
                // The login is the credential check; the connection is dropped in finally, whether
                // the login passes or throws.
                try {
                    client.login(user, pass);
                } finally {
                    client.disconnect(false);
                }
                // The service id joins user, host and port, e.g. "bob@host:21", so linking that
                // triple again updates the stored account. FTPS accounts are stored under the type
                // "FTP" and told apart by securityMode.
                AccountModel account = linked("FTP", user + "@" + host + ":" + portNumber);
                account.title = user + "@" + host;
                account.server = host;
                account.port = portNumber;
                account.username = user;
                account.password = pass;
                // Stored as the constant's decimal text, which ApiManager.ftp() parses back for
                // setSecurity.
                account.securityMode = String.valueOf(security);
                save(account);
            }
        });
    }
}
