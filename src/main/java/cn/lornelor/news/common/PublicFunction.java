/*
 * Reports the current network type as NONE, WIFI or MOBILE by asking ConnectivityManager for the
 * mobile network state first and then the wifi network state.
 */
package cn.lornelor.news.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public class PublicFunction {
    public static final int NONE = 0;
    public static final int WIFI = 1;
    public static final int MOBILE = 2;

    // 0：没网络 1：wifi网络 2：wap网络
    public static int getNetworkState(Context context) {
        int stateCode = NONE;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // A device without mobile data, such as a wifi-only tablet, has no mobile network info.
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        State mobile = mobileInfo == null ? null : mobileInfo.getState();

        // A connecting state counts the same as connected. Because mobile is checked first, the
        // result is MOBILE when mobile and wifi are both up.
        if (State.CONNECTED == mobile || State.CONNECTING == mobile) {
            stateCode = MOBILE;
        }
        if (stateCode != MOBILE) {
            State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .getState();
            if (State.CONNECTED == wifi || State.CONNECTING == wifi) {
                stateCode = WIFI;
            }
        }
        return stateCode;

    }

}
