/*
 * Tests Box from linking to file work. Linking from the accounts tab is tested twice, once to add
 * an account and once to update it. A folder whose files live in box/ under StandIns.root is then
 * browsed, and creating, uploading, sharing and deleting are each checked both in the list and on
 * disk. The explorer path "0/browse" corresponds to the box/browse folder written here.
 */
package com.norvara.app.cloudbuckit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvara.app.cloudbuckit.api.ApiManager;
import com.norvara.app.cloudbuckit.models.AccountModel;

import java.io.File;

import org.junit.Test;

import standin.StandIns;

public class BoxTest extends AppTest {

    private static AccountModel linkedAccount() {
        // The first Box account of the signed-in user.
        return ApiManager.getInstance().mUser.accounts.get("Box").get(0);
    }

    @Test
    public void linkingSavesTheAccountAndASecondSignInUpdatesIt() throws Exception {
        signIn("box-link");
        MainActivity activity = tab(mainScreen(), R.id.accountBtn);
        activity.findViewById(R.id.boxBtn).performClick();
        waitFor(() -> ApiManager.getInstance().mUser.accounts.containsKey("Box"));
        final AccountModel first = linkedAccount();
        final String token = first.authToken;
        activity.findViewById(R.id.boxBtn).performClick();
        // Waits for a different object rather than a changed token, as the second link replaces
        // the stored account.
        waitFor(() -> linkedAccount() != first);
        assertFalse(linkedAccount().authToken.equals(token));
        // Still one Box account, so linking again updated the account instead of adding one.
        assertEquals(1, ApiManager.getInstance().mUser.accounts.get("Box").size());
    }

    @Test
    public void browsesTheFolderAndWorksWithItsFiles() throws Exception {
        File folder = new File(StandIns.root, "box/browse");
        write(folder, "plan.docx", "plan");
        new File(folder, "Archive").mkdirs();
        signIn("box-files", "Box", "Mine");
        ExplorerActivity explorer = listed(linkedAccount(), "0/browse");
        assertEquals("2 Files", count(explorer));
        // The size is empty in this row, and the type label is the extension in upper case.
        assertEquals("plan.docx||DOCX", row(explorer, position(explorer, "plan.docx")));
        assertEquals("0/browse/Archive", tap(explorer, "Archive").getStringExtra("mainPath"));
        // "arch" matches Archive alone, so the search ignores case here.
        search(explorer, "arch", 1);

        explorer.createFolderWithName("New");
        waitForCount(explorer, 3);
        assertTrue(new File(folder, "New").isDirectory());

        upload(explorer, write(new File(StandIns.root, "device"), "box.txt", "box"));
        waitForCount(explorer, 4);
        assertTrue(new File(folder, "box.txt").isFile());

        assertTrue(shared(explorer, position(explorer, "plan.docx")).endsWith("box/browse/plan.docx"));

        explorer.deleteFiles(position(explorer, "plan.docx"));
        waitForCount(explorer, 3);
        assertFalse(new File(folder, "plan.docx").exists());
    }

    @Test
    public void aDeleteThatFailsIsReported() throws Exception {
        File file = write(new File(StandIns.root, "box/gone"), "old.txt", "old");
        signIn("box-gone", "Box", "Mine");
        ExplorerActivity explorer = listed(linkedAccount(), "0/gone");
        // Removed after the listing arrived, so the delete request for it fails.
        file.delete();
        explorer.deleteFiles(0);
        waitForDialog("An error has occurred while deleting file");
        // After a failure the progress box must be closed, not left spinning.
        assertFalse(explorer.sweetIndicator.isShowing());
    }
}
