package com.norvara.app.cloudbuckit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.googlecode.flickrjandroid.photos.Photo;
import com.norvara.app.cloudbuckit.adapters.FilesAdapter;
import com.norvara.app.cloudbuckit.api.ApiManager;
import com.norvara.app.cloudbuckit.models.AccountModel;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandIns;

public class FlickrTest extends AppTest {

    @Test
    public void signInThroughTheCallbackSavesTheAccount() throws Exception {
        signIn("flickr-link");
        final AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class, new Intent().putExtra("accountType", "Flickr")).setup().get();
        final WebView page = (WebView) activity.findViewById(R.id.webView);
        // The authorize page loads asynchronously, so the test waits for any loaded URL before
        // inspecting it.
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("oauth_token=request"));
        // True means the WebViewClient handles the callback URL itself rather than letting the
        // page load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "cloudbuckit://flickr?oauth_token=request&oauth_verifier=yes"));
        waitFor(activity::isFinishing);
        AccountModel account = ApiManager.getInstance().mUser.accounts.get("Flickr").get(0);
        // Service id, token and secret are compared as one bar-joined string, so a mismatch shows
        // all three.
        assertEquals("1@N00|access|access-secret", account.serviceId + "|" + account.accessToken + "|" + account.accessTokenSecret);
    }

    @Test
    public void listsPhotosetsOpensOneAndDownloadsAPhoto() throws Exception {
        write(new File(StandIns.root, "flickr/Holiday"), "beach.jpg", "beach");
        signIn("flickr-files", "Flickr", "Mine");
        AccountModel account = ApiManager.getInstance().mUser.accounts.get("Flickr").get(0);
        ExplorerActivity explorer = listed(account, "/");
        // A photoset row has only its name, with empty size and type fields.
        assertEquals("Holiday||", row(explorer, position(explorer, "Holiday")));
        Intent set = tap(explorer, "Holiday");
        // For a photoset, mainPath holds the bare set name and mainTitle the slash-prefixed form.
        assertEquals("Holiday|/Holiday", set.getStringExtra("mainPath") + "|" + set.getStringExtra("mainTitle"));

        ExplorerActivity photos = listed(account, "Holiday");
        assertEquals("1 Files", count(photos));
        // List entries are library Photo objects, so the name is read with getTitle rather than
        // from the row text.
        assertEquals("beach.jpg", ((Photo) ((FilesAdapter) list(photos).getAdapter()).filesList.get(0)).getTitle());
        downloaded("beach.jpg").delete();
        photos.downloadFiles(0);
        // beach.jpg holds the five bytes of "beach", so a length of 5 marks a finished download.
        waitFor(() -> downloaded("beach.jpg").length() == 5);
    }
}
