/*
 * Singleton holding the session state (the user, the selected account, the open explorer) and one
 * client per service, built lazily from the selected account's stored credentials. Explorer
 * operations mostly share one shape: build or reuse the client on the calling thread, run the
 * blocking call through background() bound to the explorer open at call time, then send results
 * back on the UI thread through show(), reload() or finalizeDelete, with errors going to fail().
 * OneDrive instead uses the Live client's async callbacks. Account changes go to the app's server
 * through the Retrofit URLManager, and its answer replaces the user's account map. Callers set
 * selectedAccount and mActivity before a service call and call resetAllClients when switching
 * accounts.
 */
package com.norvara.app.cloudbuckit.api;

import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.box.androidsdk.content.BoxApi;
import com.box.androidsdk.content.models.BoxSession;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.asyncclient.EvernoteNoteStoreClient;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.ParentReference;
import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.REST;
import com.googlecode.flickrjandroid.RequestContext;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.photosets.PhotosetsInterface;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveOperationListener;
import com.microsoft.live.LiveStatus;
import com.norvara.app.cloudbuckit.BaseActivity;
import com.norvara.app.cloudbuckit.ExplorerActivity;
import com.norvara.app.cloudbuckit.MainActivity;
import com.norvara.app.cloudbuckit.global.Constants;
import com.norvara.app.cloudbuckit.libraries.instagram.InstagramApp;
import com.norvara.app.cloudbuckit.libraries.mega.MegaNode;
import com.norvara.app.cloudbuckit.models.AccountModel;
import com.norvara.app.cloudbuckit.models.UserModel;
import com.norvara.app.cloudbuckit.utilities.Utilities;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.DefaultApi10a;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The one place the screens go through: the signed-in user and their accounts on the app's
 * server, the open account's storage client, and downloads. Network work runs off the UI thread;
 * results reach the screen on it.
 */
public class ApiManager {

    private static final String GOOGLE_CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID";
    private static final String GOOGLE_CLIENT_SECRET = "YOUR_GOOGLE_CLIENT_SECRET";
    private static final String COPY_KEY = "YOUR_COPY_CONSUMER_KEY";
    private static final String COPY_SECRET = "YOUR_COPY_CONSUMER_SECRET";
    /**
     * Public so AuthenticationActivity can spot the end of the Copy sign-in; copy() registers it
     * as the OAuth callback.
     */
    public static final String COPY_CALLBACK = "cloudbuckit://copy";
    private static final String FLICKR_KEY = "YOUR_FLICKR_API_KEY";
    private static final String FLICKR_SECRET = "YOUR_FLICKR_API_SECRET";
    /**
     * Requested when the Live client is opened from the stored refresh token; wl.offline_access is
     * the scope that allows refresh tokens.
     */
    private static final List<String> ONEDRIVE_SCOPES = Arrays.asList("wl.signin", "wl.basic", "wl.skydrive", "wl.skydrive_update", "wl.offline_access");

    /**
     * Created by the first getInstance call, together with the Retrofit client.
     */
    private static ApiManager instance;

    /**
     * Static session state shared by the screens. mActivity is the explorer that results go to;
     * selectedAccount is the account whose credentials the clients below are built from. Both must
     * be set before a service call.
     */
    public static URLManager mUrlManager;
    public static ExplorerActivity mActivity;
    public static AccountModel selectedAccount;
    public static MegaNode selectedNode;

    /**
     * Per-service clients for the open account, built on first use and kept until resetAllClients;
     * mUser is replaced by getUserDetails.
     */
    public UserModel mUser;
    public DropboxAPI<AndroidAuthSession> mDBApi;
    public Drive mDriveClient;
    public LiveConnectClient mLiveClient;
    public BoxSession mBoxApi;
    public EvernoteSession mEvernote;
    public InstagramApp mInstagramClient;
    /**
     * The open SugarSync account's access token, fetched once by sugarSyncToken() and reused.
     */
    public String sugarSycnAccessToken;
    public ThinDownloadManager downloadManager = new ThinDownloadManager();

