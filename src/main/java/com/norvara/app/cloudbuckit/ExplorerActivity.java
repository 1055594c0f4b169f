/*
 * Shows one folder of the account held in ApiManager.selectedAccount as a searchable list, and
 * sends refresh, create-folder, upload, share, delete and download actions to per-service
 * ApiManager methods chosen by comparing the account type string. onCreate reads the folder path
 * or id and its display title from the launching Intent, wires the header, search box and options
 * menu, then calls initializeFiles to ask ApiManager for the folder's contents. repopulate
 * rebuilds the list from mainAccountsList once that list holds the contents, and a tap on a folder
 * row starts a new ExplorerActivity for the child, so going deeper pushes activities onto the back
 * stack. The ApiManager singleton and this activity share state both ways: ApiManager.mActivity
 * points at this instance, and callbacks such as finalizeDelete and showSharedLinkPopup move their
 * work onto the UI thread.
 */
package com.norvara.app.cloudbuckit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.box.androidsdk.content.models.BoxItem;
import com.dropbox.client2.DropboxAPI;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.services.drive.model.File;
import com.googlecode.flickrjandroid.photos.Photo;
import com.googlecode.flickrjandroid.photosets.Photoset;
import com.norvara.app.cloudbuckit.adapters.FilesAdapter;
import com.norvara.app.cloudbuckit.api.ApiManager;
import com.norvara.app.cloudbuckit.libraries.mega.MegaNode;
import com.norvara.app.cloudbuckit.utilities.Preferences;
import com.norvara.app.cloudbuckit.utilities.Utilities;
import com.norvara.app.cloudbuckit.widgets.EditTextViewWithFont;
import com.norvara.app.cloudbuckit.widgets.TextViewWithFont;
import com.norvara.app.cloudbuckit.widgets.alertbox.SweetAlertDialog;
import com.pnikosis.materialishprogress.ProgressWheel;

