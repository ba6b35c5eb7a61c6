/*
 * Small string helpers: blank tests, lenient number parsing that gives 0 on bad input,
 * whole-string email matching, HTML-to-text conversion, and a page fetch that delegates to
 * ApiClient.
 */
package cn.lornelor.news.common;

import cn.lornelor.news.api.ApiClient;

import java.util.regex.Pattern;

import org.jsoup.Jsoup;

/**
 * 字符串工具类
 */
public class StringUtils {
    private final static Pattern emailer = Pattern
            .compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    /**
     * 获取网页内容，失败时为""
     */
    public static String getHtmlByUrl(String url) {
        return ApiClient.http_get(null, url);
    }

    /**
     * null、空串或只有空白字符时为true
     */
    public static boolean isEmpty(String input) {
        return input == null || input.trim().length() == 0;
    }

    /**
     * 不是数字时为0
     */
    public static int toInt(String str) {
        try {
            // Surrounding spaces are allowed: " 42 " gives 42, while "4.2", "" and null give 0
            // (null through the exception from trim).
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long toLong(String str) {
        try {
            // Same rule as toInt over the long range, so a value too big for int still parses
            // here.
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isEmail(String email) {
        // The whole string must match, so text before or after an address fails.
        return email != null && emailer.matcher(email).matches();
    }

    /**
     * 把服务器的评论文字转为可显示的文字：解码实体，去掉标签
     */
    public static String formatString(String str) {
        // Entities are decoded and tags removed: "a&amp;<b>b</b>" gives "a&b".
        return str == null ? "" : Jsoup.parse(str).text();
    }
}