    public static ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
            // mUrlManager is assigned only here, so server calls need getInstance to have run
            // once.
            mUrlManager = new RestAdapter.Builder().setEndpoint(Constants.SERVER_URL).build().create(URLManager.class);
        }
        return instance;
    }

    private interface Job {
        /**
         * Receives the explorer captured when the job was scheduled, not whatever mActivity is
         * when it runs.
         */
        void run(ExplorerActivity activity) throws Exception;
    }

    /**
     * Runs a job off the UI thread for the explorer that is open now; a failure closes the
     * indicator and shows the error there.
     */
    private void background(final Job job) {
        // Captured before the thread starts, so opening another explorer meanwhile does not send
        // this job's results there.
        final ExplorerActivity activity = mActivity;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    job.run(activity);
                } catch (Exception e) {
                    fail(activity, e);
                }
            }
        }).start();
    }

    /**
     * Hides both the progress dialog and the transfer overlay, whichever is up; an exception
     * without a message shows "An error has occurred".
     */
    private void fail(final ExplorerActivity activity, final Exception e) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.sweetIndicator.dismiss();
                activity.downloaderView.setVisibility(View.GONE);
                Utilities.displayError(e.getMessage() == null ? "An error has occurred" : e.getMessage(), activity);
            }
        });
    }

    /**
     * Runs a delete off the UI thread and tells the explorer whether it worked.
     */
    private void deleting(final Job job) {
        background(new Job() {
            @Override
            public void run(ExplorerActivity activity) {
                // Errors are caught here, so a delete's outcome reaches finalizeDelete as true or
                // false instead of going to fail(). It is true only when the job returned
                // normally.
                try {
                    job.run(activity);
                    activity.finalizeDelete(true);
                } catch (Exception e) {
                    activity.finalizeDelete(false);
                }
            }
        });
    }

    /**
     * A folder's listing: replaces the explorer's items and redraws it.
     */
    private void show(final ExplorerActivity activity, final Collection<?> items) {
        // The list is refilled in place on the UI thread. Its items are whatever the service
        // returns, such as Dropbox entries, Drive files, FTPFile objects or JSONObjects, so the
        // explorer has to read them by the open account's type.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.mainAccountsList.clear();
                activity.mainAccountsList.addAll(items);
                activity.repopulate();
            }
        });
    }

    /**
     * After a create or an upload: the overlay goes and the folder is read again.
     */
    private void reload(final ExplorerActivity activity) {
        // After the overlay goes, initializeFiles reads the open folder again so the new item
        // appears.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.downloaderView.setVisibility(View.GONE);
                activity.initializeFiles();
            }
        });
    }

    private static void progress(final ExplorerActivity activity, final long done, final long total) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A total of zero or less (unknown size) leaves the bar as it is and shows only
                // the bytes done. For example, 512 KB done of 2 MB sets the bar to 0.25.
                if (total > 0) {
                    activity.mProgressBar.setProgress((float) done / total);
                }
                activity.downloaderText.setText(Utilities.getSizeString(done) + (total > 0 ? " of " + Utilities.getSizeString(total) : ""));
            }
        });
    }

    /**
     * Joins without doubling the slash: "/" and "a" give "/a", and "/docs" and "a" give "/docs/a".
     */
    private static String child(String folder, String name) {
        return folder.endsWith("/") ? folder + name : folder + "/" + name;
    }

    // ---- the user and their accounts on the app's server ----

    public void getUserDetails(JSONObject obj) {
        mUser = UserModel.getClientFromJson(obj);
    }

    /**
     * The user's account of this type with this id at the service, or null when it isn't linked.
     */
    public AccountModel accountForKey(String type, String serviceId) {
        // The map is keyed by account type. mUser must be set and serviceId non-null, and the
        // first account with an equal service id is returned.
        ArrayList<AccountModel> accounts = mUser.accounts.get(type);
        if (accounts != null) {
            for (AccountModel account : accounts) {
                if (serviceId.equals(account.serviceId)) {
                    return account;
                }
            }
        }
        return null;
    }

    public void addAccount(BaseActivity activity, AccountModel account, String type, boolean closeActivity) {
        // The server action is "add" plus the type, e.g. "addFTP". Every field travels, with those
        // the service doesn't use left null; the answer goes to accountsAnswer.
        mUrlManager.addAccount("add" + type, mUser.DBID, mUser.accessKey, account.title, account.accessToken, account.accessTokenSecret,
                account.serviceId, account.refreshToken, account.username, account.noteStoreUrl, account.authToken, account.server,
                account.port, account.password, account.securityMode, "", accountsAnswer(activity, closeActivity));
    }

    public void updateAccount(BaseActivity activity, AccountModel account, String type, boolean closeActivity) {
        // Differs from add by also sending the account's DBID, which only an account already
        // stored on the server has.
        mUrlManager.updateAccount("update" + type, mUser.DBID, mUser.accessKey, account.DBID, account.title, account.accessToken,
                account.accessTokenSecret, account.serviceId, account.refreshToken, account.username, account.noteStoreUrl,
                account.authToken, account.server, account.port, account.password, account.securityMode, "",
                accountsAnswer(activity, closeActivity));
    }

    public void deleteAccount(MainActivity activity, AccountModel account) {
        // Never closes the screen: MainActivity stays open and Home is redrawn from the answer.
        mUrlManager.deleteAccount("delete" + account.accountType, account.DBID, mUser.DBID, mUser.accessKey, "", accountsAnswer(activity, false));
    }

    /**
     * The server answers a change with the user's accounts as they now stand; they replace the
     * ones held, and Home is drawn again.
     */
    private Callback<Response> accountsAnswer(final BaseActivity activity, final boolean closeActivity) {
        return new Callback<Response>() {
            @Override
            public void success(Response resp, Response response) {
                activity.sweetIndicator.dismiss();
                try {
                    // The whole map is replaced, not merged; an unreadable body keeps the old map
                    // and leaves the screen open.
                    mUser.accounts = AccountModel.getAccountsFromJson(new JSONObject(Utilities.convertTypedInputToString(resp.getBody())));
                } catch (Exception e) {
                    Utilities.displayError("Unable to save the account", activity);
                    return;
                }
                // Home is redrawn only when the caller is MainActivity and its home fragment
                // exists.
                if (activity instanceof MainActivity && ((MainActivity) activity).homeFragment != null) {
                    ((MainActivity) activity).homeFragment.refreshValues();
                }
                // The screen closes only after a successful answer, so a failed save leaves the
                // form or page for another try.
                if (closeActivity) {
                    activity.finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On both paths the indicator is dismissed first, since the account screens leave
                // it up until this answer arrives.
                activity.sweetIndicator.dismiss();
                Utilities.displayError(error.getLocalizedMessage(), activity);
            }
        };
    }

    /**
     * Drops the open account's clients, so the next account opens its own.
     */
    public void resetAllClients() {
        // mEvernote and mInstagramClient are kept, since noteStore() and the Instagram call read
        // the selected account's URL and token on each call.
        mDBApi = null;
        mDriveClient = null;
        mLiveClient = null;
        mBoxApi = null;
        sugarSycnAccessToken = null;
    }

    // ---- downloads, shared by every service ----

    public void downloadFileAtPath(String url, String name) {
        downloadFileAtPath(url, name, null, null);
    }

    /**
     * Fetches url into the device's Downloads folder as name, with progress on the explorer's
     * downloader view; the header is sent when its name is given.
     */
    public void downloadFileAtPath(String url, final String name, String headerName, String headerValue) {
        // Captured now because the listener runs later, by which time mActivity may have changed.
        final ExplorerActivity activity = mActivity;
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Downloads is created if missing, and the file keeps the given name there.
        folder.mkdirs();
        DownloadRequest request = new DownloadRequest(Uri.parse(url)).setDestinationURI(Uri.fromFile(new File(folder, name)));
        if (headerName != null) {
            // Copy's downloads pass their signed Authorization header through here.
            request.addCustomHeader(headerName, headerValue);
        }
        request.setDownloadListener(new DownloadStatusListener() {
            @Override
            public void onDownloadComplete(int id) {
                activity.downloaderView.setVisibility(View.GONE);
                Toast.makeText(activity, name + " saved in Downloads", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                fail(activity, new Exception("An error has occurred while downloading file"));
            }

            @Override
            public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
                progress(activity, downloadedBytes, totalBytes);
            }
        });
        // Queued on the shared manager; this returns at once, and the listener reports completion,
        // failure and progress.
        downloadManager.add(request);
    }

    // ---- Dropbox ----

    private DropboxAPI<AndroidAuthSession> dropbox() {
        // Built once from the selected account's token pair and reused, even if selectedAccount
        // changes, until resetAllClients clears it; the same holds for the Box, Drive and Live
        // clients.
        if (mDBApi == null) {
            mDBApi = new DropboxAPI<>(new AndroidAuthSession(new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET"),
                    new AccessTokenPair(selectedAccount.accessToken, selectedAccount.accessTokenSecret)));
        }
        return mDBApi;
    }

    public void initializeDropbox(final String path) {
        // The client is built on the calling thread; only the listing runs in the background.
        final DropboxAPI<AndroidAuthSession> api = dropbox();
        background(new Job() {
            @Override
            public void run(ExplorerActivity activity) throws Exception {
                show(activity, api.metadata(path, 0, null, true, null).contents);
            }
        });
    }

    public void createDropboxFolder(final String name) {
        final DropboxAPI<AndroidAuthSession> api = dropbox();
        background(new Job() {
            @Override
            public void run(ExplorerActivity activity) throws Exception {
                // The folder goes under the explorer's open path, joined by child().
                api.createFolder(child(activity.mainPath, name));
                reload(activity);
            }
        });
    }

    public void deleteDropbox(final String path) {
        final DropboxAPI<AndroidAuthSession> api = dropbox();
        deleting(new Job() {
            @Override
            public void run(ExplorerActivity activity) throws Exception {
                api.delete(path);
            }
        });
    }

    /**
     * With download set, the file's direct link is fetched into Downloads as name; otherwise its
     * shareable link is offered.
     */
    public void shareDropboxLink(final String path, final boolean download, final String name) {
        final DropboxAPI<AndroidAuthSession> api = dropbox();
        background(new Job() {
            @Override
            public void run(ExplorerActivity activity) throws Exception {
                if (download) {
                    // The media call gives a direct address to the file, which the download
                    // manager then fetches.
                    downloadFileAtPath(api.media(path, true).url, name);
                    return;
                }
                // A failed share is not treated as an error: the popup gets null instead of fail()
                // being called.
                String link = null;
                try {
                    link = api.share(path).url;
                } catch (Exception ignored) {
                }
                activity.showSharedLinkPopup(link);
            }
        });
    }

    public void uploadDropbox(final String filePath, final String name) {
        final DropboxAPI<AndroidAuthSession> api = dropbox();
        // The overlay is set up on the calling thread before the worker starts.
        mActivity.setupUploaderView();
        background(new Job() {
            @Override
            public void run(final ExplorerActivity activity) throws Exception {
                File file = new File(filePath);
                // The stream is closed once putFile returns or throws; the file's length is sent
                // as the upload size, and progress goes to the overlay.
                try (FileInputStream in = new FileInputStream(file)) {
                    api.putFile(child(activity.mainPath, name), in, file.length(), null, new ProgressListener() {
                        @Override
                        public void onProgress(long bytes, long total) {
                            progress(activity, bytes, total);
                        }
                    });
                }
                reload(activity);
            }
        });
    }

    // ---- Box ----

    /**
     * The account's stored token opens its session again.
     */
    private BoxApi box() {
        // The session is kept in mBoxApi, while each call wraps it in a new BoxApi.
        if (mBoxApi == null) {
            mBoxApi = new BoxSession(mActivity, selectedAccount.authToken);
        }
        return new BoxApi(mBoxApi);
    }

    public void initializeBox(final String folderId) {
        final BoxApi api = box();
        background(new Job() {
            @Override
            public void run(ExplorerActivity activity) throws Exception {
                show(activity, api.getFolderItems(folderId));
            }
        });
    }

    public void createBoxFolder(final String name, final String parentId) {
        final BoxApi api = box();
        background(new Job() {
            @Override
            public void run(ExplorerActivity activity) throws Exception {
                // The new folder is made under parentId, given by the caller.
                api.createFolder(parentId, name);
                reload(activity);
            }
        });
    }

    public void deleteBoxFile(final String id) {
        final BoxApi api = box();
        deleting(new Job() {
            @Override
            public void run(ExplorerActivity activity) throws Exception {
                api.delete(id);
            }
        });
    }

    public void shareBoxLink(final String id, final boolean download, final String name) {
        final BoxApi api = box();
        background(new Job() {
            @Override
            public void run(ExplorerActivity activity) throws Exception {
                if (download) {
                    downloadFileAtPath(api.createSharedLink(id), name);
                    return;
                }
                // As for Dropbox, a failed link creation shows the popup with null.
                String link = null;
                try {
                    link = api.createSharedLink(id);
                } catch (Exception ignored) {
                }
                activity.showSharedLinkPopup(link);
            }
        });
    }

    public void uploadBox(final String filePath, String name) {
        final BoxApi api = box();
        mActivity.setupUploaderView();
        background(new Job() {
            @Override
            public void run(ExplorerActivity activity) throws Exception {
                // The file is sent into the explorer's open folder, mainPath.
                api.upload(new File(filePath), activity.mainPath);
                reload(activity);
            }
        });
    }

    // ---- OneDrive ----

    private interface LiveResult {
        /**
         * Gets the operation's result, or null when it is called only because the client is ready.
         */
        void done(JSONObject result) throws Exception;
    }

    /**
     * Calls the Live client once it is open (the account's refresh token opens it), and hands
     * an answer without "error" on; an error answer fails the explorer.
     */
    private void live(final LiveResult onClient) {
        final ExplorerActivity activity = mActivity;
        // With a client already open, the callback runs at once on this thread, and its exceptions
        // go to fail().
        if (mLiveClient != null) {
            try {
                onClient.done(null);
            } catch (Exception e) {
                fail(activity, e);
            }
            return;
        }
        // Otherwise the client is opened from the stored refresh token, and live() runs again, now
        // taking the first branch.
        new LiveAuthClient(activity, "YOUR_ONEDRIVE_CLIENT_ID", "YOUR_ONEDRIVE_CLIENT_SECRET").initialize(ONEDRIVE_SCOPES, new LiveAuthListener() {
            @Override
            public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
                // Any status other than CONNECTED fails the explorer without keeping a client.
                if (status != LiveStatus.CONNECTED) {
                    fail(activity, new Exception("Unable to authenticate"));
                    return;
                }
                mLiveClient = new LiveConnectClient(session);
                live(onClient);
            }

            @Override
            public void onAuthError(LiveAuthException exception, Object userState) {
                fail(activity, exception);
            }
        }, null, selectedAccount.refreshToken);
    }

    private LiveOperationListener liveAnswer(final ExplorerActivity activity, final LiveResult onResult) {
        return new LiveOperationListener() {
            @Override
            public void onComplete(LiveOperation operation) {
                try {
                    JSONObject result = operation.getResult();
                    // An answer carrying "error" becomes an exception with the service's message,
                    // or a general one when there is none; onResult's own exceptions also go to
                    // fail().
                    if (result.has("error")) {
                        throw new Exception(result.getJSONObject("error").optString("message", "An error has occurred"));
                    }
                    onResult.done(result);
                } catch (Exception e) {
                    fail(activity, e);
                }
            }

            @Override
            public void onError(LiveOperationException exception, LiveOperation operation) {
                fail(activity, exception);
            }
        };
    }

    public void initializeOneDrive(final String path) {
        final ExplorerActivity activity = mActivity;
        live(new LiveResult() {
            @Override
            public void done(JSONObject ignored) {
                mLiveClient.getAsync(path, liveAnswer(activity, new LiveResult() {
                    @Override
                    public void done(JSONObject result) throws Exception {
                        // The "data" array of item objects is copied into a list of JSONObjects
                        // for show().
                        JSONArray data = result.getJSONArray("data");
                        ArrayList<JSONObject> items = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            items.add(data.getJSONObject(i));
                        }
                        show(activity, items);
                    }
                }));
            }
        });
    }

    public void deleteOnDrive(final JSONObject obj) {
        final ExplorerActivity activity = mActivity;
        live(new LiveResult() {
            @Override
            public void done(JSONObject ignored) throws Exception {
                mLiveClient.deleteAsync(obj.getString("id"), new LiveOperationListener() {
                    @Override
                    public void onComplete(LiveOperation operation) {
                        // Success means an answer without "error"; both outcomes go to
                        // finalizeDelete rather than fail().
                        activity.finalizeDelete(!operation.getResult().has("error"));
                    }

                    @Override
                    public void onError(LiveOperationException exception, LiveOperation operation) {
                        activity.finalizeDelete(false);
                    }
                });
            }
        });
    }

    public void shareOneDrive(final JSONObject obj) {
        final ExplorerActivity activity = mActivity;
        live(new LiveResult() {
            @Override
            public void done(JSONObject ignored) throws Exception {
                // The item's shared_read_link answer carries a read-only link in "link"; a missing
                // link or an error shows the popup with null.
                mLiveClient.getAsync(obj.getString("id") + "/shared_read_link", new LiveOperationListener() {
                    @Override
                    public void onComplete(LiveOperation operation) {
                        activity.showSharedLinkPopup(operation.getResult().optString("link", null));
                    }

                    @Override
                    public void onError(LiveOperationException exception, LiveOperation operation) {
                        activity.showSharedLinkPopup(null);
                    }
                });
            }
        });
    }

    public void uploadOneDrive(final String filePath, final String name) {
        final ExplorerActivity activity = mActivity;
        // The overlay is set up before the client may need opening.
        activity.setupUploaderView();
        live(new LiveResult() {
            @Override
            public void done(JSONObject ignored) throws Exception {
                // Uploaded under name into the explorer's open folder, mainPath; the folder is
                // read again once the answer has no error.
                mLiveClient.uploadAsync(activity.mainPath, name, new FileInputStream(filePath), liveAnswer(activity, new LiveResult() {
                    @Override
                    public void done(JSONObject result) {
                        reload(activity);
                    }
                }));
            }
        });
    }

    // ---- FTP ----

    private interface FtpJob {
        void run(FTPClient client, ExplorerActivity activity) throws Exception;
    }

    /**
     * Connects as the open account, enters the explorer's folder, runs the job and hangs up.
     */
    private void ftp(final FtpJob job) {
        // The account is captured at call time; the connection itself is made on the worker
        // thread.
        final AccountModel account = selectedAccount;
        background(new Job() {
            @Override
            public void run(ExplorerActivity activity) throws Exception {
                FTPClient client = new FTPClient();
                // A missing or empty mode leaves the client's default; otherwise the stored text
                // is parsed back into the ftp4j constant saved at link time.
                if (account.securityMode != null && !account.securityMode.isEmpty()) {
                    client.setSecurity(Integer.parseInt(account.securityMode));
                }
                // The port is stored as text and parsed here; bad text throws into fail().
                client.connect(account.server, Integer.parseInt(account.port));
                try {
                    client.login(account.username, account.password);
                    // Entered before the job runs, so the job's file names are relative to the
                    // open folder.
                    client.changeDirectory(activity.mainPath);
                    job.run(client, activity);
                } finally {
                    // Runs whether the job passes or throws; false closes without sending QUIT.
                    client.disconnect(false);
                }
            }
        });
    }

    /**
     * Lists path, the explorer's open folder, which ftp() has entered already.
     */
    public void initializeFtpClient(String path) {
        ftp(new FtpJob() {
            @Override
            public void run(FTPClient client, ExplorerActivity activity) throws Exception {
                // The listing of the folder that ftp() entered, wrapped as a list for show().
                show(activity, Arrays.asList(client.list()));
            }
        });
    }

    public void createFTPFolder(final String name) {
        ftp(new FtpJob() {
            @Override
            public void run(FTPClient client, ExplorerActivity activity) throws Exception {
                client.createDirectory(name);
                reload(activity);
            }
        });
    }

    public void deleteFTPFile(final FTPFile file) {
        ftp(new FtpJob() {
            @Override
            public void run(FTPClient client, ExplorerActivity activity) {
                try {
                    // Directories and files need different FTP commands. Any error from either
                    // goes to finalizeDelete(false), while connect and login errors still go to
                    // fail().
                    if (file.getType() == FTPFile.TYPE_DIRECTORY) {
                        client.deleteDirectory(file.getName());
                    } else {
                        client.deleteFile(file.getName());
                    }
                    activity.finalizeDelete(true);
                } catch (Exception e) {
                    activity.finalizeDelete(false);
                }
            }
        });
    }

    /**
     * Reports an FTP transfer on the explorer's downloader view.
     */
    private FTPDataTransferListener transferListener(final ExplorerActivity activity, final long size) {
        return new FTPDataTransferListener() {
            // Bytes moved so far. Each listener serves one transfer and adds each chunk's length;
            // for example, two 4096-byte chunks of a 10000-byte file give 8192 and a bar at
            // 0.8192.
            private long done;

            public void started() {
            }

            public void transferred(int length) {
                done += length;
                progress(activity, done, size);
            }

            public void completed() {
            }

            public void aborted() {
            }

            public void failed() {
            }
        };
    }

    /**
     * size comes from the caller, since the listener needs the total before the transfer starts.
     */
    public void downloadFTPFile(final long size, final String name) {
        ftp(new FtpJob() {
            @Override
            public void run(FTPClient client, final ExplorerActivity activity) throws Exception {
                File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                folder.mkdirs();
                // The remote name is relative to the open folder and is reused as the local name
                // in Downloads.
                client.download(name, new File(folder, name), transferListener(activity, size));
                // The listener's completed() does nothing, so the overlay is hidden and the toast
                // shown here, after download returns.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.downloaderView.setVisibility(View.GONE);
                        Toast.makeText(activity, name + " saved in Downloads", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    public void uploadFTPFile(final String filePath) {
        mActivity.setupUploaderView();
        ftp(new FtpJob() {
            @Override
            public void run(FTPClient client, ExplorerActivity activity) throws Exception {
                File file = new File(filePath);
                // Sent under the local file's name into the open folder, with the file's length as
                // the progress total.
                client.upload(file, transferListener(activity, file.length()));
                reload(activity);
            }
        });
    }

    // ---- Google Drive ----

    /**
     * A Drive client that signs in with the account's refresh token.
     */
    public Drive driveClient(String refreshToken) {
        // Public so AuthenticationActivity can read a new account's About before it is stored. The
        // credential holds only the refresh token and gets access tokens from the token URL as
        // needed.
        NetHttpTransport transport = new NetHttpTransport();
        GoogleCredential credential = new GoogleCredential.Builder().setTransport(transport).setJsonFactory(GsonFactory.getDefaultInstance())
                .setClientSecrets(GOOGLE_CLIENT_ID, GOOGLE_CLIENT_SECRET).setTokenServerEncodedUrl(Constants.GOOGLE_TOKEN_URL).build()
                .setRefreshToken(refreshToken);
        return new Drive.Builder(transport, GsonFactory.getDefaultInstance(), credential).setRootUrl(Constants.GOOGLE_API_URL)
                .setApplicationName("CloudBuckIt").build();
    }

    private Drive drive() {
        if (mDriveClient == null) {
            mDriveClient = driveClient(selectedAccount.refreshToken);
        }
        return mDriveClient;
    }

    public void initializeGoogleDrive(final String folderId) {
        final Drive drive = drive();
        background(new Job() {
            @Override
            public void run(ExplorerActivity activity) throws Exception {
                // Lists items whose parents include folderId and that are not in the trash.
                show(activity, drive.files().list().setQ("'" + folderId + "' in parents and trashed=false").execute().getItems());
            }
        });
    }

    public void createGoogleDriveFolder(final String name, final String parentId) {
        final Drive drive = drive();
        background(new Job() {
            @Override
            public void run(ExplorerActivity activity) throws Exception {
                // A Drive folder is a file with the folder MIME type, placed under parentId.
                drive.files().insert(new com.google.api.services.drive.model.File().setTitle(name)
                        .setMimeType("application/vnd.google-apps.folder")
                        .setParents(Collections.singletonList(new ParentReference().setId(parentId)))).execute();
                reload(activity);
            }
        });
    }

    public void deleteGoogleDriveFolder(final String id) {
        final Drive drive = drive();
        deleting(new Job() {
            @Override
            public void run(ExplorerActivity activity) throws Exception {
                // Drive's delete removes the item outright rather than moving it to the trash; the
                // explorer learns the outcome through finalizeDelete.
                drive.files().delete(id).execute();
            }
        });
    }

    public void shareGoogleDrive(String link) {
        // The link comes from the caller, and nothing is fetched.
        mActivity.showSharedLinkPopup(link);
    }

    public void uploadGoogleDrive(final String filePath, final String name) {
        final Drive drive = drive();
        mActivity.setupUploaderView();
        background(new Job() {
            @Override
            public void run(ExplorerActivity activity) throws Exception {
                File file = new File(filePath);
                // The MIME type is guessed from the name's extension, e.g. "a.png" gives
                // image/png; an unknown one falls back to application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(name);
                Drive.Files.Insert insert = drive.files().insert(new com.google.api.services.drive.model.File().setTitle(name)
                        .setParents(Collections.singletonList(new ParentReference().setId(activity.mainPath))),
                        new FileContent(type == null ? "application/octet-stream" : type, file));
                // The whole file goes in one request rather than in resumable chunks, so no
                // progress is reported.
                insert.getMediaHttpUploader().setDirectUploadEnabled(true);
                insert.execute();
                reload(activity);
            }
        });
    }

    // ---- Evernote ----

    private EvernoteNoteStoreClient noteStore() {
        // The session is built once. The note store client is made again on each call from the
        // selected account's URL and token, so it follows a change of account.
        if (mEvernote == null) {
            mEvernote = new EvernoteSession.Builder(mActivity).setEvernoteService(EvernoteSession.EvernoteService.PRODUCTION)
                    .build("YOUR_EVERNOTE_CONSUMER_KEY", "YOUR_EVERNOTE_CONSUMER_SECRET");
        }
        return mEvernote.getEvernoteClientFactory().getNoteStoreClient(selectedAccount.noteStoreUrl, selectedAccount.accessToken);
    }

    /**
     * "/" lists the notebooks; a notebook's guid lists its notes.
     */
    public void initializeEvernote(final String path) {
        final EvernoteNoteStoreClient noteStore = noteStore();
        background(new Job() {
            @Override
            public void run(ExplorerActivity activity) throws Exception {
                // Set so the explorer knows whether notebooks or notes are listed.
                activity.isRoot = path.equals("/");
                if (activity.isRoot) {
                    show(activity, noteStore.listNotebooks());
                } else {
                    NoteFilter filter = new NoteFilter();
                    filter.setNotebookGuid(path);
                    // At most the first 250 notes, from offset 0, of the notebook whose guid is
                    // path.
                    show(activity, noteStore.findNotes(filter, 0, 250).getNotes());
                }
            }
        });
    }

    /**
     * A note in the open notebook, or at the root (inNotebook false) a notebook.
     */
    public void createNoteForEvernote(final String name, final boolean inNotebook) {
        final EvernoteNoteStoreClient noteStore = noteStore();
        background(new Job() {
            @Override
            public void run(ExplorerActivity activity) throws Exception {
                // Inside a notebook, mainPath holds its guid.
                if (inNotebook) {
                    Note note = new Note();
                    note.setTitle(name);
                    note.setNotebookGuid(activity.mainPath);
                    // A new note needs valid ENML content, here an empty en-note document.
                    note.setContent("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note></en-note>");
                    noteStore.createNote(note);
                } else {
                    Notebook notebook = new Notebook();
                    notebook.setName(name);
                    noteStore.createNotebook(notebook);
                }
                reload(activity);
            }
        });
    }

    public void deleteEvernote(final String guid) {
        final EvernoteNoteStoreClient noteStore = noteStore();
        deleting(new Job() {
            @Override
            public void run(ExplorerActivity activity) throws Exception {
                noteStore.deleteNote(guid);
            }
        });
    }

    /**
     * A shared note's address: the account's shard, then "sh", the note and its share key.
     */
    public void shareEvernote(final String guid) {
        final EvernoteNoteStoreClient noteStore = noteStore();
        // The address up to its last '/', e.g. "a/b/notestore" gives "a/b". It is computed on the
        // calling thread, so a URL with no '/' throws there.
        final String shard = selectedAccount.noteStoreUrl.substring(0, selectedAccount.noteStoreUrl.lastIndexOf('/'));
        background(new Job() {
            @Override
            public void run(ExplorerActivity activity) {
                String link = null;
                try {
                    // shareNote returns the share key; any failure shows the popup with null.
                    link = shard + "/sh/" + guid + "/" + noteStore.shareNote(guid);
                } catch (Exception ignored) {
                }
                activity.showSharedLinkPopup(link);
            }
        });
    }

    // ---- Instagram ----

    /**
     * The account's recent media, each an object with its id and image addresses.
     */
    public void initializeInstagram() {
        // The token is read at call time and URL-encoded into the query.
        final String token = selectedAccount.accessToken;
        background(new Job() {
            @Override
            public void run(ExplorerActivity activity) throws Exception {
                // request() throws on a status of 400 or above; only the first page of recent
                // media is read.
                JSONArray data = new JSONObject(read(request("GET", Constants.INSTAGRAM_URL + "v1/users/self/media/recent/?access_token="
                        + URLEncoder.encode(token, "UTF-8"), null, null, null))).getJSONArray("data");
                ArrayList<JSONObject> items = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    items.add(data.getJSONObject(i));
                }
                show(activity, items);
            }
        });
    }

    // ---- Flickr ----

    public Flickr flickr() throws Exception {
        // Built afresh on each call, with host and port from Constants; AuthenticationActivity
        // uses it for the sign-in too.
        return new Flickr(FLICKR_KEY, FLICKR_SECRET, new REST(Constants.FLICKR_HOST, Constants.FLICKR_PORT));
    }

    /**
     * At "/" the account's photosets; inside a set its photos, with their original's address.
     */
    public void initializeFlickr() {
        final AccountModel account = selectedAccount;
        background(new Job() {
            @Override
            public void run(ExplorerActivity activity) throws Exception {
                OAuth auth = new OAuth();
                auth.setToken(new OAuthToken(account.accessToken, account.accessTokenSecret));
                // flickrj reads the token from the current thread's RequestContext, so it is set
                // on the worker thread right before the calls.
                RequestContext.getRequestContext().setOAuth(auth);
                PhotosetsInterface photosets = flickr().getPhotosetsInterface();
                if (activity.mainPath.equals("/")) {
                    // The account's service id is the Flickr user id saved at link time.
                    show(activity, photosets.getList(account.serviceId).getPhotosets());
                } else {
                    // mainPath holds a photoset id. The arguments ask for url_o, no privacy
                    // filter, 500 photos per page and the first page.
                    show(activity, photosets.getPhotos(activity.mainPath, Collections.singleton("url_o"), 0, 500, 1).getPhotoList());
                }
            }
        });
    }

    // ---- HTTP, for the services the app speaks to itself ----

    /**
     * Sends a request and returns the connection once it has answered below 400.
     */
    public static HttpURLConnection request(String method, String url, String authorization, String type, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // Redirects are not followed, so the Location header of the answer itself can be read, as
        // the SugarSync calls do.
        connection.setInstanceFollowRedirects(false);
        if (authorization != null) {
            connection.setRequestProperty("Authorization", authorization);
        }
        // Content-Type is set only when there is a body, and the body is written as UTF-8.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            connection.getOutputStream().write(body.getBytes("UTF-8"));
        }
        // Reading the code sends the request; 3xx answers are returned, not thrown.
        if (connection.getResponseCode() >= 400) {
            throw new Exception("The service answered " + connection.getResponseCode() + " " + connection.getResponseMessage());
        }
        return connection;
    }

    public static String read(HttpURLConnection connection) throws Exception {
        // Reads the whole body as UTF-8 and closes the stream.
        try (InputStream in = connection.getInputStream()) {
            return IOUtils.toString(in, "UTF-8");
        }
    }

    // ---- Copy ----

    /**
     * Copy's OAuth 1.0a service, for signing in and signing requests.
     */
    public static OAuthService copy() {
        // A new service is built on each call from the key, the secret and the endpoints below.
        return new ServiceBuilder().provider(new DefaultApi10a() {
            @Override
            public String getRequestTokenEndpoint() {
                return Constants.COPY_URL + "oauth/request";
            }

            @Override
            public String getAccessTokenEndpoint() {
                return Constants.COPY_URL + "oauth/access";
            }

            @Override
            public String getAuthorizationUrl(Token requestToken) {
                return Constants.COPY_URL + "applications/authorize?oauth_token=" + requestToken.getToken();
            }
        }).apiKey(COPY_KEY).apiSecret(COPY_SECRET).callback(COPY_CALLBACK).build();
    }

    /**
     * A Copy API call signed with the token and secret.
     */
    public static HttpURLConnection copyRequest(String method, String path, String token, String secret, String json) throws Exception {
        // The signature covers method and URL, so both are passed unchanged to signing and to
        // sending.
        return request(method, Constants.COPY_URL + path, copyAuthorization(method, path, token, secret), "application/json", json);
    }

    /**
     * The OAuth Authorization header of a Copy API call.
     */
    private static String copyAuthorization(String method, String path, String token, String secret) {
        // Signed as an empty request with the same method and URL; only its Authorization header
        // is carried over to the real connection.
        OAuthRequest signed = new OAuthRequest(Verb.valueOf(method), Constants.COPY_URL + path);
        copy().signRequest(new Token(token, secret), signed);
        return signed.getHeaders().get("Authorization");
    }

    private HttpURLConnection copyRequest(String method, String path, String json) throws Exception {
        // Reads the selected account's token when the worker runs, not when the job was scheduled.
        return copyRequest(method, path, selectedAccount.accessToken, selectedAccount.accessTokenSecret, json);
    }

    /**
     * The folder's children, as objects with name, path, type ("dir" or "file"), size and
     * modified_time.
     */
    public void initializeCopyClient(final String path) {
        background(new Job() {
            @Override
            public void run(ExplorerActivity activity) throws Exception {
                // path is appended as it is and must start with "/", e.g. "/Photos" asks for
                // "rest/meta/copy/Photos".
                JSONArray children = new JSONObject(read(copyRequest("GET", "rest/meta/copy" + path, null))).getJSONArray("children");
                ArrayList<JSONObject> items = new ArrayList<>();
                for (int i = 0; i < children.length(); i++) {
                    items.add(children.getJSONObject(i));
                }
                show(activity, items);
            }
        });
    }

    public void createCopyFolder(final String name, final String path) {
        background(new Job() {
            @Override
            public void run(ExplorerActivity activity) throws Exception {
                // The empty body makes request() send a Content-Type. For example, "/Photos" and
                // "Trip" post to "rest/files/Photos/Trip".
                copyRequest("POST", "rest/files" + child(path, name), "");
                reload(activity);
            }
        });
    }

    public void deleteCopyFile(String path, final JSONObject obj) {
        deleting(new Job() {
            @Override
            public void run(ExplorerActivity activity) throws Exception {
                // The item's own path, read from its object, names what is deleted.
                copyRequest("DELETE", "rest/files" + obj.getString("path"), null);
            }
        });
    }

    /**
     * With download set, the file is fetched into Downloads; otherwise a public link is made.
     */
    public void shareCopyLink(String path, final JSONObject obj, final boolean download) {
        final AccountModel account = selectedAccount;
        background(new Job() {
            @Override
            public void run(ExplorerActivity activity) throws Exception {
                String filePath = obj.getString("path");
                if (download) {
                    // The download manager cannot sign requests, so the Authorization header for
                    // this GET is made now and sent with it.
                    downloadFileAtPath(Constants.COPY_URL + "rest/files" + filePath, obj.getString("name"), "Authorization",
                            copyAuthorization("GET", "rest/files" + filePath, account.accessToken, account.accessTokenSecret));
                    return;
                }
                String link = null;
                try {
                    // Asks for a public link to the one path; a failure shows the popup with null.
                    link = new JSONObject(read(copyRequest("POST", "rest/links", new JSONObject().put("public", true)
                            .put("paths", new JSONArray().put(filePath)).toString()))).getString("url");
                } catch (Exception ignored) {
                }
                activity.showSharedLinkPopup(link);
            }
        });
    }

    // ---- SugarSync ----

    private static final String SUGARSYNC_KEYS = "<accessKeyId>YOUR_SUGARSYNC_ACCESS_KEY</accessKeyId><privateAccessKey>YOUR_SUGARSYNC_PRIVATE_KEY</privateAccessKey>";

    /**
     * The user's refresh token for this username and password; a wrong pair fails.
     */
    public static String sugarSyncRefreshToken(String username, String password) throws Exception {
        // The username and password are escaped into XML. The refresh token is the Location header
        // of the answer, and a wrong pair fails in request().
        return request("POST", Constants.SUGARSYNC_URL + "app-authorization", null, "application/xml", "<appAuthorization><username>"
                + xml(username) + "</username><password>" + xml(password) + "</password><application>YOUR_SUGARSYNC_APP_ID</application>"
                + SUGARSYNC_KEYS + "</appAuthorization>").getHeaderField("Location");
    }

    public static String sugarSyncAccessToken(String refreshToken) throws Exception {
        // The access token is likewise the Location of the answer.
        return request("POST", Constants.SUGARSYNC_URL + "authorization", null, "application/xml", "<tokenAuthRequest>" + SUGARSYNC_KEYS
                + "<refreshToken>" + xml(refreshToken) + "</refreshToken></tokenAuthRequest>").getHeaderField("Location");
    }

    private static String xml(String text) {
        // "&" is replaced first so the entities added after it are not escaped again: "a<b&c"
        // gives "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * A SugarSync answer's elements, each child's text under its name.
     */
    public static Element sugarSync(String url, String accessToken) throws Exception {
        // The access token goes, as it is, as the Authorization header.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(request("GET", url, accessToken, null, null).getInputStream()).getDocumentElement();
    }

    public static String text(Element element, String name) {
        // The first element of that name at any depth; a missing one throws NullPointerException.
        return element.getElementsByTagName(name).item(0).getTextContent();
    }

    private String sugarSyncToken() throws Exception {
        // Fetched on first use and kept until resetAllClients.
        if (sugarSycnAccessToken == null) {
            sugarSycnAccessToken = sugarSyncAccessToken(selectedAccount.refreshToken);
        }
        return sugarSycnAccessToken;
    }

    /**
     * "/" lists the user's sync folders; below it path is a folder's contents address. Folders
     * carry their type and contents address, files their fileData address.
     */
    public void initializeSugarSync(final String path) {
        background(new Job() {
            @Override
            public void run(ExplorerActivity activity) throws Exception {
                // At "/", the user element's syncfolders text is the address of the sync folder
                // list, which is then read like any folder.
                String contents = path.equals("/") ? text(sugarSync(Constants.SUGARSYNC_URL + "user", sugarSyncToken()), "syncfolders") : path;
                NodeList nodes = sugarSync(contents, sugarSyncToken()).getChildNodes();
                ArrayList<JSONObject> items = new ArrayList<>();
                for (int i = 0; i < nodes.getLength(); i++) {
                    // Only element children become items; whitespace text nodes between them are
                    // skipped.
                    if (nodes.item(i) instanceof Element) {
                        Element node = (Element) nodes.item(i);
                        JSONObject item = new JSONObject();
                        if (node.hasAttribute("type")) {
                            item.put("type", node.getAttribute("type"));
                        }
                        NodeList fields = node.getChildNodes();
                        for (int j = 0; j < fields.getLength(); j++) {
                            if (fields.item(j) instanceof Element) {
                                // Each child element becomes a key holding its text, so nested
                                // elements collapse into their joined text.
                                item.put(fields.item(j).getNodeName(), fields.item(j).getTextContent());
                            }
                        }
                        items.add(item);
                    }
                }
                show(activity, items);
            }
        });
    }

    /**
     * A folder inside the open one, whose address is its contents address less "/contents".
     */
    public void createSugarSyncFolder(final String name, final String path) {
        background(new Job() {
            @Override
            public void run(ExplorerActivity activity) throws Exception {
                // Only a folder's contents address ends this way; the sync folder list doesn't, so
                // nothing can be made there. For example, "X/contents" posts to "X".
                if (!path.endsWith("/contents")) {
                    throw new Exception("A folder can't be created among the sync folders");
                }
                request("POST", path.substring(0, path.length() - "/contents".length()), sugarSyncToken(), "application/xml",
                        "<folder><displayName>" + xml(name) + "</displayName></folder>");
                reload(activity);
            }
        });
    }

    public void deleteSugarSyncFile(final JSONObject obj) {
        deleting(new Job() {
            @Override
            public void run(ExplorerActivity activity) throws Exception {
                // Deletes by the item's "ref" field, the address copied from its element.
                request("DELETE", obj.getString("ref"), sugarSyncToken(), null, null);
            }
        });
    }
}
