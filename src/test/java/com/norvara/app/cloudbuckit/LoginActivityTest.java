/*
 * Robolectric tests for LoginActivity. They cover field checks before any network call, the
 * server's answers for a wrong user, a wrong password and a rejected account, and a refused
 * connection. They also cover the browser links and the default typeface of EditTextViewWithFont.
 * login fills both fields and clicks the login button, leaving the outcome to a dialog. Tests that
 * need another server swap the static ApiManager.mUrlManager for their own Retrofit client and
 * restore it in finally, since every later test in the JVM sees that field.
 */
package com.norvara.app.cloudbuckit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.widget.EditText;

import com.norvara.app.cloudbuckit.api.ApiManager;
import com.norvara.app.cloudbuckit.api.URLManager;
import com.norvara.app.cloudbuckit.widgets.EditTextViewWithFont;

import org.junit.Test;
import org.robolectric.Robolectric;

import retrofit.RestAdapter;

import standin.StandIns;

public class LoginActivityTest extends AppTest {

    /**
     * Returns right after the click; results arrive later as dialogs, so callers wait with
     * waitForDialog.
     */
    private LoginActivity login(String username, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.loginBtn).performClick();
        return activity;
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyCall() throws Exception {
        LoginActivity activity = login("", "demo");
        waitForDialog(activity.getString(R.string.error_username));
        // The empty username field is also given an animation.
        assertNotNull(activity.findViewById(R.id.username).getAnimation());
        activity = login("demo", "");
        waitForDialog(activity.getString(R.string.error_password));
    }

    @Test
    public void serverAnswersShowTheirMessages() throws Exception {
        // getInstance is called first so mUrlManager is set up before it is saved for restoring.
        ApiManager.getInstance();
        URLManager server = ApiManager.mUrlManager;
        StringBuilder log = new StringBuilder();
        // The replacement client logs at BASIC into log, so the test can check afterwards that the
        // password never appears in the logged requests.
        ApiManager.mUrlManager = new RestAdapter.Builder().setEndpoint(StandIns.server.url()).setLogLevel(RestAdapter.LogLevel.BASIC)
                .setLog(log::append).build().create(URLManager.class);
        try {
            login("nobody", "demo");
            waitForDialog("Your username is incorrect");
            login("demo", "wrong");
            waitForDialog("Your password is incorrect");
            LoginActivity activity = login("demo", "demo");
            // Correct credentials for an account the server rejects give this message, and no next
            // activity is started.
            waitForDialog("Unable to vaildate your account. Please check if your liscence is expired or not");
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
            // The log is passed as the failure message, so its contents are shown if the password
            // appears in it.
            assertFalse(log.toString(), log.toString().contains("password"));
        } finally {
            // Restoring the saved client puts later tests back on the usual server.
            ApiManager.mUrlManager = server;
        }
    }

    @Test
    public void aFieldWithoutAFontNameKeepsTheDefaultTypeface() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Typeface plain = new EditText(activity).getTypeface();
        // Given an empty attribute set, both constructors must keep the typeface a plain EditText
        // has.
        assertEquals(plain, new EditTextViewWithFont(activity, Robolectric.buildAttributeSet().build()).getTypeface());
        assertEquals(plain, new EditTextViewWithFont(activity, Robolectric.buildAttributeSet().build(), 0).getTypeface());
    }

    @Test
    public void unreachableServerShowsTheError() throws Exception {
        ApiManager.getInstance();
        URLManager server = ApiManager.mUrlManager;
        ApiManager.mUrlManager = new RestAdapter.Builder().setEndpoint("http://127.0.0.1:1/").build().create(URLManager.class);
        try {
            login("demo", "demo");
            waitFor(() -> latestDialogText() != null && latestDialogText().contains("refused"));
        } finally {
            ApiManager.mUrlManager = server;
        }
    }

    @Test
    public void registerAndForgotPasswordOpenTheBrowser() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.registerBtn).performClick();
        // Both buttons are only checked to launch a VIEW intent; the target URL is not compared.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.forgotPassBtn).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
