/*
 * Static HTTP helpers over Apache HttpClient. Every text call goes through request, which runs
 * execute and reads the body as text. execute builds a fresh client with the timeout parameters
 * and turns any status other than 200 into null. So text calls return "" for a non-200 status, a
 * network error or an exception, while getNetBitmap returns null. Query values are URL-encoded as
 * UTF-8, and POST bodies are form-encoded from name–value pairs.
 */
package cn.lornelor.news.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.lornelor.news.APPContext;
import cn.lornelor.news.common.HttpConnectionSettingParams;
import cn.lornelor.news.constant.NewsHtml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 网络接口：新闻页面、评论、跟帖、登录注册与图片。
 * A failed request gives "" (or null for a picture).
 */
public class ApiClient {
    public static String getHtml(APPContext appContext, String url) {
        // appContext is passed along but http_get never uses it, so the helpers below pass null
        // freely.
        return http_get(appContext, url);
    }

    public static String http_get(APPContext appContext, String url) {
        return request(new HttpGet(url));
    }

    /**
     * 评论数与浏览数：{url: {review, click}}
     */
    public static String getNewsDataString(List<String> urls) {
        // The urls are joined by commas and encoded as one value: ["a","b"] becomes urls=a%2Cb.
        return http_get(null, NewsHtml.NEWSDATAURL + "?urls=" + encode(String.join(",", urls)));
    }

    /**
     * 精彩评论
     */
    public static String getJCPLList(int page) {
        return http_get(null, NewsHtml.JCPLURL + "?page=" + page);
    }

    /**
     * 一个页面的评论列表
     */
    public static String getCommentList(String url, int page) {
        // The page url is encoded so that its own ? and & stay inside the url parameter.
        return http_get(null, NewsHtml.COMMENTLISTURL + "?url=" + encode(url) + "&page=" + page);
    }

    /**
     * 发表评论，成功时回复中含有':'
     */
    public static String SendPost(APPContext appContext, String email, String pwd, String content, String url) {
        // The four fields travel in the form body, not in the query string.
        return http_post(NewsHtml.COMMENTURL, "email", email, "pwd", pwd, "content", content, "url", url);
    }

    public static String loginVertify(APPContext appContext, String email, String pwd) {
        return http_post(NewsHtml.LOGINGURL, "email", email, "pwd", pwd);
    }

    public static String register(APPContext appContext, String nickname, String pwd, String email) {
        return http_post(NewsHtml.SIGNUP, "nickname", nickname, "pwd", pwd, "email", email);
    }

    /**
     * 跟帖数：["id","number"]
     */
    public static String getNewsPost(APPContext appContext, String title, String url) {
        // title is not sent; only the encoded url selects the post count.
        return http_get(appContext, NewsHtml.NEWSPOSTS + "?url=" + encode(url));
    }

    public static Bitmap getNetBitmap(String url) {
        try {
            HttpResponse response = execute(new HttpGet(url));
            if (response == null) {
                return null;
            }
            InputStream in = response.getEntity().getContent();
            try {
                // decodeStream returns null for data it cannot decode, which BitmapManager treats
                // like a failed download.
                return BitmapFactory.decodeStream(in);
            } finally {
                // Closed even when decoding throws.
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 表单POST，参数按名、值成对给出
     */
    private static String http_post(String url, String... nameValues) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Names sit at even indexes, each followed by its value: ("email", e, "pwd", p) gives
        // email=e&pwd=p. An odd count reads past the end and throws before anything is sent.
        for (int i = 0; i < nameValues.length; i += 2) {
            params.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
        }
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
        return request(post);
    }

    private static String request(HttpUriRequest request) {
        try {
            HttpResponse response = execute(request);
            // A null response means non-200; the whole body is read, as UTF-8 when the response
            // names no charset.
            return response == null ? "" : EntityUtils.toString(response.getEntity(), Consts.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 带超时设置的请求，经由系统代理设置；非200时返回null
     */
    private static HttpResponse execute(HttpUriRequest request) throws IOException {
        // A new client is built for each call, so no connection or cookie carries over between
        // requests.
        HttpResponse response = new SystemDefaultHttpClient(
                HttpConnectionSettingParams.getHttpParamsWithTimeoutProp()).execute(request);
        return response.getStatusLine().getStatusCode() == 200 ? response : null;
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, Consts.UTF_8);
    }
}
