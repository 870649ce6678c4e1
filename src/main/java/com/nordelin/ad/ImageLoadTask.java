/*
 * Downloads an image from a URL on a background thread and, once finished, shows it in the given
 * ImageView.
 */
package com.nordelin.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

final class ImageLoadTask extends AsyncTask {
    private Context context;
    private ImageView imageView;
    private AdActivity activity;

    public ImageLoadTask(AdActivity parent, ImageView imageView, Context context) {
        this.imageView = imageView;
        this.context = context;
    }

    @Override
    protected final Object doInBackground(Object... urls) {
        return downloadBitmap((String) urls[0]);
    }

    @Override
    protected final void onPostExecute(Object result) {
        showBitmap((Bitmap) result);
    }

    private Bitmap downloadBitmap(String... urls) {
        // Downloads are synchronized on the supplied context object, so tasks that share one
        // context fetch one at a time.
        synchronized (this.context) {
            Bitmap bitmap = null;
            try {
                InputStream stream = new URL(urls[0]).openStream();
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
            } catch (Exception e) {
            }

            return bitmap;
        }
    }

    private void showBitmap(Bitmap bitmap) {
        this.imageView.setImageBitmap(bitmap);
    }
}
