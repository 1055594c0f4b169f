package com.norvara.app.cloudbuckit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.norvara.app.cloudbuckit.api.ApiManager;
import com.norvara.app.cloudbuckit.models.AccountModel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/**
 * What every test shares: the stand-ins, a signed-in user, and waiting for work that runs off
 * the UI thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    /**
     * Runs the UI thread's queue until the condition holds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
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
        for (int i = 0; i < accounts.length; i += 2) {
            Map<String, String> query = new HashMap<>();
            query.put("userID", user.getString("ID"));
            query.put("accessKey", user.getString("AccessKey"));
            query.put("title", accounts[i + 1]);
            query.put("serviceID", accounts[i + 1]);
            query.put("port", "21");
            StandIns.server.call("add" + accounts[i], query);
        }
        ApiManager.getInstance().getUserDetails(new JSONObject(StandIns.server.userJson(username)));
    }

    protected static MainActivity mainScreen() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * An explorer opened on this account, as Home opens it.
     */
    protected static ExplorerActivity explorer(AccountModel account, String mainPath) {
        ApiManager.getInstance().resetAllClients();
        ApiManager.selectedAccount = account;
        android.content.Intent intent = new android.content.Intent().putExtra("mainPath", mainPath);
        return Robolectric.buildActivity(ExplorerActivity.class, intent).setup().get();
    }
}
