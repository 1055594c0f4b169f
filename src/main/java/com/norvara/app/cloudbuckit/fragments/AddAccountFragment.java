/*
 * Shows a button for each cloud service and runs that service's sign-in, then stores the resulting
 * account through the ApiManager singleton. Some buttons only start AuthenticationActivity with an
 * accountType extra. Dropbox, OneDrive, Box, Evernote and Instagram run their provider SDK in
 * place. Each in-place flow ends the same way: look up a stored account by service name and
 * provider user id, fill its fields, then call addAccount if none was found or updateAccount if
 * one was. The host's sweetIndicator stays up while work is pending. Dropbox completes in onResume
 * after its external login returns, and Evernote completes in authenticateEvernote.
 */
package com.norvara.app.cloudbuckit.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.models.BoxSession;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.asyncclient.EvernoteCallback;
import com.evernote.edam.type.User;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveOperationListener;
import com.microsoft.live.LiveStatus;
import com.norvara.app.cloudbuckit.AuthenticationActivity;
import com.norvara.app.cloudbuckit.MainActivity;
import com.norvara.app.cloudbuckit.R;
import com.norvara.app.cloudbuckit.api.ApiManager;
import com.norvara.app.cloudbuckit.libraries.instagram.InstagramApp;
import com.norvara.app.cloudbuckit.models.AccountModel;
import com.norvara.app.cloudbuckit.utilities.Utilities;
import com.norvara.app.cloudbuckit.widgets.alertbox.SweetAlertDialog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class AddAccountFragment extends Fragment {

    /**
     * Button rows bound in onCreateView. Each click starts one provider's sign-in.
     */
    private LinearLayout dropboxBtn, googleBtn, oneDriveBtn, sugarSyncBtn, copyBtn;
    private LinearLayout boxBtn, amazonBtn, evernoteBtn, megaBtn, flickrBtn, instagramBtn;
    private LinearLayout ftpBtn, ftpsBtn, sftpBtn;

    /**
     * The host activity. Its sweetIndicator is the progress dialog that every flow shows and
     * dismisses.
     */
    private MainActivity mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the host is a MainActivity.
        mContext = (MainActivity) getActivity();
        // Registers this instance on the host so the host can call back into it, for example
        // authenticateEvernote.
        mContext.addAccountFragment = this;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_add_account, container, false);

        dropboxBtn = (LinearLayout) view.findViewById(R.id.dropboxBtn);
        googleBtn = (LinearLayout) view.findViewById(R.id.googleBtn);
        oneDriveBtn = (LinearLayout) view.findViewById(R.id.oneDriveBtn);
        sugarSyncBtn = (LinearLayout) view.findViewById(R.id.sugarSyncBtn);
        copyBtn = (LinearLayout) view.findViewById(R.id.copyBtn);
        boxBtn = (LinearLayout) view.findViewById(R.id.boxBtn);
        amazonBtn = (LinearLayout) view.findViewById(R.id.amazonBtn);
        evernoteBtn = (LinearLayout) view.findViewById(R.id.evernoteBtn);
        megaBtn = (LinearLayout) view.findViewById(R.id.megaBtn);
        flickrBtn = (LinearLayout) view.findViewById(R.id.flickrBtn);
        instagramBtn = (LinearLayout) view.findViewById(R.id.instagramBtn);
        ftpBtn  = (LinearLayout) view.findViewById(R.id.ftpBtn);
        ftpsBtn = (LinearLayout) view.findViewById(R.id.ftpsBtn);

        dropboxBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Dropbox session and API are stored on the ApiManager singleton rather than
                // locally. The login leaves this screen, and onResume must find the same session
                // when the user comes back.
                AppKeyPair appKeys = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
                AndroidAuthSession session = new AndroidAuthSession(appKeys);
                ApiManager.getInstance().mDBApi = new DropboxAPI<>(session);
                // Starts the external Dropbox login. The indicator is not shown here. onResume
                // shows it once the login has succeeded.
                ApiManager.getInstance().mDBApi.getSession().startAuthentication(AddAccountFragment.this.mContext);
            }
        });

        googleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Services handled by AuthenticationActivity are started with an accountType extra
                // naming the service. The same pattern repeats for Copy, SugarSync, Mega, Flickr,
                // FTP and FTPS.
                Intent myIntent = new Intent(AddAccountFragment.this.mContext, AuthenticationActivity.class);
                myIntent.putExtra("accountType", "GoogleDrive");
                startActivity(myIntent);
            }
        });

        oneDriveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveAuthClient mAuthClient = new LiveAuthClient(AddAccountFragment.this.mContext, "YOUR_ONEDRIVE_CLIENT_ID", "YOUR_ONEDRIVE_CLIENT_SECRET");
                // The split allows optional spaces around commas. This string yields a list of
                // five scopes, from "wl.signin" through "wl.offline_access".
                List<String> scopes = Arrays.asList("wl.signin,wl.basic,wl.skydrive,wl.skydrive_update,wl.offline_access".split("\\s*,\\s*"));
                // Shown before login. It is dismissed on an auth error or on a failure inside
                // callOneDriveApi.
                AddAccountFragment.this.mContext.sweetIndicator.show();
                mAuthClient.login(AddAccountFragment.this.mContext, scopes, new LiveAuthListener() {
                    @Override
                    public void onAuthError(LiveAuthException exception, Object userState) {
                        AddAccountFragment.this.mContext.sweetIndicator.dismiss();
                        new SweetAlertDialog(AddAccountFragment.this.mContext, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Oops...")
                                .setContentText("Unable to authenticate. An error has occurred")
                                .show();

                    }

                    @Override
                    public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
                        // The client is kept on the singleton because callOneDriveApi and later
                        // code read it from there, not from this callback.
                        ApiManager.getInstance().mLiveClient = new LiveConnectClient(session);
                        callOneDriveApi();
                    }
                });
            }
        });

        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(AddAccountFragment.this.mContext, AuthenticationActivity.class);
                myIntent.putExtra("accountType", "Copy");
                startActivity(myIntent);
            }
        });

        sugarSyncBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(AddAccountFragment.this.mContext, AuthenticationActivity.class);
                myIntent.putExtra("accountType", "SugarSync");
                startActivity(myIntent);
            }
        });

        boxBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Box shows the indicator first. onAuthCreated saves the account and onAuthFailure
                // dismisses the indicator with an error.
                AddAccountFragment.this.mContext.sweetIndicator.show();
                final BoxSession session = new BoxSession(AddAccountFragment.this.mContext);
                session.setSessionAuthListener(new BoxAuthentication.AuthListener() {
                    @Override
                    public void onRefreshed(BoxAuthentication.BoxAuthenticationInfo info) {
                    }

                    @Override
                    public void onAuthCreated(BoxAuthentication.BoxAuthenticationInfo info) {

                        String name = info.getUser().getName();
                        String id = info.getUser().getId();

                        boolean saveAccount = false;

                        // A non-null result means this Box user is already stored. Updating that
                        // object keeps any values it holds in fields not assigned below. Null
                        // means a fresh model, which is then added instead.
                        AccountModel mAccount = ApiManager.getInstance().accountForKey("Box", String.valueOf(id));

                        if (mAccount == null) {
                            saveAccount = true;
                            mAccount = new AccountModel();
                        }

                        mAccount.title = name;
                        // For Box, the refresh token is stored in the authToken field.
                        mAccount.authToken = info.refreshToken();
                        mAccount.serviceId = String.valueOf(id);

                        if (saveAccount) {
                            ApiManager.getInstance().addAccount(AddAccountFragment.this.mContext, mAccount, "Box", false);
                        } else {
                            ApiManager.getInstance().updateAccount(AddAccountFragment.this.mContext, mAccount, "Box", false);
                        }

                    }

                    @Override
                    public void onAuthFailure(BoxAuthentication.BoxAuthenticationInfo info, Exception ex) {
                        AddAccountFragment.this.mContext.sweetIndicator.dismiss();
                        new SweetAlertDialog(AddAccountFragment.this.mContext, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Oops...")
                                .setContentText("An error has occurred while authorization")
                                .show();
                    }

                    @Override
                    public void onLoggedOut(BoxAuthentication.BoxAuthenticationInfo info, Exception ex) {

                    }
                });
                session.authenticate();
            }
        });

        amazonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        evernoteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // asSingleton registers this session, so the EvernoteSession.getInstance() calls
                // in authenticateEvernote return it.
                ApiManager.getInstance().mEvernote = new EvernoteSession.Builder(AddAccountFragment.this.mContext)
                        .setEvernoteService(EvernoteSession.EvernoteService.PRODUCTION)
                        .build("YOUR_EVERNOTE_CONSUMER_KEY", "YOUR_EVERNOTE_CONSUMER_SECRET").asSingleton();
                // Starts the Evernote login. No indicator is shown here, and the account is saved
                // only when authenticateEvernote runs.
                ApiManager.getInstance().mEvernote.authenticate(AddAccountFragment.this.mContext);
            }
        });

        megaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(AddAccountFragment.this.mContext, AuthenticationActivity.class);
                myIntent.putExtra("accountType", "Mega");
                startActivity(myIntent);
            }
        });

        instagramBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The client and its redirect URI are kept on the singleton, so the listener below
                // reads id, names and token from it after authorization.
                ApiManager.getInstance().mInstagramClient = new InstagramApp(AddAccountFragment.this.mContext, "YOUR_INSTAGRAM_CLIENT_ID", "YOUR_INSTAGRAM_CLIENT_SECRET", "istaoauth://cloudbuckit");
                ApiManager.getInstance().mInstagramClient.setListener(new InstagramApp.OAuthAuthenticationListener() {
                    @Override
                    public void onSuccess() {
                        // The indicator is shown only after Instagram has reported success.
                        // Failure dismisses it.
                        AddAccountFragment.this.mContext.sweetIndicator.show();

                        boolean saveAccount = false;
                        // The Instagram numeric id, converted to a string, is the lookup key, so
                        // signing in again with the same user updates that account.
                        AccountModel instagramAcc = ApiManager.getInstance().accountForKey("Instagram", String.valueOf(ApiManager.getInstance().mInstagramClient.getId()));

                        if (instagramAcc == null) {
                            saveAccount = true;
                            instagramAcc = new AccountModel();
                        }

                        instagramAcc.accountType = "Instagram";
                        instagramAcc.username = ApiManager.getInstance().mInstagramClient.getUserName();
                        instagramAcc.title = ApiManager.getInstance().mInstagramClient.getName();

                        // Falls back to the username when the display name is empty. A name of ""
                        // and a username of "user_1" give the title "user_1".
                        if (instagramAcc.title.equals("")) {
                            instagramAcc.title = instagramAcc.username;
                        }
                        instagramAcc.accessToken = ApiManager.getInstance().mInstagramClient.mSession.getAccessToken();
                        instagramAcc.serviceId = String.valueOf(ApiManager.getInstance().mInstagramClient.getId());

                        if (saveAccount) {
                            ApiManager.getInstance().addAccount(AddAccountFragment.this.mContext, instagramAcc, "Instagram", false);
                        } else {
                            ApiManager.getInstance().updateAccount(AddAccountFragment.this.mContext, instagramAcc, "Instagram", false);
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        AddAccountFragment.this.mContext.sweetIndicator.dismiss();
                        new SweetAlertDialog(AddAccountFragment.this.mContext, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Oops...")
                                .setContentText(error)
                                .show();
                    }
                }) ;
                // Starts the OAuth flow. onSuccess or onFail on the listener above reports the
                // result.
                ApiManager.getInstance().mInstagramClient.authorize();
            }
        });

        flickrBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(AddAccountFragment.this.mContext, AuthenticationActivity.class);
                myIntent.putExtra("accountType", "Flickr");
                startActivity(myIntent);
            }
        });

        ftpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(AddAccountFragment.this.mContext, AuthenticationActivity.class);
                myIntent.putExtra("accountType", "FTP");
                startActivity(myIntent);
            }
        });

        ftpsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(AddAccountFragment.this.mContext, AuthenticationActivity.class);
                myIntent.putExtra("accountType", "FTPS");
                startActivity(myIntent);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs only after the Dropbox button has created mDBApi. authenticationSuccessful is true
        // once the external login returned with approval.
        if (ApiManager.getInstance().mDBApi != null) {
            if (ApiManager.getInstance().mDBApi.getSession().authenticationSuccessful()) {
                this.mContext.sweetIndicator.show();
                // The session must finish authentication before any API call. The accountInfo
                // request is then moved off the main thread because it does network I/O.
                ApiManager.getInstance().mDBApi.getSession().finishAuthentication();
                new CallDropboxApi().execute();
            } else {
                // The login was cancelled or failed, so any shown indicator is cleared.
                this.mContext.sweetIndicator.dismiss();
            }
        }
    }

    /**
     * Fetches the signed-in profile ("me") through the client stored in onAuthComplete, then saves
     * it as a OneDrive account keyed by the profile id.
     */
    private void callOneDriveApi() {
        ApiManager.getInstance().mLiveClient.getAsync("me", new LiveOperationListener() {
            @Override
            public void onError(LiveOperationException exception, LiveOperation operation) {
                AddAccountFragment.this.mContext.sweetIndicator.dismiss();
                Utilities.displayError("Unable to authenticate. " + exception.getLocalizedMessage(), AddAccountFragment.this.mContext);
            }

            @Override
            public void onComplete(LiveOperation operation) {
                JSONObject result = operation.getResult();
                // The Live API can report failure inside the JSON body while still reaching
                // onComplete, so the "error" key is checked before reading fields.
                if (result.has("error")) {
                    AddAccountFragment.this.mContext.sweetIndicator.dismiss();
                    Utilities.displayError("Unable to authenticate", AddAccountFragment.this.mContext);
                } else {
                    // getString throws when "name" or "id" is absent. The catch below turns that,
                    // or any other exception, into an error dialog and dismisses the indicator.
                    try {
                        String name = result.getString("name");
                        String id = result.getString("id");
                        // The session's refresh token is what gets stored, in the refreshToken
                        // field.
                        String refreshToken = ApiManager.getInstance().mLiveClient.getSession().getRefreshToken();

                        boolean saveAccount = false;
                        AccountModel mAccount = ApiManager.getInstance().accountForKey("OneDrive", String.valueOf(id));

                        if (mAccount == null) {
                            saveAccount = true;
                            mAccount = new AccountModel();
                        }

                        mAccount.accountType = "OneDrive";
                        mAccount.title = name;
                        mAccount.refreshToken = refreshToken;
                        mAccount.serviceId = String.valueOf(id);

                        if (saveAccount) {
                            ApiManager.getInstance().addAccount(AddAccountFragment.this.mContext, mAccount, "OneDrive", false);
                        } else {
                            ApiManager.getInstance().updateAccount(AddAccountFragment.this.mContext, mAccount, "OneDrive", false);
                        }

                    } catch (Exception ex) {
                        AddAccountFragment.this.mContext.sweetIndicator.dismiss();
                        Utilities.displayError("Unable to authenticate. " + ex.getLocalizedMessage(), AddAccountFragment.this.mContext);
                    }
                }
            }
        });
    }

    /**
     * Fetches the Dropbox account off the main thread. A DropboxException is printed and turned
     * into a null result, which onPostExecute treats as failure.
     */
    private class CallDropboxApi extends AsyncTask<String, Void, DropboxAPI.Account> {

        @Override
        protected DropboxAPI.Account doInBackground(String... params) {
            DropboxAPI.Account account = null;

            try {
                account = ApiManager.getInstance().mDBApi.accountInfo();
            } catch (DropboxException e) {
                e.printStackTrace();
            }
            return account;
        }

        @Override
        protected void onPostExecute(DropboxAPI.Account result) {
            if (result != null) {
                String name = result.displayName;
                // The token pair must be read before mDBApi is cleared two lines below, since the
                // session is reachable only through it. Clearing it also makes later onResume
                // calls skip the Dropbox branch.
                AccessTokenPair tokens = ApiManager.getInstance().mDBApi.getSession().getAccessTokenPair();
                String accessToken = tokens.key;
                String accessTokenSecret = tokens.secret;
                // The numeric uid is converted to a string to match the serviceId key used for
                // lookup and storage.
                long id = result.uid;
                ApiManager.getInstance().mDBApi = null;
                boolean saveAccount = false;
                AccountModel mAccount = ApiManager.getInstance().accountForKey("Dropbox", String.valueOf(id));

                if (mAccount == null) {
                    mAccount = new AccountModel();
                    saveAccount = true;
                }

                mAccount.accountType = "Dropbox";
                mAccount.title = name;
                mAccount.accessToken = accessToken;
                mAccount.serviceId = String.valueOf(id);
                mAccount.accessTokenSecret = accessTokenSecret;

                if (saveAccount) {
                    ApiManager.getInstance().addAccount(AddAccountFragment.this.mContext, mAccount, "Dropbox", false);
                } else {
                    ApiManager.getInstance().updateAccount(AddAccountFragment.this.mContext, mAccount, "Dropbox", false);
                }

            } else {
                // On failure the indicator is dismissed with no message, and mDBApi stays set.
                AddAccountFragment.this.mContext.sweetIndicator.dismiss();
            }
        }
    }

    /**
     * Chains two async Evernote calls: first the user, then the note store URL. The outer User is
     * captured as final so the inner callback can build the account from both. It expects the
     * singleton registered by the Evernote button.
     */
    public void authenticateEvernote() {
        EvernoteSession.getInstance().getEvernoteClientFactory().getUserStoreClient().getUserAsync(new EvernoteCallback<User>() {

            @Override
            public void onSuccess(final User result) {
                EvernoteSession.getInstance().getEvernoteClientFactory().getUserStoreClient().getNoteStoreUrlAsync(new EvernoteCallback<String>() {

                    @Override
                    public void onSuccess(String noteStoreUrl) {
                        // Unlike the other flows, the indicator appears only after both lookups
                        // have succeeded. It stays up while the account is saved.
                        AddAccountFragment.this.mContext.sweetIndicator.show();
                        boolean saveAccount = false;
                        AccountModel evernoteAcc = ApiManager.getInstance().accountForKey("Evernote", String.valueOf(result.getId()));

                        if (evernoteAcc == null) {
                            saveAccount = true;
                            evernoteAcc = new AccountModel();
                        }

                        evernoteAcc.accountType = "Evernote";
                        evernoteAcc.title = result.getUsername();
                        // The session's auth token is stored as the access token, along with the
                        // note store URL fetched above.
                        evernoteAcc.accessToken = EvernoteSession.getInstance().getAuthToken();
                        evernoteAcc.serviceId = String.valueOf(result.getId());
                        evernoteAcc.noteStoreUrl = noteStoreUrl;

                        if (saveAccount) {
                            ApiManager.getInstance().addAccount(AddAccountFragment.this.mContext, evernoteAcc, "Evernote", false);
                        } else {
                            ApiManager.getInstance().updateAccount(AddAccountFragment.this.mContext, evernoteAcc, "Evernote", false);
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        AddAccountFragment.this.mContext.sweetIndicator.dismiss();
                        Utilities.displayError("Unable to authenticate. " + e.getLocalizedMessage(), AddAccountFragment.this.mContext);

                    }
                });
            }

            @Override
            public void onException(Exception e) {
                // A failure of either call, this outer one or the inner note store lookup,
                // dismisses the indicator and shows the exception message.
                AddAccountFragment.this.mContext.sweetIndicator.dismiss();
                Utilities.displayError("Unable to authenticate. " + e.getLocalizedMessage(), AddAccountFragment.this.mContext);
            }
        });


    }
}
