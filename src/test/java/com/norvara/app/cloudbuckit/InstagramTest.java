package com.norvara.app.cloudbuckit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.webkit.WebView;

import com.norvara.app.cloudbuckit.api.ApiManager;
import com.norvara.app.cloudbuckit.models.AccountModel;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

public class InstagramTest extends AppTest {

    private static AccountModel linkedAccount() {
        // Reads the first Instagram entry; tests call it only after waiting for the key to appear.
        return ApiManager.getInstance().mUser.accounts.get("Instagram").get(0);
    }

    /**
     * Add account's Instagram button, and the authorize page redirecting to the callback.
     */
    private static void signInWith(MainActivity activity, String redirect) {
        activity.findViewById(R.id.instagramBtn).performClick();
        // The dialog's content view holds the WebView as its first child.
        WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(System.getProperty("cloudbuckit.instagram") + "oauth/authorize/"));
        // True shows the client intercepts the redirect instead of loading it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect));
    }

    @Test
    public void signInThroughTheRedirectSavesTheAccountThenUpdatesIt() throws Exception {
        signIn("instagram-link");
        MainActivity activity = tab(mainScreen(), R.id.accountBtn);
        signInWith(activity, "istaoauth://cloudbuckit?code=first");
        // The account is stored asynchronously, so the test polls for the key.
        waitFor(() -> ApiManager.getInstance().mUser.accounts.containsKey("Instagram"));
        assertEquals(System.getProperty("user.name") + "|token-first", linkedAccount().title + "|" + linkedAccount().accessToken);
        signInWith(activity, "istaoauth://cloudbuckit?code=second");
        // The second code replaces the token on the same entry; the size check shows no duplicate
        // was added.
        waitFor(() -> linkedAccount().accessToken.equals("token-second"));
        assertEquals(1, ApiManager.getInstance().mUser.accounts.get("Instagram").size());
    }

    @Test
    public void aRefusedSignInShowsTheError() throws Exception {
        signIn("instagram-refused");
        MainActivity activity = tab(mainScreen(), R.id.accountBtn);
        signInWith(activity, "istaoauth://cloudbuckit?error_description=denied");
        // The error_description value is shown after the "Authorization failed:" prefix.
        assertEquals("Authorization failed: denied", latestDialogText());
    }

    @Test
    public void listsTheMediaSharesAndDownloadsAnImage() throws Exception {
        signIn("instagram-files", "Instagram", "Mine");
        // Before the image exists the listing is empty, so a search for sun finds nothing.
        search(listed(linkedAccount(), "/"), "sun", 0);
        File image = new File(StandIns.root, "instagram/sunset.jpg");
        // The image is a real encoded 4x4 bitmap; the thumbnail wait below only ends once a
        // drawable is set from it.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(image));
        ExplorerActivity explorer = listed(linkedAccount(), "/");
        assertEquals("1 Files", count(explorer));
        final ImageView thumbnail = (ImageView) list(explorer).getChildAt(0).findViewById(R.id.photoImg);
        // Thumbnails load asynchronously, so the test waits for the drawable.
        waitFor(() -> thumbnail.getDrawable() != null);
        assertTrue(list(explorer).getChildAt(0).findViewById(R.id.optionsBtn).isShown());
        assertTrue(shared(explorer, 0).endsWith("instagram/media/sunset.jpg"));
        downloaded("sunset.jpg").delete();
        explorer.downloadFiles(0);
        // The download is complete when its length equals the source file's, which depends on the
        // PNG encoder rather than being a fixed number.
        waitFor(() -> downloaded("sunset.jpg").length() == image.length());
    }
}
