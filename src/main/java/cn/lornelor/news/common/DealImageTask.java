/*
 * Downloads a bitmap off the UI thread with ApiClient.getNetBitmap, then shows it in the given
 * ImageView when the task completes. The flag decides how it is shown: 0 sets the bitmap directly,
 * while 1 or 2 stack a play or pause icon over it in a LayerDrawable.
 */
package cn.lornelor.news.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import cn.lornelor.news.R;
import cn.lornelor.news.api.ApiClient;

/**
 * 获取图片Task
 */
public class DealImageTask extends AsyncTask<String, Void, Bitmap> {
    private ImageView iv;
    private String url;
    /**
     * Display mode read in onPostExecute: 0 is the plain image, 1 adds the play overlay, 2 adds
     * the pause overlay.
     */
    private int flag;
    private Context mContext;

    public DealImageTask(Context mContext, ImageView iv, String url, int flag) {
        this.iv = iv;
        this.url = url;
        this.flag = flag;
        this.mContext = mContext;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        Drawable d = new BitmapDrawable(mContext.getResources(), result);
        Drawable d1 = null;
        if (flag == 0) {
            iv.setImageBitmap(result);
        } else if (flag == 1) {
            // 播放图标
            d1 = mContext.getResources().getDrawable(R.drawable.play);
        } else if (flag == 2) {
            // 暂停图标
            d1 = mContext.getResources().getDrawable(R.drawable.pause);
        }
        if (flag != 0) {
            // Layer 0 is the downloaded image and layer 1 is the icon. With zero insets both
            // layers fill the view's bounds, so the icon is drawn on top of the image.
            LayerDrawable ld = new LayerDrawable(new Drawable[]{d, d1});
            ld.setLayerInset(0, 0, 0, 0, 0);
            ld.setLayerInset(1, 0, 0, 0, 0);
            iv.setImageDrawable(ld);
        }
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Downloads from the url given to the constructor, so any arguments passed to execute()
        // are not read.
        return ApiClient.getNetBitmap(url);
    }
}
