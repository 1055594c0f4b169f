/*
 * Robolectric tests for MainActivity's tabs, its home list of linked accounts and the settings
 * screen. Each tab click swaps the fragment in R.id.fragmentContainer and gives its icon the
 * pressed drawable, which iconOf reads back by resource id. The home list groups accounts by
 * service in an ExpandableListView with both groups expanded. Clicking an account opens
 * ExplorerActivity and sets ApiManager.selectedAccount. A confirmed long press removes the account
 * from the list and from the server's stored user JSON. Settings show the version, toggle the
 * shouldDeleteFiles preference, and open mail and the website.
 */
package com.norvara.app.cloudbuckit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.norvara.app.cloudbuckit.fragments.AddAccountFragment;
import com.norvara.app.cloudbuckit.fragments.HomeFragment;
import com.norvara.app.cloudbuckit.fragments.SettingsFragment;
import com.norvara.app.cloudbuckit.models.AccountModel;
import com.norvara.app.cloudbuckit.utilities.Preferences;
import com.norvara.app.cloudbuckit.widgets.TextViewWithFont;
import com.norvara.app.cloudbuckit.widgets.alertbox.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

    /**
     * Returns the drawable resource the ImageView was set from, so icons are compared by resource
     * id rather than by pixels.
     */
    private static int iconOf(MainActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsSwitchTheScreenAndPressTheirIcon() throws Exception {
        signIn("tabs");
        MainActivity activity = mainScreen();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof HomeFragment);
        tab(activity, R.id.accountBtn);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof AddAccountFragment);
        assertEquals(R.drawable.add_acc_btn_pressed, iconOf(activity, R.id.accountBtnImg));
        assertEquals(R.drawable.home_btn, iconOf(activity, R.id.homeBtnImg));
        tab(activity, R.id.settingsBtn);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof SettingsFragment);
        assertEquals(R.drawable.settings_btn_pressed, iconOf(activity, R.id.settingsBtnImg));

        // After an activity left on the account tab is recreated, the new instance is expected to
        // have addAccountFragment set.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        tab(controller.get(), R.id.accountBtn);
        assertTrue(controller.recreate().get().addAccountFragment != null);
    }

    @Test
    public void homeGroupsAccountsOpensThemAndDeletesOnLongPress() throws Exception {
        // Arguments after the user name come in type and title pairs: one Dropbox account and two
        // GoogleDrive accounts, giving two groups.
        signIn("home", "Dropbox", "Photos", "GoogleDrive", "Work", "GoogleDrive", "Private");
        final MainActivity activity = mainScreen();
        final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.listView);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
        // Dropbox is group 0 and GoogleDrive group 1.
        assertEquals("GoogleDrive", list.getExpandableListAdapter().getGroup(1));

        // Flat position 3 counts the Dropbox header (0), its child Photos (1), the GoogleDrive
        // header (2) and then Work (3), since both groups are expanded.
        list.performItemClick(null, 3, list.getAdapter().getItemId(3));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExplorerActivity.class.getName(), opened.getComponent().getClassName());
        // An opened account starts at mainPath "root".
        assertEquals("root", opened.getStringExtra("mainPath"));
        assertEquals("Work", com.norvara.app.cloudbuckit.api.ApiManager.selectedAccount.title);

        // The long press only asks; the delete runs after the confirm button of the
        // SweetAlertDialog it shows is clicked.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, list.getAdapter().getItemId(3));
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.confirm_button).performClick();
        // Deleting Work leaves GoogleDrive with one child, Private.
        waitFor(() -> list.getExpandableListAdapter().getChildrenCount(1) == 1);
        assertEquals("Private", ((AccountModel) list.getExpandableListAdapter().getChild(1, 0)).title);
        signIn("home2");
        // The server's stored data for user home must list a single GoogleDrive account after the
        // delete.
        assertTrue(new org.json.JSONObject(standin.StandIns.server.userJson("home")).getJSONObject("Accounts").getJSONArray("GoogleDrive").length() == 1);
    }

    @Test
    public void longPressOnAServiceDeletesNothing() throws Exception {
        signIn("group", "Dropbox", "Photos");
        MainActivity activity = mainScreen();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.listView);
        // Position 0 is the Dropbox group header; false shows a long press there is not handled
        // and nothing is deleted.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getAdapter().getItemId(0)));
    }

    @Test
    public void settingsShowTheVersionAndTheSwitchBlocksDeleting() throws Exception {
        signIn("settings");
        MainActivity activity = tab(mainScreen(), R.id.settingsBtn);
        assertEquals("Version 1.0", ((TextViewWithFont) activity.findViewById(R.id.version)).getText().toString());
        // The notification button toggles shouldDeleteFiles, which reads false after one click
        // even though the default passed here is true.
        activity.findViewById(R.id.notifBtn).performClick();
        assertEquals(R.drawable.notification_off, iconOf(activity, R.id.notifBtn));
        assertFalse(Preferences.getBoolSharedPrefValue(activity, "shouldDeleteFiles", true));

        AccountModel local = new AccountModel();
        local.accountType = "My Files";
        local.title = "Device";
        // A local My Files account opened at / serves only to reach deleteFiles while deleting is
        // switched off.
        ExplorerActivity explorer = explorer(local, "/");
        explorer.deleteFiles(0);
        assertEquals("Deleting a file is disabled. Please check settings", latestDialogText());

        // A second click turns the switch back on and restores the on icon.
        activity.findViewById(R.id.notifBtn).performClick();
        assertEquals(R.drawable.notification_on, iconOf(activity, R.id.notifBtn));
    }

    @Test
    public void settingsLinksOpenMailAndWebsite() throws Exception {
        signIn("links");
        MainActivity activity = tab(mainScreen(), R.id.settingsBtn);
        activity.findViewById(R.id.feedbackBtn).performClick();
        // Feedback goes through a chooser, while the website link is checked by its exact URL.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.websiteBtn).performClick();
        assertEquals("https://www.site.example/", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
