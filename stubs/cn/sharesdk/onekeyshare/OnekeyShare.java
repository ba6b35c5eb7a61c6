/*
 * Stand-in for ShareSDK's OnekeyShare, the share screen. show() opens a plain dialog naming what
 * is shared and listing the platforms. Picking one fills a ShareParams from the fields set, hands
 * it to the customize callback, logs it (tag "OnekeyShare") in place of sending it, then reports
 * onComplete; backing out reports onCancel. Nothing leaves the device.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class OnekeyShare {
    private static final String[] PLATFORMS = {Wechat.NAME, "SinaWeibo", "TencentWeibo"};
    private static final int ACTION_SHARE = 9;
    private String title, text, url, imageUrl;
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    public void disableSSOWhenAuthorize() {
    }

    public void setNotification(int icon, String title) {
    }

    /**
     * Ignored in this stub; in OnekeyShare silent mode shares without showing the editing page.
     */
    public void setSilent(boolean silent) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Dropped in this stub, while OnekeyShare passes the title link on with the share.
     */
    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("分享：" + title)
                .setItems(PLATFORMS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(new Platform(PLATFORMS[which]));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null) {
                            callback.onCancel(new Platform(PLATFORMS[0]), ACTION_SHARE);
                        }
                    }
                })
                .show();
    }

    private void share(Platform platform) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setText(text);
        params.setUrl(url);
        params.setImageUrl(imageUrl);
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, params);
        }
        Log.i("OnekeyShare", platform.getName() + ": " + params);
        if (callback != null) {
            // Success is reported at once with an empty result map, whereas OnekeyShare reports
            // only after the platform answers.
            callback.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
        }
    }
}
