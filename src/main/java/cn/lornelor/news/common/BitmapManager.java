/*
 * Loads pictures into ImageViews off the main thread. Callers record the url a view wants in
 * imageViews, and queueJob downloads on a five-thread pool. It optionally scales and caches the
 * result, then posts it to a Handler on the caller's thread, which sets it only if the view still
 * wants that url. The cache and the view map are static, so every BitmapManager instance shares
 * them.
 */
package cn.lornelor.news.common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import cn.lornelor.news.api.ApiClient;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片管理类：后台下载，内存缓存
 */
public class BitmapManager {
    /**
     * Soft references let the runtime reclaim cached pictures under memory pressure; a cleared
     * entry reads as a miss and is downloaded again.
     */
    private static Map<String, SoftReference<Bitmap>> cache = Collections
            .synchronizedMap(new HashMap<>());
    /**
     * At most five downloads run at once; later jobs wait in order.
     */
    private static ExecutorService pool = Executors.newFixedThreadPool(5);
    /**
     * The url each view waits for, so a reused view ignores a late picture of an older url.
     */
    private static Map<ImageView, String> imageViews = Collections
            .synchronizedMap(new WeakHashMap<>());

    /**
     * 先显示默认图片，再加载网络图片并缓存
     */
    public void loadBitmap(String url, ImageView imageView, Bitmap defaultBmp) {
        // Recorded before the cache check, so a job still pending for an older url sees the change
        // and does not overwrite a cached hit.
        imageViews.put(imageView, url);
        SoftReference<Bitmap> ref = cache.get(url);
        Bitmap bitmap = ref == null ? null : ref.get();
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageBitmap(defaultBmp);
            // A width and height of 0 skip scaling; save true puts the result in the cache.
            queueJob(url, imageView, 0, 0, true);
        }
    }

    /**
     * 加载网络图片，不缓存；宽高大于0时缩放
     */
    public void loadBitMapWithoutSave(String url, ImageView imageView, int width, int height) {
        imageViews.put(imageView, url);
        // Nothing is shown until the download finishes, and the result is never cached, so each
        // call downloads again.
        queueJob(url, imageView, width, height, false);
    }

    private void queueJob(final String url, final ImageView imageView, final int width,
                          final int height, final boolean save) {
        // Created on the calling (main) thread, so the view is set there.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A null bitmap from a failed download leaves the current picture in place.
                if (msg.obj != null && url.equals(imageViews.get(imageView))) {
                    imageView.setImageBitmap((Bitmap) msg.obj);
                }
            }
        };
        pool.execute(new Runnable() {
            public void run() {
                Bitmap bitmap = ApiClient.getNetBitmap(url);
                if (bitmap != null && width > 0 && height > 0) {
                    // Scaled to exactly width × height, so the aspect ratio is not kept.
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                }
                if (bitmap != null && save) {
                    // Written from worker threads, which is why cache is a synchronized map.
                    cache.put(url, new SoftReference<>(bitmap));
                }
                handler.sendMessage(Message.obtain(handler, 0, bitmap));
            }
        });
    }
}
