/*
 * Tests two services. Copy signs in through a web page whose callback carries an OAuth verifier,
 * and SugarSync through a username and password form. For each, the test links an account, then
 * browses a folder under StandIns.root and creates, shares, downloads and deletes there.
 * SugarSync's top level lists only sync folders, where a new folder is refused. Its explorer paths
 * are full resource addresses that end in contents.
 */
package com.norvara.app.cloudbuckit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.norvara.app.cloudbuckit.api.ApiManager;
import com.norvara.app.cloudbuckit.models.AccountModel;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandIns;

public class CopyAndSugarSyncTest extends AppTest {

    private static AccountModel linked(String type) {
        return ApiManager.getInstance().mUser.accounts.get(type).get(0);
    }

    private static AuthenticationActivity authentication(String type) {
        // Opens the sign-in screen for the service named in the accountType extra.
        return Robolectric.buildActivity(AuthenticationActivity.class, new Intent().putExtra("accountType", type)).setup().get();
    }

    @Test
    public void copySignInThroughTheCallbackSavesTheAccount() throws Exception {
        signIn("copy-link");
        final AuthenticationActivity activity = authentication("Copy");
        final WebView page = (WebView) activity.findViewById(R.id.webView);
        // The authorize page carries a request token, so it loads only after that token arrives;
        // this waits for any loaded address first.
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("applications/authorize?oauth_token=copy-request"));
        // Calls the WebView client as the page would on reaching the callback; true means the app
        // took the address over.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "cloudbuckit://copy?oauth_token=copy-request&oauth_verifier=ok"));
        // The screen finishes once the account is saved.
        waitFor(activity::isFinishing);
        // Service id, token and secret are joined with "|" to check all three in one assertion.
        assertEquals("1|copy-access|copy-access-secret", linked("Copy").serviceId + "|" + linked("Copy").accessToken + "|" + linked("Copy").accessTokenSecret);
    }

    @Test
    public void copyBrowsesSharesDownloadsAndDeletes() throws Exception {
        File folder = new File(StandIns.root, "copy/browse");
        write(folder, "todo.txt", "todo");
        new File(folder, "Old").mkdirs();
        // Built by hand instead of linked, so the explorer opens Copy without a sign-in step.
        AccountModel account = new AccountModel();
        account.accountType = "Copy";
        account.title = "copy";
        account.accessToken = "copy-access";
        account.accessTokenSecret = "copy-access-secret";
        ExplorerActivity explorer = listed(account, "/browse");
        assertEquals("2 Files", count(explorer));
        assertEquals("todo.txt|4 B|TXT", row(explorer, position(explorer, "todo.txt")));
        // A folder row has no size and no type label.
        assertEquals("Old||", row(explorer, position(explorer, "Old")));
        assertEquals("/browse/Old", tap(explorer, "Old").getStringExtra("mainPath"));

        explorer.createFolderWithName("New");
        waitForCount(explorer, 3);
        assertTrue(shared(explorer, position(explorer, "todo.txt")).endsWith("copy/browse/todo.txt"));
        downloaded("todo.txt").delete();
        explorer.downloadFiles(position(explorer, "todo.txt"));
        waitFor(() -> downloaded("todo.txt").length() == 4);
        explorer.deleteFiles(position(explorer, "todo.txt"));
        waitForCount(explorer, 2);
        assertFalse(new File(folder, "todo.txt").exists());
    }

    private static AuthenticationActivity sugarSyncForm(String password) {
        AuthenticationActivity activity = authentication("SugarSync");
        ((EditText) activity.findViewById(R.id.username)).setText(System.getProperty("user.name"));
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.saveBtn).performClick();
        return activity;
    }

    @Test
    public void sugarSyncFormSavesTheAccountAndRefusesAWrongPassword() throws Exception {
        signIn("sugarsync-link");
        sugarSyncForm("wrong");
        // The refusal reaches the user as an error box and the form stays open, so the right
        // password can be tried next.
        waitForDialog("Unable to authenticate. The service answered 401 Unauthorized");
        final AuthenticationActivity activity = sugarSyncForm("sugar");
        waitFor(activity::isFinishing);
        // The saved refresh token is the address of an app-authorization resource.
        assertTrue(linked("SugarSync").refreshToken.endsWith("sugarsync/app-authorization/refresh"));
    }

    @Test
    public void sugarSyncBrowsesSyncFoldersAndWorksInThem() throws Exception {
        write(new File(StandIns.root, "sugarsync/Sync"), "list.csv", "a,b");
        signIn("sugarsync-files");
        sugarSyncForm("sugar");
        // Linking ends in the background, so this waits for the stored account before opening it.
        waitFor(() -> ApiManager.getInstance().mUser.accounts.containsKey("SugarSync"));
        ExplorerActivity root = listed(linked("SugarSync"), "/");
        String contents = tap(root, "Sync").getStringExtra("mainPath");
        // Tapping a sync folder opens its contents address, not a plain path.
        assertTrue(contents.endsWith("sugarsync/folder/Sync/contents"));
        root.createFolderWithName("Top");
        // The root holds only sync folders, so creating a folder there is refused with this
        // message.
        waitForDialog("A folder can't be created among the sync folders");

        ExplorerActivity sync = listed(linked("SugarSync"), contents);
        assertEquals("list.csv||CSV", row(sync, 0));
        sync.shareFiles(0);
        // Back on the progress box closes it, so a share can be abandoned while it waits.
        sync.sweetIndicator.onBackPressed();
        assertFalse(sync.sweetIndicator.isShowing());
        sync.createFolderWithName("Inner");
        // Two entries now: list.csv and Inner.
        waitForCount(sync, 2);
        assertTrue(new File(StandIns.root, "sugarsync/Sync/Inner").isDirectory());
        downloaded("list.csv").delete();
        sync.downloadFiles(position(sync, "list.csv"));
        waitFor(() -> downloaded("list.csv").length() == 3);
        sync.deleteFiles(position(sync, "list.csv"));
        // After the delete, only Inner remains.
        waitForCount(sync, 1);
    }
}
