/*
 * Base class for the Robolectric tests. It starts StandIns once per test class and offers helpers
 * that create and sign in a user on StandIns.server. Others open the main screen or an explorer,
 * read and tap list rows, drive search, upload, share and download, and write files for a test.
 * Work the app runs on its own threads is awaited through waitFor, which keeps draining the main
 * looper so posted callbacks run. Row helpers expect each list row to have title, size and
 * fileType text views.
 */
package com.norvara.app.cloudbuckit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.os.Looper;
import android.widget.TextView;

import com.norvara.app.cloudbuckit.api.ApiManager;
import com.norvara.app.cloudbuckit.models.AccountModel;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import standin.StandIns;

/**
 * What every test shares: the stand-ins, a signed-in user, and waiting for work that runs off
 * the UI thread.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    /**
     * Runs the UI thread's queue until the condition holds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 20 seconds overall; the condition is checked before each wait, so one that already holds
        // returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs what the app posted to the main looper from its background threads; without it
            // the condition could wait on a callback that never ran.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null while no dialog has been shown or the latest one has no content_text view, so
        // waitForDialog keeps polling.
        return dialog == null || dialog.findViewById(R.id.content_text) == null ? null
                : ((TextView) dialog.findViewById(R.id.content_text)).getText().toString();
    }

    protected static void waitForDialog(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(latestDialogText());
            }
        });
    }

    /**
     * A new user of the stand-in server with these accounts (type, title pairs), loaded as the
     * app loads a signed-in user.
     */
    protected static void signIn(String username, String... accounts) throws Exception {
        StandIns.server.addUser(username, "secret");
        JSONObject user = new JSONObject(StandIns.server.userJson(username));
        // accounts alternates type and title: ("Box", "Mine") makes one call named addBox with
        // title Mine, and the title also fills serviceID.
        for (int i = 0; i < accounts.length; i += 2) {
            Map<String, String> query = new HashMap<>();
            query.put("userID", user.getString("ID"));
            query.put("accessKey", user.getString("AccessKey"));
            query.put("title", accounts[i + 1]);
            query.put("serviceID", accounts[i + 1]);
            query.put("port", "21");
            query.put("accessToken", "token");
            query.put("accessTokenSecret", "secret");
            query.put("refreshToken", "token");
            StandIns.server.call("add" + accounts[i], query);
        }
        // The user is fetched again so the accounts just added are included, then loaded into
        // ApiManager.
        ApiManager.getInstance().getUserDetails(new JSONObject(StandIns.server.userJson(username)));
    }

    protected static MainActivity mainScreen() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Taps a tab of the main screen and lets its fragment in.
     */
    protected static MainActivity tab(MainActivity activity, int button) {
        activity.findViewById(button).performClick();
        // Runs the fragment transaction at once, so the tab's fragment and its views exist before
        // the caller looks for them.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity;
    }

    /**
     * An explorer opened on this account, as Home opens it.
     */
    protected static ExplorerActivity explorer(AccountModel account, String mainPath) {
        // Clears the clients so this explorer does not reuse one built for an earlier test's
        // account.
        ApiManager.getInstance().resetAllClients();
        ApiManager.selectedAccount = account;
        Intent intent = new Intent().putExtra("mainPath", mainPath);
        return Robolectric.buildActivity(ExplorerActivity.class, intent).setup().get();
    }

    /**
     * An explorer opened on this account and path, once its listing has arrived.
     */
    protected static ExplorerActivity listed(AccountModel account, String mainPath) throws Exception {
        final ExplorerActivity activity = explorer(account, mainPath);
        // The progress box shows while the listing loads, so its closing marks the listing as
        // done.
        waitFor(() -> !activity.sweetIndicator.isShowing());
        return activity;
    }

    protected static ListView list(ExplorerActivity activity) {
        return (ListView) activity.findViewById(R.id.listView);
    }

    /**
     * A row as FilesAdapter draws it: title, size and type label.
     */
    protected static String row(ExplorerActivity activity, int position) {
        View row = list(activity).getAdapter().getView(position, null, list(activity));
        // Fields are joined with "|"; a folder with no size or type gives "Old||".
        return text(row, R.id.title) + "|" + text(row, R.id.size) + "|" + text(row, R.id.fileType);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static int position(ExplorerActivity activity, String title) {
        for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
            // Matching the title plus "|" keeps a title that is only the start of another, such as
            // "plan" and "plan.docx", from matching the wrong row.
            if (row(activity, i).startsWith(title + "|")) {
                return i;
            }
        }
        throw new AssertionError(title + " not listed");
    }

    protected static String count(ExplorerActivity activity) {
        return ((TextView) activity.findViewById(R.id.accountCount)).getText().toString();
    }

    protected static void waitForCount(final ExplorerActivity activity, final int files) throws Exception {
        // Waits on both the count and a closed progress box, so the next step starts only after
        // the operation has finished.
        waitFor(() -> count(activity).equals(files + " Files") && !activity.sweetIndicator.isShowing());
    }

    /**
     * Taps a row; returns the explorer started for it, or null.
     */
    protected static Intent tap(ExplorerActivity activity, String title) {
        int position = position(activity, title);
        // Clicks with a freshly built row view; the started activity comes from Robolectric's
        // record, or null when none was started.
        list(activity).performItemClick(list(activity).getAdapter().getView(position, null, list(activity)), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void search(ExplorerActivity activity, String query, final int matches) throws Exception {
        ((TextView) activity.findViewById(R.id.searchBox)).setText(query);
        final ListView list = list(activity);
        // Waits until the list holds exactly matches rows, so the filter has been applied before
        // the test checks anything else.
        waitFor(() -> list.getAdapter().getCount() == matches);
    }

    /**
     * Upload File from the options menu, with this file picked in FileExplore.
     */
    protected static void upload(ExplorerActivity activity, File file) {
        activity.findViewById(R.id.moreOptions).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item index 2 of the options menu is taken as Upload File, so reordering that menu
        // changes what this helper taps.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(2));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // Answers the picker as FileExplore would, with the chosen path in the fileForUpload
        // extra.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("fileForUpload", file.getPath()));
    }

    /**
     * The text that Share offers to other apps.
     */
    protected static String shared(final ExplorerActivity activity, int position) throws Exception {
        activity.shareFiles(position);
        // Waits until some activity is started, then reads the text from the Intent wrapped inside
        // the chooser.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    protected static File downloaded(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    protected static File write(File folder, String name, String content) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        // Writes the content as UTF-8, replacing any file of that name; mkdirs above creates
        // missing folders first.
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }
}
