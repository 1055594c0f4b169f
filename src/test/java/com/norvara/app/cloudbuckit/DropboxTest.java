/*
 * Robolectric tests that drive Dropbox linking and browsing through MainActivity and
 * ExplorerActivity. They check results both in ApiManager's user model and in files under
 * StandIns.root. Each test starts with signIn under a user name of its own; some also pass an
 * account type and title, and linkedAccount then reads the first Dropbox entry. File actions call
 * ExplorerActivity methods directly, then poll with waitFor or waitForCount until the asynchronous
 * result appears.
 */
package com.norvara.app.cloudbuckit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvara.app.cloudbuckit.api.ApiManager;
import com.norvara.app.cloudbuckit.models.AccountModel;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.StandIns;

public class DropboxTest extends AppTest {

    /**
     * Reads the first Dropbox entry of the signed-in user; callers check containsKey first or call
     * it only once an account is known to be linked.
     */
    private static AccountModel linkedAccount() throws Exception {
        return ApiManager.getInstance().mUser.accounts.get("Dropbox").get(0);
    }

    @Test
    public void linkingSavesTheAccountAndASecondSignInUpdatesIt() throws Exception {
        signIn("dropbox-link");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        tab(activity, R.id.accountBtn);
        // Two rounds: the first links a new account and the second signs in again, which must
        // update the same entry, since the size check of 1 holds in both rounds.
        for (int signIn = 1; signIn <= 2; signIn++) {
            activity.findViewById(R.id.dropboxBtn).performClick();
            // Cycling through pause and resume is the step after which the test expects the
            // Dropbox account to appear or its token to change.
            controller.pause().resume();
            // Token before this round: null on the first round, when no account exists yet, and
            // the first round's token on the second, so the wait only ends once a different token
            // is stored.
            final String token = ApiManager.getInstance().mUser.accounts.containsKey("Dropbox") ? linkedAccount().accessToken : null;
            waitFor(() -> ApiManager.getInstance().mUser.accounts.containsKey("Dropbox") && !linkedAccount().accessToken.equals(token));
            assertEquals(1, ApiManager.getInstance().mUser.accounts.get("Dropbox").size());
        }
        // The linked account is titled with the user.name system property of the test JVM.
        assertEquals(System.getProperty("user.name"), linkedAccount().title);
    }

    @Test
    public void browsesTheFolderAndWorksWithItsFiles() throws Exception {
        // One file and one subfolder are written here, which is why the listing of /browse counts
        // 2 Files.
        File folder = new File(StandIns.root, "dropbox/browse");
        write(folder, "report.pdf", "12345");
        write(new File(folder, "Music"), "song.mp3", "la");
        signIn("dropbox-files", "Dropbox", "Mine");
        ExplorerActivity explorer = listed(linkedAccount(), "/browse");
        assertEquals("2 Files", count(explorer));
        // Row text is name, size and type joined by bars; report.pdf holds the five bytes of
        // "12345", giving "5 bytes".
        assertEquals("report.pdf|5 bytes|PDF", row(explorer, position(explorer, "report.pdf")));
        assertEquals("/browse/Music", tap(explorer, "Music").getStringExtra("mainPath"));
        // Tapping a file opens no new explorer, so tap gives null, while tapping the folder above
        // yields an intent whose mainPath is the child path.
        assertEquals(null, tap(explorer, "report.pdf"));
        // The upper-case query "REP" is expected to find one item, report.pdf, so matching ignores
        // case.
        search(explorer, "REP", 1);

        explorer.createFolderWithName("New");
        // Each change is checked twice: the listed count grows from 2 to 3 and the folder exists
        // on disk.
        waitForCount(explorer, 3);
        assertTrue(new File(folder, "New").isDirectory());

        upload(explorer, write(new File(StandIns.root, "device"), "photo.jpg", "jpeg"));
        waitForCount(explorer, 4);
        assertEquals("jpeg", new String(java.nio.file.Files.readAllBytes(new File(folder, "photo.jpg").toPath())));

        assertTrue(shared(explorer, position(explorer, "report.pdf")).endsWith("dropbox/browse/report.pdf"));

        // Any earlier download is removed first, so the length check can only pass on a fresh copy
        // of the 5-byte file.
        downloaded("report.pdf").delete();
        explorer.downloadFiles(position(explorer, "report.pdf"));
        waitFor(() -> downloaded("report.pdf").length() == 5);

        // After the delete the count falls from 4 to 3 and the file is gone from the folder.
        explorer.deleteFiles(position(explorer, "report.pdf"));
        waitForCount(explorer, 3);
        assertFalse(new File(folder, "report.pdf").exists());
    }

    @Test
    public void aMissingFolderShowsTheError() throws Exception {
        signIn("dropbox-missing", "Dropbox", "Mine");
        // Nothing exists at /nowhere under StandIns.root, so the listing ends in a dialog that
        // names the path.
        ExplorerActivity explorer = listed(linkedAccount(), "/nowhere");
        assertEquals("Not found: /nowhere", latestDialogText());
    }
}
