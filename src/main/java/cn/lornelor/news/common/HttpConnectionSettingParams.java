/*
 * Hands out one shared HttpParams with 15-second connect and read timeouts. Each call re-applies
 * the same two values to the static instance and returns that same instance.
 */
package cn.lornelor.news.common;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 设置http连接超时
 */
public class HttpConnectionSettingParams {
    private final static HttpParams httpPrams = new BasicHttpParams();
    private final static int CONNECTION_TIMEOUT = 15000;
    private final static int READ_TIMEOUT = 15000;

    public static HttpParams getHttpParamsWithTimeoutProp() {

        HttpConnectionParams.setConnectionTimeout(httpPrams, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpPrams, READ_TIMEOUT);

        return httpPrams;
    }
}
