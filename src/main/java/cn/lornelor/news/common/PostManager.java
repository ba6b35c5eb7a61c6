/*
 * Shows a post's reply count in a TextView, trying an in-memory soft-reference cache first, then
 * the object APPContext saved earlier, and finally a fetch on a five-thread pool. The textViews
 * map records which title each view currently shows, so a late network result is dropped if the
 * view has been reused for another title. A background result goes into the cache and reaches the
 * UI thread through a Handler, which also saves it through APPContext.
 */
package cn.lornelor.news.common;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import cn.lornelor.news.APPContext;
import cn.lornelor.news.api.ApiClient;
import cn.lornelor.news.model.PostEnty;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 帖子管理类
 */
public class PostManager {
    /**
     * Keyed by title, since loadPostF and loadPost both pass the title rather than the url. Values
     * are soft references, so the system can clear entries under memory pressure.
     */
    private static Map<String, SoftReference<PostEnty>> cache = Collections
            .synchronizedMap(new HashMap<>());//缓存集合
    private static ExecutorService pool = Executors.newFixedThreadPool(5);
    private static Map<TextView, String> textViews = Collections
            .synchronizedMap(new WeakHashMap<>());
    APPContext appContext;

    /**
     * 从缓存集合中获取PostEnty
     *
     * @param url
     */
    public PostEnty getPostEntyFromCache(String url) {
        PostEnty postenty = null;
        // Returns null both when the key is absent and when the soft referent has already been
        // cleared.
        if (cache.containsKey(url)) {
            postenty = cache.get(url).get();
        }
        return postenty;
    }

    /**
     * 显示频道跟帖数
     *
     * @param title
     * @param url
     */
    public void loadPostF(APPContext appContext, TextView tv, String title, String url) {
        textViews.put(tv, title);
        PostEnty p = getPostEntyFromCache(title);
        if (p != null) {
            tv.setText(" " + p.getNumber());
        } else {
            // Falls back to the copy stored under title + "_PostEnty_", which is the same key the
            // handler in loadPost writes.
            PostEnty pp = (PostEnty) appContext.readObject(title + "_PostEnty_");
            if (pp != null) {
                tv.setText(" " + pp.getNumber());
            } else {
                tv.setText(" 0");
                // Shows 0 while the fetch runs; the handler overwrites it only if the view still
                // belongs to this title.
                loadPost(appContext, tv, title, url);
            }
        }
    }

    /**
     * 后台查询帖子,并显示
     *
     * @param url
     * @param tv
     */
    private void loadPost(final APPContext appContext, final TextView tv, final String title, final String url) {
        // The Handler binds to the calling thread's looper, so loadPostF has to be called on the
        // UI thread for handleMessage to update the TextView.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String text = textViews.get(tv);
                // Skips the update when the view has since been rebound to a different title, for
                // example a recycled list row.
                if (text != null && text.equals(title)) {
                    if (msg.obj != null) {
                        PostEnty pp = (PostEnty) msg.obj;
                        appContext.saveObject(pp, title + "_PostEnty_");
                        tv.setText(" " + pp.getNumber());
                    }
                }
            }
        };
        pool.execute(new Runnable() {
            public void run() {
                Message message = Message.obtain();
                String content = ApiClient.getNewsPost(appContext, title, url);
                PostEnty p = PostEnty.getPostEnty(content);
                cache.put(title, new SoftReference<>(p));
                message.obj = p;
                handler.sendMessage(message);
            }
        });
    }
}
