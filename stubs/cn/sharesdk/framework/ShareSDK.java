/*
 * Stand-in for ShareSDK, a social sharing service that can't be had here: only the members the
 * app calls. Starting and stopping it has nothing to do; OnekeyShare does the sharing.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    /**
     * An empty body in this stub, while ShareSDK's own initSDK sets the SDK up for the given
     * context.
     */
    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }
}
