package com.norvara.app.cloudbuckit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.norvara.app.cloudbuckit.api.ApiManager;
import com.norvara.app.cloudbuckit.models.AccountModel;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.FtpStandIn;
import standin.StandIns;

public class FtpTest extends AppTest {

    /**
     * Opens the form for the given account type, fills server, port, user and password, and clicks
     * save. It returns at once, so callers wait on isFinishing or on a dialog for the outcome.
     */
    private static AuthenticationActivity form(String type, String server, String port, String user, String password) {
        AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class, new Intent().putExtra("accountType", type)).setup().get();
        ((EditText) activity.findViewById(R.id.server)).setText(server);
        ((EditText) activity.findViewById(R.id.port)).setText(port);
        ((EditText) activity.findViewById(R.id.username)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.saveBtn).performClick();
        return activity;
    }

    @Test
    public void theFtpAndFtpsFormsSaveTheAccountOnceSignedIn() throws Exception {
        signIn("ftp-link");
        final AuthenticationActivity ftp = form("FTP", "127.0.0.1", "21", FtpStandIn.USER, FtpStandIn.PASSWORD);
        waitFor(ftp::isFinishing);
        AccountModel account = ApiManager.getInstance().mUser.accounts.get("FTP").get(0);
        // The bar-joined string shows plain FTP saved with the typed server, port and user, and
        // securityMode 0.
        assertEquals("127.0.0.1|21|ftpuser|0", account.server + "|" + account.port + "|" + account.username + "|" + account.securityMode);

        final AuthenticationActivity ftps = form("FTPS", "127.0.0.1", "21", FtpStandIn.USER, FtpStandIn.PASSWORD);
        waitFor(ftps::isFinishing);
        // The FTPS account lands under the FTP key too, replacing the plain one: one entry, now
        // with securityMode 2.
        assertEquals("2", ApiManager.getInstance().mUser.accounts.get("FTP").get(0).securityMode);
        assertEquals(1, ApiManager.getInstance().mUser.accounts.get("FTP").size());
    }

    @Test
    public void aWrongPasswordIsRefusedAndNothingSaved() throws Exception {
        signIn("ftp-wrong");
        AuthenticationActivity activity = form("FTP", "127.0.0.1", "21", FtpStandIn.USER, "wrong");
        // Only the prefix is matched, since the dialog begins with the server's 530 reply and may
        // go on after it.
        waitFor(() -> latestDialogText() != null && latestDialogText().startsWith("Unable to authenticate. 530"));
        // A refused login keeps the form open and stores nothing under FTP.
        assertFalse(activity.isFinishing());
        assertFalse(ApiManager.getInstance().mUser.accounts.containsKey("FTP"));
    }

    @Test
    public void theMegaFormSavesItsAccountOnTheServer() throws Exception {
        signIn("mega-link");
        // Server and port are left empty for Mega; only the user and password are checked below.
        final AuthenticationActivity activity = form("Mega", "", "", "me@mail.example", "pw");
        waitFor(activity::isFinishing);
        // The Mega account is checked in the server's stored user JSON, under Accounts, Mega,
        // first entry, not in the local model.
        JSONObject mega = new JSONObject(StandIns.server.userJson("mega-link")).getJSONObject("Accounts").getJSONArray("Mega").getJSONObject(0);
        assertEquals("me@mail.example|pw", mega.getString("UserName") + "|" + mega.getString("Password"));
    }

    @Test
    public void browsesTheFolderAndWorksWithItsFiles() throws Exception {
        File folder = new File(StandIns.root, "ftp/browse");
        write(folder, "data.backup01", "0123456789");
        new File(folder, "logs").mkdirs();
        signIn("ftp-files");
        // The account is built directly rather than saved through the form.
        AccountModel account = new AccountModel();
        account.accountType = "FTP";
        account.title = "ftp";
        account.server = "127.0.0.1";
        account.port = "21";
        account.username = FtpStandIn.USER;
        account.password = FtpStandIn.PASSWORD;
        ExplorerActivity explorer = listed(account, "/browse");
        assertEquals("2 Files", count(explorer));
        // Ten bytes are shown as "10 B", and the .backup01 extension shows as type FILE.
        assertEquals("data.backup01|10 B|FILE", row(explorer, position(explorer, "data.backup01")));
        assertEquals("/browse/logs", tap(explorer, "logs").getStringExtra("mainPath"));
        search(explorer, "BACK", 1);
        // Sharing is refused for FTP, and the check also requires that no progress indicator is
        // left showing.
        explorer.shareFiles(0);
        assertEquals("Shareable links can't be generated for FTP storages|false", latestDialogText() + "|" + explorer.sweetIndicator.isShowing());

        explorer.createFolderWithName("New");
        waitForCount(explorer, 3);
        assertTrue(new File(folder, "New").isDirectory());

        upload(explorer, write(new File(StandIns.root, "device"), "ftp.txt", "ftp"));
        waitForCount(explorer, 4);
        assertTrue(new File(folder, "ftp.txt").isFile());

        downloaded("data.backup01").delete();
        explorer.downloadFiles(position(explorer, "data.backup01"));
        waitFor(() -> downloaded("data.backup01").length() == 10);

        // The empty folder New is deleted first, taking 4 entries to 3; the file goes next,
        // leaving 2.
        explorer.deleteFiles(position(explorer, "New"));
        waitForCount(explorer, 3);
        explorer.deleteFiles(position(explorer, "data.backup01"));
        waitForCount(explorer, 2);
        assertFalse(new File(folder, "data.backup01").exists());
        // The same folder must still list two entries when the account points at
        // FtpStandIn.OTHER_PORT.
        account.port = String.valueOf(FtpStandIn.OTHER_PORT);
        assertEquals("2 Files", count(listed(account, "/browse")));
    }
}
