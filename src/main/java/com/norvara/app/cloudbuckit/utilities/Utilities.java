/*
 * Stateless helpers used across the app: the MD5 hex of a password, a Retrofit body read as UTF-8
 * text, an error box, a readable byte count, and the icon for a service type.
 */
package com.norvara.app.cloudbuckit.utilities;

import android.content.Context;

import com.norvara.app.cloudbuckit.R;
import com.norvara.app.cloudbuckit.widgets.alertbox.SweetAlertDialog;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

import retrofit.mime.TypedInput;

public class Utilities {

    /**
     * The password is sent to the server as the lower-case hex MD5 of its UTF-8 bytes.
     */
    public static String convertStringToMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // BigInteger with sign 1 reads the digest as positive, and %032x pads with leading
            // zeros, so the result is always 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Any failure, a null text included, gives an empty string instead of an exception.
            return "";
        }
    }

    public static String convertTypedInputToString(TypedInput body) throws Exception {
        InputStream in = body.in();
        try {
            return IOUtils.toString(in, "UTF-8");
        } finally {
            // Closed in finally so the stream is released even when reading fails.
            in.close();
        }
    }

    public static void displayError(String message, Context context) {
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Oops...")
                .setContentText(message)
                .show();
    }

    /**
     * A byte count as people read it: 512 gives "512 B", 1536 gives "1.5 KB".
     */
    public static String getSizeString(long size) {
        if (size < 1024) {
            return size + " B";
        }
        // unit is the power of 1024 just below size. For 1536, log(1536)/log(1024) is about 1.06,
        // so unit is 1, the letter is 'K', and the result is "1.5 KB". Locale.ENGLISH keeps the
        // dot as the decimal mark.
        int unit = (int) (Math.log(size) / Math.log(1024));
        return String.format(Locale.ENGLISH, "%.1f %sB", size / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }

    /**
     * The icon of a storage service, by its account type.
     */
    public static int setStorageResource(String accountType) {
        switch (accountType) {
            case "Dropbox": return R.drawable.ic_dropbox;
            case "GoogleDrive": return R.drawable.ic_google_drive;
            case "OneDrive": return R.drawable.ic_onedrive;
            case "Box": return R.drawable.ic_box;
            case "Copy": return R.drawable.ic_copy;
            case "SugarSync": return R.drawable.ic_sugarsync;
            case "Evernote": return R.drawable.ic_evernote;
            case "Instagram": return R.drawable.ic_instagram;
            case "Flickr": return R.drawable.ic_flickr;
            case "FTP": return R.drawable.ic_ftp;
            case "Mega": return R.drawable.ic_mega;
            // Unknown types, the empty string among them, fall back to the folder icon; a null
            // type throws from the switch.
            default: return R.drawable.folder;
        }
    }
}
