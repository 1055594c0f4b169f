package com.norvara.app.cloudbuckit.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageUtils {

    /**
     * Loads the image at url off the UI thread and shows it whole inside imageView. A failed load
     * leaves the view as it was.
     */
    public static void setCenterInsideBitmap(final String url, final ImageView imageView, Context context) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        }).start();
    }
}
