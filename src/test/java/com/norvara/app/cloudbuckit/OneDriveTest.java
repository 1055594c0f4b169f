package com.norvara.app.cloudbuckit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvara.app.cloudbuckit.api.ApiManager;
import com.norvara.app.cloudbuckit.models.AccountModel;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

public class OneDriveTest extends AppTest {

    /**
     * Throws until a OneDrive account exists.
     */
    private static AccountModel linkedAccount() {
        return ApiManager.getInstance().mUser.accounts.get("OneDrive").get(0);
    }

    @Test
    public void linkingSavesTheAccountAndASecondSignInUpdatesIt() throws Exception {
        signIn("onedrive-link");
        MainActivity activity = tab(mainScreen(), R.id.accountBtn);
        activity.findViewById(R.id.oneDriveBtn).performClick();
        waitFor(() -> ApiManager.getInstance().mUser.accounts.containsKey("OneDrive"));
        final String token = linkedAccount().refreshToken;
        activity.findViewById(R.id.oneDriveBtn).performClick();
        waitFor(() -> !linkedAccount().refreshToken.equals(token));
        assertEquals(1, ApiManager.getInstance().mUser.accounts.get("OneDrive").size());
        assertEquals(System.getProperty("user.name"), linkedAccount().title);
    }

    @Test
    public void browsesTheFolderAndWorksWithItsFiles() throws Exception {
        File folder = new File(StandIns.root, "onedrive/browse");
        write(folder, "sheet.xlsx", "1234");
        new File(folder, "Pictures").mkdirs();
        signIn("onedrive-files", "OneDrive", "Mine");
        // The path strips to "folder.browse", the folder written above.
        ExplorerActivity explorer = listed(linkedAccount(), "folder.browse/files/");
        assertEquals("2 Files", count(explorer));
        // "1234" is four bytes, hence "4 B".
        assertEquals("sheet.xlsx|4 B|XLSX", row(explorer, position(explorer, "sheet.xlsx")));
        assertEquals("folder.browse/Pictures/files/", tap(explorer, "Pictures").getStringExtra("mainPath"));
        search(explorer, "sheet", 1);

        explorer.createFolderWithName("New");
        assertEquals("Add a folder is not available for OneDrive", ShadowToast.getTextOfLatestToast());
        assertFalse(explorer.sweetIndicator.isShowing());

        // The upload lands in the listed folder, raising the count from 2 to 3.
        upload(explorer, write(new File(StandIns.root, "device"), "drive.txt", "drive"));
        waitForCount(explorer, 3);
        assertTrue(new File(folder, "drive.txt").isFile());

        assertTrue(shared(explorer, position(explorer, "sheet.xlsx")).endsWith("onedrive/browse/sheet.xlsx"));

        explorer.deleteFiles(position(explorer, "sheet.xlsx"));
        waitForCount(explorer, 2);
        assertFalse(new File(folder, "sheet.xlsx").exists());
    }

    @Test
    public void anErrorAnswerIsShown() throws Exception {
        signIn("onedrive-missing", "OneDrive", "Mine");
        listed(linkedAccount(), "folder.nowhere/files/");
        assertEquals("Resource not found: folder.nowhere", latestDialogText());
    }
}
