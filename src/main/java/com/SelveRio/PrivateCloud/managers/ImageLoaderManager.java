package com.SelveRio.PrivateCloud.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.utils.MediaUtil;
import com.SelveRio.PrivateCloud.utils.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.videolan.vlc.BitmapCache;

/**
 * Loads images by URL into ImageViews off the UI thread. A bitmap is kept in BitmapCache and its
 * bytes in the cache folder, so each URL is fetched once.
 */
public class ImageLoaderManager {
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler;

    public ImageLoaderManager(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    /**
     * The view is tagged with the URL, so a recycled view shows only the last image asked for it.
     */
    public void DisplayImage(final String url, final ImageView imageView) {
        imageView.setTag(url);
        Bitmap bitmap = BitmapCache.getInstance().getBitmapFromMemCache(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmap(url);
                if (bitmap == null)
                    return;
                BitmapCache.getInstance().addBitmapToMemCache(url, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageView.getTag()))
                            imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private Bitmap getBitmap(String url) {
        File file = new File(App.cacheDirectory, "thumb_" + Integer.toHexString(url.hashCode()));
        Bitmap bitmap = MediaUtil.decodeFile(file);
        if (bitmap != null)
            return bitmap;
        try {
            InputStream in = NetUtil.doRequest(url);
            OutputStream out = new FileOutputStream(file);
            MediaUtil.CopyStream(in, out);
            out.close();
            in.close();
            return MediaUtil.decodeFile(file);
        } catch (Exception e) {
            App.printStackTrace(e);
            return null;
        }
    }
}
