/*
 * Robolectric tests for linking Google Drive through an OAuth redirect and for browsing a Drive
 * folder. signInWithCode opens AuthenticationActivity and checks the authorize URL built from the
 * cloudbuckit.google.auth system property. It then hands the page a localhost redirect carrying
 * the code, and the activity finishes. A second sign-in replaces the refresh token of the existing
 * account instead of adding another. Drive paths have no leading slash and join parent and child
 * with a colon.
 */
package com.norvara.app.cloudbuckit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.norvara.app.cloudbuckit.api.ApiManager;
import com.norvara.app.cloudbuckit.models.AccountModel;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandIns;

public class GoogleDriveTest extends AppTest {

    private static AccountModel linkedAccount() {
        return ApiManager.getInstance().mUser.accounts.get("GoogleDrive").get(0);
    }

    /**
     * Only the localhost redirect is intercepted; another URL on the auth host returns false and
     * loads normally, so the code reaches the app only through that redirect.
     */
    private static void signInWithCode(String code) throws Exception {
        final AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class, new Intent().putExtra("accountType", "GoogleDrive")).setup().get();
        WebView page = (WebView) activity.findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(System.getProperty("cloudbuckit.google.auth") + "?client_id="));
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, System.getProperty("cloudbuckit.google.auth") + "?next"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://localhost/cloudbuckit?code=" + code));
        waitFor(activity::isFinishing);
    }

    @Test
    public void signInThroughTheRedirectSavesTheAccountThenUpdatesIt() throws Exception {
        signIn("drive-link");
        signInWithCode("first");
        // The code "first" yields refresh-first, so the refresh token shows which sign-in was
        // saved; the title is the JVM user name and the service id is 1.
        assertEquals(System.getProperty("user.name") + "|1|refresh-first", linkedAccount().title + "|" + linkedAccount().serviceId + "|" + linkedAccount().refreshToken);
        signInWithCode("second");
        assertEquals("refresh-second", linkedAccount().refreshToken);
        assertEquals(1, ApiManager.getInstance().mUser.accounts.get("GoogleDrive").size());
    }

    @Test
    public void browsesTheFolderAndWorksWithItsFiles() throws Exception {
        File folder = new File(StandIns.root, "drive/browse");
        write(folder, "slides.pptx", "123456");
        new File(folder, "Shared").mkdirs();
        signIn("drive-files", "GoogleDrive", "Mine");
        // The listing path is given as browse, without a leading slash.
        ExplorerActivity explorer = listed(linkedAccount(), "browse");
        assertEquals("2 Files", count(explorer));
        // Six bytes show as "6 B", and the type is the upper-cased extension.
        assertEquals("slides.pptx|6 B|PPTX", row(explorer, position(explorer, "slides.pptx")));
        // A child path is the parent and the name joined by a colon.
        assertEquals("browse:Shared", tap(explorer, "Shared").getStringExtra("mainPath"));
        search(explorer, "SLI", 1);

        explorer.createFolderWithName("New");
        waitForCount(explorer, 3);
        assertTrue(new File(folder, "New").isDirectory());

        // The CR LF bytes check that the upload keeps the content byte for byte, with no
        // line-ending change.
        upload(explorer, write(new File(StandIns.root, "device"), "drive.bin", "bytes\r\n"));
        waitForCount(explorer, 4);
        assertEquals("bytes\r\n", new String(java.nio.file.Files.readAllBytes(new File(folder, "drive.bin").toPath())));

        // The share link ends in the file's path under StandIns.root.
        assertTrue(shared(explorer, position(explorer, "slides.pptx")).endsWith("drive/browse/slides.pptx"));

        explorer.deleteFiles(position(explorer, "slides.pptx"));
        waitForCount(explorer, 3);
        assertFalse(new File(folder, "slides.pptx").exists());
    }
}