import it.sauronsoftware.ftp4j.FTPFile;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class ExplorerActivity extends BaseActivity {
    /**
     * Request code given to startActivityForResult when FileExplore is opened from the "Upload
     * File" menu item; onActivityResult only starts an upload when the returned request code
     * matches it.
     */
    public static final int RESULT_FILE_PICK = 1002;
    //folder for main operation of opertions
    public String mainPath = "/", mainTitle = "/";
    //explorer Object
    private ListView listView;
    /**
     * The list the FilesAdapter is built on; repopulate clears it and refills it from
     * mainAccountsList, so it is a separate list whose elements are the same objects.
     */
    public ArrayList<Object> accountsList = new ArrayList<Object>();
    /**
     * Full contents of the current folder as loaded for the account; initializeFiles shows its
     * size as the file count, and repopulate copies it into accountsList.
     */
    public ArrayList<Object> mainAccountsList = new ArrayList<Object>();
    /**
     * Null until the first repopulate, which the search watcher checks for. Row positions in the
     * share, delete, download and tap handlers are looked up in mAdapter.filesList, not in
     * accountsList.
     */
    private FilesAdapter mAdapter;
    private ImageView optionsBtn;
    private TextViewWithFont accountTitle, accountPath, filesCount;
    private PopupMenu optionsMenu;
    /**
     * Copied once from the selected account in onCreate; every dispatch chain below compares it
     * with fixed strings such as "Dropbox" or "FTP". A value that matches no branch makes those
     * methods do nothing beyond showing the progress indicator or overlay.
     */
    public String mAccountType;
    public String oneDriveRoot;
    public TextViewWithFont cancelBtn;
    private TextViewWithFont downloaderTitle;
    public TextViewWithFont downloaderText;
    /**
     * Shared overlay for both download and upload progress: hidden in onCreate, shown by
     * setupDownloaderView or setupUploaderView, and hidden again by the download cancel button.
     */
    public RelativeLayout downloaderView;
    /**
     * Both setup methods reset this to 0 before the overlay is shown, so a new transfer does not
     * start from the previous transfer's progress.
     */
    public ProgressWheel mProgressBar;
    //search box
    private EditTextViewWithFont searchBox;
    //accountImage
    private ImageView accountImg;
    //for detecting root folder of an evernote account
    public boolean isRoot = false;

    @Override
    public void onResume() {
        super.onResume();
        // A child ExplorerActivity sets mActivity to itself in onCreate; setting it again here
        // means that after Back the singleton refers to this instance again, whichever instance
        // was resumed last.
        ApiManager.getInstance().mActivity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explorer);
        //initialize current activity
        ApiManager.getInstance().mActivity = this;
        //initialize progress bar
        cancelBtn = (TextViewWithFont) findViewById(R.id.downloadCancelBtn);
        mProgressBar = (ProgressWheel) findViewById(R.id.progressBar);
        downloaderText = (TextViewWithFont) findViewById(R.id.downloaderText);
        downloaderTitle = (TextViewWithFont) findViewById(R.id.downloaderTitle);
        downloaderView = (RelativeLayout) findViewById(R.id.downloaderView);
        // Kept hidden until a transfer starts, so the list is not covered when the folder first
        // loads.
        downloaderView.setVisibility(View.GONE);
        // Without these extras both values stay "/", which is the root view. A child opened from a
        // Google Drive row gets mainPath set to the folder id and mainTitle set to the parent
        // title plus "/" plus the name, so "Photos" under the root shows as "//Photos".
        if (getIntent().hasExtra("mainPath")) {
            mainPath = getIntent().getStringExtra("mainPath");
        }
        if (getIntent().hasExtra("mainTitle")) {
            mainTitle = getIntent().getStringExtra("mainTitle");
        }
        // The selected account must already be set on ApiManager before this activity starts; a
        // null selectedAccount here throws a NullPointerException and onCreate fails.
        mAccountType = ApiManager.getInstance().selectedAccount.accountType;
        searchBox = (EditTextViewWithFont) findViewById(R.id.searchBox);
        optionsBtn = (ImageView) findViewById(R.id.moreOptions);
        accountImg = (ImageView) findViewById(R.id.accountImg);
        listView = (ListView) findViewById(R.id.listView);
        // Passes each change of the search text to the adapter's filter; before the first
        // repopulate mAdapter is null, so text typed during loading is not applied.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mAdapter != null) {
                    mAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        accountTitle = (TextViewWithFont) findViewById(R.id.mainTitle);
        accountPath = (TextViewWithFont) findViewById(R.id.name);
        filesCount = (TextViewWithFont) findViewById(R.id.accountCount);
        // The menu is anchored to the options button, and the listener below matches items by
        // their title text, so a title changed in add() must be changed in the matching equals()
        // check as well, or that item stops doing anything.
        optionsMenu = new PopupMenu(this, optionsBtn);
        //add items to popup menu
        optionsMenu.getMenu().add("Refresh");
        optionsMenu.getMenu().add("Create New Folder");
        optionsMenu.getMenu().add("Upload File");
        optionsMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Refresh reloads the same mainPath through initializeFiles, which shows the
                // indicator again until the list is rebuilt.
                if (item.getTitle().equals("Refresh")) {
                    initializeFiles();
                }
                if (item.getTitle().equals("Create New Folder")) {
                    createNewFolder();
                }
                // The chosen file's path comes back through onActivityResult under the extra
                // "fileForUpload" and is then passed to uploadFiles.
                if (item.getTitle().equals("Upload File")) {
                    //initialize FileExplore activity in order to get files
                    Intent myIntent = new Intent(ExplorerActivity.this, FileExplore.class);
                    startActivityForResult(myIntent, RESULT_FILE_PICK);
                }
                return false;
            }
        });
        accountPath.setText(mainTitle);
        optionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsMenu.show();
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //call initialization method of accounts
        initializeFiles();
    }

    /**
     * Rebuilds the list after contents have been loaded, and dismisses the indicator that
     * initializeFiles showed. It touches views, so it has to run on the main thread. The search
     * box is cleared first, while the old adapter is still in place, so the new adapter starts
     * unfiltered.
     */
    public void repopulate() {
        sweetIndicator.dismiss();
        accountsList.clear();
        searchBox.setText("");
        // Copies entry by entry instead of sharing the reference, so clearing accountsList on the
        // next call does not empty mainAccountsList.
        for (int k = 0; k < mainAccountsList.size(); k++) {
            accountsList.add(mainAccountsList.get(k));
        }
        // The count uses the full list, for example "12 Files" for twelve entries; it does not
        // change when the search filter narrows the visible rows.
        filesCount.setText(accountsList.size() + " Files");
        mAdapter = new FilesAdapter(accountsList, this);
        listView.setAdapter(mAdapter);
        // Each branch casts the tapped entry to that service's model type; a row that is not a
        // folder returns before startActivity, so nothing opens. Each branch sets the child's
        // mainPath and mainTitle extras in the form that service's initializer expects.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The Intent is built before the type is checked; for a type with no branch below,
                // such as "Instagram", no extras are added and the child opens with the root
                // values "/".
                Intent myIntent = new Intent(view.getContext(), ExplorerActivity.class);
                if (mAccountType.equals("Dropbox")) {
                    DropboxAPI.Entry entry = (DropboxAPI.Entry) mAdapter.filesList.get(position);
                    if (!entry.isDir) {
                        //if entry is not a folder return
                        return;
                    } else {
                        // Dropbox uses the entry's full path as both the folder to load and the
                        // title, so the title is the path itself rather than the parent title
                        // extended.
                        myIntent.putExtra("mainPath", entry.path);
                        myIntent.putExtra("mainTitle", entry.path);
                    }
                }
                if (mAccountType.equals("GoogleDrive")) {
                    File file = (File) mAdapter.filesList.get(position);
                    // Google Drive folders are recognised by a MIME type containing "folder"; the
                    // child loads by file id, and the title is built by appending the name.
                    if (!file.getMimeType().contains("folder")) {
                        //if entry is not a folder return
                        return;
                    } else {
                        myIntent.putExtra("mainPath", file.getId());
                        myIntent.putExtra("mainTitle", mainTitle + "/" + file.getTitle());
                    }
                }
                if (mAccountType.equals("OneDrive")) {
                    try {
                        JSONObject obj = (JSONObject) mAdapter.filesList.get(position);
                        // Folders are recognised by the id text containing "folder", and the child
                        // path is the id plus "/files/", so an id such as "folder.x1" becomes
                        // "folder.x1/files/". A missing key raises JSONException, and the tap is
                        // then ignored.
                        if (!obj.getString("id").contains("folder")) {
                            //if entry is not a folder return
                            return;
                        } else {
                            myIntent.putExtra("mainPath", obj.getString("id") + "/files/");
                            myIntent.putExtra("mainTitle", mainTitle + "/" + obj.getString("name"));
                        }
                    } catch (JSONException e) {
                        return;
                    }
                }

                if (mAccountType.equals("Box")) {
                    BoxItem item = (BoxItem) mAdapter.filesList.get(position);
                    // Box items count as folders when their type text contains "folder"; the id
                    // becomes the child path.
                    if (!item.getType().contains("folder")) {
                        //if entry is not a folder return
                        return;
                    } else {
                        myIntent.putExtra("mainPath", item.getId());
                        myIntent.putExtra("mainTitle", mainTitle + "/" + item.getName());
                    }
                }

                if (mAccountType.equals("Copy")) {
                    try {
                        JSONObject obj = (JSONObject) mAdapter.filesList.get(position);
                        // Entries of the "Copy" type count as folders when "type" contains "dir";
                        // their own "path" value is handed on unchanged.
                        if (!obj.getString("type").contains("dir")) {
                            //if entry is not a folder return
                            return;
                        } else {
                            myIntent.putExtra("mainPath", obj.getString("path"));
                            myIntent.putExtra("mainTitle", mainTitle + "/" + obj.getString("name"));
                        }
                    } catch (JSONException e) {

                        return;
                    }
                }

                if (mAccountType.equals("FTP")) {
                    FTPFile file = (FTPFile) mAdapter.filesList.get(position);
                    if (file.getType() != FTPFile.TYPE_DIRECTORY) {
                        //it's not a directory
                        return;
                    } else {
                        // Joins without doubling the slash at the root: "/" plus "pub" gives
                        // "/pub", while "/pub" plus "/" plus "docs" gives "/pub/docs".
                        if (mainPath.equals("/")) {
                            myIntent.putExtra("mainPath", mainPath + file.getName());
                        } else {
                            myIntent.putExtra("mainPath", mainPath + "/" + file.getName());
                        }
                        myIntent.putExtra("mainTitle", mainTitle + "/" + file.getName());
                    }
                }
                // Unlike the other types, no mainPath or mainTitle is added, so the child keeps
                // the defaults "/" and only gets "folderName".
                if (mAccountType.equals("Mega")) {
                    MegaNode file = (MegaNode) mAdapter.filesList.get(position);
                    if (!file.isFolder()) {
                        //it's not a folder
                        return;
                    } else {
                        //it's a folder so open it
                        ApiManager.getInstance().selectedNode = file;
                        // The node itself is handed over through the shared
                        // ApiManager.selectedNode field, set just before startActivity, rather
                        // than through the Intent.
                        myIntent.putExtra("folderName", file.getName());
                    }
                }

                if (mAccountType.equals("SugarSync")) {
                    try {
                        JSONObject obj = (JSONObject) mAdapter.filesList.get(position);
                        // The type is lowercased before the check, so "Folder" and "folder" both
                        // match; the child loads from the entry's "contents" value.
                        if (!obj.getString("type").toLowerCase().contains("folder")) {
                            //if entry is not a folder return
                            return;
                        } else {
                            myIntent.putExtra("mainPath", obj.getString("contents"));
                            myIntent.putExtra("mainTitle", mainTitle + "/" + obj.getString("displayName"));
                        }
                    } catch (JSONException e) {

                        return;
                    }
                }
                if (mAccountType.equals("Evernote")) {
                    try {
                        // There is no folder test: any entry that is not a Notebook, such as a
                        // note inside a notebook, fails this cast, and the catch below ignores the
                        // tap.
                        Notebook obj = (Notebook) mAdapter.filesList.get(position);
                        //it's a notebook so open it
                        myIntent.putExtra("mainPath", obj.getGuid());
                        myIntent.putExtra("mainTitle", mainTitle + "/" + obj.getName());
                    } catch (Exception e) {

                        return;
                    }
                }
                if (mAccountType.equals("Flickr")) {
                    try {
                        // Single photos are not opened; a photoset's title starts a new "/" path
                        // instead of extending mainTitle.
                        if (!(mAdapter.filesList.get(position) instanceof Photoset)) {
                            //only photosets can be opened
                            return;
                        } else {
                            Photoset mSet = (Photoset) mAdapter.filesList.get(position);
                            //it's a photoset so open it
                            myIntent.putExtra("mainPath", mSet.getId());
                            myIntent.putExtra("mainTitle", "/" + mSet.getTitle());
                        }
                    } catch (Exception e) {

                        return;
                    }
                }
                // Reached for every type whose branch did not return, pushing a new explorer for
                // the chosen folder onto the back stack.
                startActivity(myIntent);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick with the matching request code starts an upload; any exception,
        // such as a null data Intent, is caught and the pick is dropped with no message.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_FILE_PICK) {
                try {
                    String filePath = data.getStringExtra("fileForUpload");
                    uploadFiles(filePath);
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * Prepares the overlay for a download: the cancel button is bound to cancel all jobs in
     * ApiManager's downloadManager and hide the overlay, and progress and text are reset before it
     * is shown.
     */
    public void setupDownloaderView() {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cancel current downloader
                ApiManager.getInstance().downloadManager.cancelAll();
                downloaderView.setVisibility(View.GONE);
            }
        });
        //set progress bar progress
        mProgressBar.setProgress(0);
        //set current file text
        downloaderText.setText("Please wait...");
        downloaderTitle.setText("Dowloading File");
        downloaderView.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same overlay as downloads but replaces the cancel listener with one that does
     * nothing, so the download cancel action is no longer bound while the overlay shows an upload.
     */
    public void setupUploaderView() {
        //set cancel button
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //set progress bar progress
        mProgressBar.setProgress(0);
        //set current file text
        downloaderText.setText("Please wait...");
        downloaderTitle.setText("Uploading File");
        downloaderView.setVisibility(View.VISIBLE);
    }

    /**
     * Starts loading the current folder: it shows the indicator, sets the header icon and a title
     * such as "Work's Dropbox" for an account titled "Work", and calls the matching ApiManager
     * initializer with mainPath. The type is read from selectedAccount on each call rather than
     * from mAccountType. The "Instagram" and "Flickr" initializers take no path.
     */
    public void initializeFiles() {
        sweetIndicator.show();
        accountImg.setImageResource(Utilities.setStorageResource(ApiManager.getInstance().selectedAccount.accountType));
        accountTitle.setText(ApiManager.getInstance().selectedAccount.title + "'s " + ApiManager.getInstance().selectedAccount.accountType);
        // Shows the size of mainAccountsList as it is before this load, so the first call shows "0
        // Files" and a refresh shows the old count until repopulate runs.
        filesCount.setText(mainAccountsList.size() + " Files");
        // A "My Files" account, or any type not listed below, gets no initializer call, so no load
        // is started and the indicator shown above stays up.
        if (!ApiManager.getInstance().selectedAccount.accountType.equals("My Files")) {
            if (ApiManager.getInstance().selectedAccount.accountType.equals("Dropbox")) {
                //initialzie dropbox
                ApiManager.getInstance().initializeDropbox(mainPath);
            } else if (ApiManager.getInstance().selectedAccount.accountType.equals("GoogleDrive")) {
                //initialize google drive
                ApiManager.getInstance().initializeGoogleDrive(mainPath);
            } else if (ApiManager.getInstance().selectedAccount.accountType.equals("OneDrive")) {
                //initialize Onedrive
                ApiManager.getInstance().initializeOneDrive(mainPath);
            } else if (ApiManager.getInstance().selectedAccount.accountType.equals("Box")) {
                //initialize Box
                ApiManager.getInstance().initializeBox(mainPath);
            } else if (ApiManager.getInstance().selectedAccount.accountType.equals("Copy")) {
                //initialize CopyClient
                ApiManager.getInstance().initializeCopyClient(mainPath);
            } else if (ApiManager.getInstance().selectedAccount.accountType.equals("SugarSync")) {
                //initialize SugarSync
                ApiManager.getInstance().initializeSugarSync(mainPath);

            } else if (ApiManager.getInstance().selectedAccount.accountType.equals("Evernote")) {
                //initialize Evernote
                ApiManager.getInstance().initializeEvernote(mainPath);
            } else if (ApiManager.getInstance().selectedAccount.accountType.equals("Instagram")) {
                //initialize Instagram
                ApiManager.getInstance().initializeInstagram();
            } else if (ApiManager.getInstance().selectedAccount.accountType.equals("Flickr")) {
                //initialize Flickr
                ApiManager.getInstance().initializeFlickr();
            } else if (ApiManager.getInstance().selectedAccount.accountType.equals("FTP")) {
                //initialize FTP
                ApiManager.getInstance().initializeFtpClient(mainPath);
            }
        }
    }


    /**
     * Asks for a folder name in a dialog; "Create" passes the typed text unchanged, even when
     * empty, to createFolderWithName, and "Cancel" just closes the dialog.
     */
    public void createNewFolder() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ExplorerActivity.this);
        alertDialog.setTitle("Create Folder");
        alertDialog.setMessage("Enter name for the folder");
        // Set an EditText view to get user input
        final EditText input = new EditText(ExplorerActivity.this);
        // Both dimensions are MATCH_PARENT, so the input field fills the dialog's content area.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        alertDialog.setView(input);
        alertDialog.setPositiveButton("Create",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        createFolderWithName(input.getText().toString());
                    }
                });
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    /**
     * Shows the indicator first; types where creation is not offered dismiss it right away and
     * show a toast. Dropbox and FTP pass only the name, while the other supported types also pass
     * mainPath as the parent.
     */
    public void createFolderWithName(String name) {
        //add a progress dialog
        sweetIndicator.show();
        if (mAccountType.equals("Dropbox")) {
            ApiManager.getInstance().createDropboxFolder(name);
        }
        if (mAccountType.equals("GoogleDrive")) {
            ApiManager.getInstance().createGoogleDriveFolder(name, mainPath);
        }
        if (mAccountType.equals("OneDrive")) {
            sweetIndicator.dismiss();
            Toast.makeText(ExplorerActivity.this, "Add a folder is not available for OneDrive", Toast.LENGTH_SHORT).show();
        }
        if (mAccountType.equals("Box")) {
            ApiManager.getInstance().createBoxFolder(name, mainPath);
        }
        if (mAccountType.equals("SugarSync")) {
            ApiManager.getInstance().createSugarSyncFolder(name, mainPath);
        }
        if (mAccountType.equals("Copy")) {
            ApiManager.getInstance().createCopyFolder(name, mainPath);
        }
        if (mAccountType.equals("Evernote")) {
            // For Evernote this creates a note, not a folder: the second argument is false when
            // isRoot is set and true otherwise.
            if (isRoot) {
                ApiManager.getInstance().createNoteForEvernote(name, false);
            } else {
                ApiManager.getInstance().createNoteForEvernote(name, true);
            }
        }
        if (mAccountType.equals("Instagram")) {
            sweetIndicator.dismiss();
            Toast.makeText(ExplorerActivity.this, "Add a folder is not available for Image storages", Toast.LENGTH_SHORT).show();
        }
        if (mAccountType.equals("Flickr")) {
            sweetIndicator.dismiss();
            Toast.makeText(ExplorerActivity.this, "Add a folder is not available for Image storages", Toast.LENGTH_SHORT).show();
        }
        if (mAccountType.equals("FTP")) {
            ApiManager.getInstance().createFTPFolder(name);
        }
    }


    /**
     * Handles the outcome of a delete and can be called from any thread, because the work is
     * posted to the UI thread. On success the folder is reloaded, and the indicator stays up
     * through the reload; on failure it is dismissed and an error dialog is shown.
     */
    public void finalizeDelete(final boolean isDeleted) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (isDeleted) {
                    initializeFiles();
                } else {
                    sweetIndicator.dismiss();
                    new SweetAlertDialog(ExplorerActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Oops...")
                            .setContentText("An error has occurred while deleting file")
                            .show();
                }
            }
        });
    }


    /**
     * A null path means the link could not be obtained and shows an error. Otherwise a share
     * chooser opens with text like "Shared link via <app name> - <link>". When called on the UI
     * thread, as shareFiles does for Instagram, runOnUiThread runs the block at once.
     */
    public void showSharedLinkPopup(final String path) {
        runOnUiThread(new Runnable() {
            public void run() {
                sweetIndicator.dismiss();
                if (path != null) {
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_TEXT, "Shared link via " + getString(R.string.app_name) + " - " + path);
                    startActivity(Intent.createChooser(i, "Share via"));
                } else {
                    Utilities.displayError("An error has occurred while getting shareable link", ExplorerActivity.this);
                }
            }
        });
    }


    /**
     * Shows the indicator and asks the matching service for a share link. Dropbox and "Copy" use
     * the same ApiManager methods as downloadFiles, with the flag false here and true there;
     * Google Drive shares the file's alternate link as it stands.
     */
    public void shareFiles(int position) {
        sweetIndicator.show();
        if (mAccountType.equals("Dropbox")) {
            DropboxAPI.Entry entry = (DropboxAPI.Entry) mAdapter.filesList.get(position);
            ApiManager.getInstance().shareDropboxLink(entry.path, false, null);
        }
        if (mAccountType.equals("GoogleDrive")) {
            File file = (File) mAdapter.filesList.get(position);
            ApiManager.getInstance().shareGoogleDrive(file.getAlternateLink());
        }
        if (mAccountType.equals("OneDrive")) {
            JSONObject obj = (JSONObject) mAdapter.filesList.get(position);
            ApiManager.getInstance().shareOneDrive(obj);
        }
        if (mAccountType.equals("Box")) {
            BoxItem item = (BoxItem) mAdapter.filesList.get(position);
            ApiManager.getInstance().shareBoxLink(item.getId(), false, item.getName());
        }
        if (mAccountType.equals("Copy")) {
            JSONObject obj = (JSONObject) mAdapter.filesList.get(position);

            ApiManager.getInstance().shareCopyLink(mainPath, obj, false);
        }
        if (mAccountType.equals("FTP")) {
            sweetIndicator.dismiss();
            Utilities.displayError("Shareable links can't be generated for FTP storages", this);
        }
        if (mAccountType.equals("Flickr")) {
            sweetIndicator.dismiss();
            Utilities.displayError("Shareable links can't be generated for Flickr", this);
        }
        if (mAccountType.equals("Evernote")) {
            // At the Evernote root the rows are notebooks, which cannot be shared; inside a
            // notebook the rows are cast to Note and shared by guid.
            if (isRoot) {
                sweetIndicator.dismiss();
                Utilities.displayError("Shareable links can't be generated for Notebooks", this);
            } else {
                Note mNote = (Note) mAdapter.filesList.get(position);
                ApiManager.getInstance().shareEvernote(mNote.getGuid());
            }
        }
        if (mAccountType.equals("Instagram")) {
            //display shareable link
            try {
                // No API call is made for Instagram: the URL is read from
                // images.standard_resolution.url in the entry's JSON and passed straight to the
                // share popup.
                showSharedLinkPopup(((JSONObject) mAdapter.filesList.get(position)).getJSONObject("images").getJSONObject("standard_resolution").getString("url"));
            } catch (Exception ex) {
                Toast.makeText(ExplorerActivity.this, "An error has occurred", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Checked before anything else: when the "shouldDeleteFiles" preference is false (the default
     * is true), only an error dialog is shown and the indicator never appears.
     */
    public void deleteFiles(int position) {
        if (!Preferences.getBoolSharedPrefValue(this, "shouldDeleteFiles", true)) {
            new SweetAlertDialog(ExplorerActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Oops...")
                    .setContentText("Deleting a file is disabled. Please check settings")
                    .show();
        } else {
            sweetIndicator.show();
            if (mAccountType.equals("Dropbox")) {
                DropboxAPI.Entry entry = (DropboxAPI.Entry) mAdapter.filesList.get(position);
                ApiManager.getInstance().deleteDropbox(entry.path);
            }
            if (mAccountType.equals("GoogleDrive")) {
                File file = (File) mAdapter.filesList.get(position);
                ApiManager.getInstance().deleteGoogleDriveFolder(file.getId());
            }
            if (mAccountType.equals("OneDrive")) {

                JSONObject obj = (JSONObject) mAdapter.filesList.get(position);
                ApiManager.getInstance().deleteOnDrive(obj);
            }

            if (mAccountType.equals("Box")) {
                BoxItem item = (BoxItem) mAdapter.filesList.get(position);
                ApiManager.getInstance().deleteBoxFile(item.getId());
            }
            if (mAccountType.equals("SugarSync")) {
                JSONObject obj = (JSONObject) mAdapter.filesList.get(position);
                ApiManager.getInstance().deleteSugarSyncFile(obj);
            }
            if (mAccountType.equals("Copy")) {
                JSONObject obj = (JSONObject) mAdapter.filesList.get(position);
                // Entries of the "Copy" type are deleted using the current mainPath together with
                // the entry's JSON.
                ApiManager.getInstance().deleteCopyFile(mainPath, obj);
            }
            if (mAccountType.equals("Evernote")) {
                // As with sharing, notebooks at the Evernote root cannot be deleted; only notes
                // inside a notebook are.
                if (isRoot) {
                    sweetIndicator.dismiss();
                    Utilities.displayError("Delete is not available for Notebooks", this);
                } else {
                    Note mNote = (Note) mAdapter.filesList.get(position);
                    ApiManager.getInstance().deleteEvernote(mNote.getGuid());
                }
            }
            if (mAccountType.equals("Instagram")) {
                sweetIndicator.dismiss();
                Toast.makeText(ExplorerActivity.this, "Delete is not available for Image storages", Toast.LENGTH_SHORT).show();
            }
            if (mAccountType.equals("Flickr")) {
                sweetIndicator.dismiss();
                Toast.makeText(ExplorerActivity.this, "Delete is not available for Image storages", Toast.LENGTH_SHORT).show();
            }
            if (mAccountType.equals("FTP")) {
                // FTP receives the whole FTPFile entry rather than a path or id.
                ApiManager.getInstance().deleteFTPFile((FTPFile) mAdapter.filesList.get(position));
            }
        }
    }

    public void downloadFiles(int position) {
        // The overlay is shown before the type is checked; Evernote, which starts no download,
        // hides it again.
        setupDownloaderView();
        // Dropbox and "Copy" downloads go through their share-link methods with the flag set to
        // true; the other types call downloadFileAtPath with a URL, a file name and an optional
        // header name and value.
        if (mAccountType.equals("Dropbox")) {
                DropboxAPI.Entry entry=(DropboxAPI.Entry)mAdapter.filesList.get(position);
             ApiManager.getInstance().shareDropboxLink(entry.path,true,entry.fileName());
        }
        if (mAccountType.equals("GoogleDrive")) {
            File file = (File) mAdapter.filesList.get(position);
            // For an id "abc" this gives ".../drive/v3/files/abc?alt=media". The bearer token
            // comes from the Drive client's request initializer, which must be a GoogleCredential
            // for the cast to succeed.
            String url="https://www.googleapis.com/drive/v3/files/"+file.getId()+"?alt=media";
            ApiManager.getInstance().downloadFileAtPath(url, file.getTitle(),"Authorization","Bearer "+((GoogleCredential) ApiManager.getInstance().mDriveClient.getRequestFactory().getInitializer()).getAccessToken());
        }
        if (mAccountType.equals("OneDrive")) {
            try {
                JSONObject obj = (JSONObject) mAdapter.filesList.get(position);
                // The access token goes in the query string instead of a header, so null is passed
                // for both the header name and the value.
                String downloadUrl = "https://apis.live.net/v5.0/" + obj.getString("id") + "/content?access_token=" + ApiManager.getInstance().mLiveClient.getSession().getAccessToken();
                ApiManager.getInstance().downloadFileAtPath(downloadUrl, obj.getString("name"),null,null);
            } catch (Exception e) {
                Toast.makeText(ExplorerActivity.this, "An error has occurred", Toast.LENGTH_SHORT).show();
            }
        }
        if (mAccountType.equals("Box")) {
            BoxItem item = (BoxItem) mAdapter.filesList.get(position);
            // Box content is fetched by item id, with the client's access token sent as an
            // "Authorization: Bearer" header.
            ApiManager.getInstance().downloadFileAtPath("https://api.box.com/2.0/files/"+item.getId()+"/content", item.getName(),"Authorization", "Bearer "+ApiManager.getInstance().mBoxApi.getAuthInfo().accessToken());
        }
        if (mAccountType.equals("Copy")) {
            JSONObject obj = (JSONObject) mAdapter.filesList.get(position);
            ApiManager.getInstance().shareCopyLink(mainPath, obj,true);
        }
        if (mAccountType.equals("SugarSync")) {
            try {
                JSONObject obj = (JSONObject) mAdapter.filesList.get(position);
                // The SugarSync token is sent as the whole Authorization value, with no "Bearer "
                // prefix, to the URL in the entry's "fileData" field.
                ApiManager.getInstance().downloadFileAtPath(obj.getString("fileData"), obj.getString("displayName"), "Authorization",ApiManager.getInstance().sugarSycnAccessToken);
            } catch (Exception e) {
                Toast.makeText(ExplorerActivity.this, "An error has occurred", Toast.LENGTH_SHORT).show();
            }
        }
        if (mAccountType.equals("Instagram")) {
            try {
                JSONObject obj = (JSONObject) mAdapter.filesList.get(position);
                // The saved file name is the last segment of the image URL, so ".../abc/photo.jpg"
                // is saved as "photo.jpg"; the two-argument call sends no header.
                ApiManager.getInstance().downloadFileAtPath(obj.getJSONObject("images").getJSONObject("standard_resolution").getString("url"), FilenameUtils.getName(obj.getJSONObject("images").getJSONObject("standard_resolution").getString("url")));
            } catch (Exception e) {
                Toast.makeText(ExplorerActivity.this, "An error has occurred", Toast.LENGTH_SHORT).show();
            }
        }
        if (mAccountType.equals("Flickr")) {
            try {
                Photo obj = (Photo) mAdapter.filesList.get(position);
                // Flickr downloads the photo's original-size URL and names the file after the
                // photo title.
                ApiManager.getInstance().downloadFileAtPath(obj.getOriginalUrl(), obj.getTitle());
            } catch (Exception e) {
                Toast.makeText(ExplorerActivity.this, "An error has occurred", Toast.LENGTH_SHORT).show();
            }
        }
        if (mAccountType.equals("Evernote")) {
            //display toast message
            downloaderView.setVisibility(View.GONE);
            Toast.makeText(this, "Downloading notes feature is not available yet", Toast.LENGTH_SHORT).show();
        }
        if (mAccountType.equals("FTP")) {
            FTPFile file = (FTPFile) mAdapter.filesList.get(position);
            String output = file.getLink();
            output=String.format(Locale.ENGLISH, "ftp://%s@%s:%s@%s:%s%s", ApiManager.getInstance().selectedAccount.username, ApiManager.getInstance().selectedAccount.server, ApiManager.getInstance().selectedAccount.password, ApiManager.getInstance().selectedAccount.server, ApiManager.getInstance().selectedAccount.port, mainPath + "/" + file.getName());
            // Only the size and the name go to ApiManager.
            ApiManager.getInstance().downloadFTPFile(file.getSize(), file.getName());
        }
    }

    /**
     * Runs once onActivityResult has returned a picked path; most types derive the remote name
     * from the last path segment, so "/sdcard/Download/report.pdf" uploads as "report.pdf". FTP
     * passes the full local path alone, and types without upload support show a toast instead.
     */
    public void uploadFiles(String filePath) {
        if (mAccountType.equals("Dropbox")) {
            ApiManager.getInstance().uploadDropbox(filePath, FilenameUtils.getName(filePath));
        }

        if (mAccountType.equals("GoogleDrive")) {
            ApiManager.getInstance().uploadGoogleDrive(filePath, FilenameUtils.getName(filePath));
        }
        if (mAccountType.equals("OneDrive")) {
            ApiManager.getInstance().uploadOneDrive(filePath, FilenameUtils.getName(filePath));
        }
        if (mAccountType.equals("Box")) {
            ApiManager.getInstance().uploadBox(filePath, FilenameUtils.getName(filePath));
        }
        if (mAccountType.equals("Copy")) {
        }
        if (mAccountType.equals("Evernote")) {
            Toast.makeText(this, "Upload notes content feature is not available yet", Toast.LENGTH_SHORT).show();
        }
        if (mAccountType.equals("FTP")) {
            ApiManager.getInstance().uploadFTPFile(filePath);
        }
        if (mAccountType.equals("Instagram")) {
            Toast.makeText(ExplorerActivity.this, "Upload is not available for Image storages", Toast.LENGTH_SHORT).show();
        }

        if (mAccountType.equals("Flickr")) {
            Toast.makeText(ExplorerActivity.this, "Upload is not available for Image storages", Toast.LENGTH_SHORT).show();
        }
    }

}
