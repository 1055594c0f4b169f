/*
 * Robolectric tests for browsing Evernote through ExplorerActivity, where the evernote folder
 * under StandIns.root holds notebooks as directories and notes as files. The account is built by
 * hand with a note store URL rather than through sign-in, so each test only needs listed to open
 * the explorer. The root listing shows notebooks with isRoot true, and creating there makes a
 * notebook. Inside a notebook, creating makes a note, and share and delete work on notes; on
 * notebooks both are refused with a dialog.
 */
package com.norvara.app.cloudbuckit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvara.app.cloudbuckit.models.AccountModel;

import java.io.File;

import org.junit.Test;

import standin.StandIns;

public class EvernoteTest extends AppTest {

    /**
     * Builds an unsaved Evernote account aimed at StandIns.noteStoreUrl with a fixed token; each
     * call returns a new model.
     */
    private static AccountModel account() {
        AccountModel account = new AccountModel();
        account.accountType = "Evernote";
        account.title = "notes";
        account.accessToken = "token";
        account.noteStoreUrl = StandIns.noteStoreUrl;
        return account;
    }

    @Test
    public void listsNotebooksAndWorksWithTheirNotes() throws Exception {
        write(new File(StandIns.root, "evernote/Recipes"), "Soup", "<en-note/>");
        ExplorerActivity root = listed(account(), "/");
        assertTrue(root.isRoot);
        // A notebook row shows its name twice and an empty last field, where file rows carry size
        // and type.
        assertEquals("Recipes|Recipes|", row(root, position(root, "Recipes")));
        // Notebook paths carry no leading slash: tapping Recipes opens mainPath "Recipes".
        assertEquals("Recipes", tap(root, "Recipes").getStringExtra("mainPath"));
        root.createFolderWithName("Travel");
        // The wait also requires the progress indicator to be closed before the test opens the
        // next listing.
        waitFor(() -> new File(StandIns.root, "evernote/Travel").isDirectory() && !root.sweetIndicator.isShowing());

        ExplorerActivity book = listed(account(), "Recipes");
        assertFalse(book.isRoot);
        assertEquals("1 Files", count(book));
        book.createFolderWithName("Bread");
        waitForCount(book, 2);
        // Inside a notebook the created entry is a note, so it appears as a file rather than a
        // directory.
        assertTrue(new File(StandIns.root, "evernote/Recipes/Bread").isFile());
        int soup = position(book, "Soup");
        // After a fixed prefix, the share text is the note store URL with /notestore replaced by
        // /sh/, followed by the notebook and note names.
        assertTrue(shared(book, soup).startsWith("Shared link via CloudBuckIt - " + StandIns.noteStoreUrl.replace("/notestore", "/sh/Recipes/Soup/")));
        book.deleteFiles(soup);
        waitForCount(book, 1);
        assertFalse(new File(StandIns.root, "evernote/Recipes/Soup").exists());
    }

    @Test
    public void notebooksCanBeNeitherSharedNorDeleted() throws Exception {
        new File(StandIns.root, "evernote/Kept").mkdirs();
        ExplorerActivity root = listed(account(), "/");
        root.shareFiles(position(root, "Kept"));
        assertEquals("Shareable links can't be generated for Notebooks", latestDialogText());
        root.deleteFiles(position(root, "Kept"));
        assertEquals("Delete is not available for Notebooks", latestDialogText());
        // The refused delete leaves the notebook directory in place.
        assertTrue(new File(StandIns.root, "evernote/Kept").isDirectory());
    }
}
