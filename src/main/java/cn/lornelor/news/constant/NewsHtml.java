/*
 * Collects the server addresses the app calls: news and video feeds, video pages and JSON config,
 * the new-version check, comment endpoints, reply-thread endpoints, and login and sign-up. Every
 * public value is a complete URL string except HOST, which is a bare host name. The three private
 * constants hold a scheme prefix, a path separator and the reply-thread host.
 */
package cn.lornelor.news.constant;

public class NewsHtml {

    public final static String IMAGES_NEWS = "http://www.newsportal.example/portal/mclient/images_camera/";//图片新闻
    /**
     * Carries the same inline label as IMAGES_NEWS but points to a different feed path.
     */
    public final static String IMAGES_HOT = "http://www.newsportal.example/portal/mclient/images_hot/";//图片新闻
    public final static String NEWS_FOCUS = "http://www.newsportal.example/portal/mclient/news_hot/focus/";//今日焦点新闻
    public final static String RENMENXINWEN = "http://www.newsportal.example/portal/mclient/rec_hot/";//热门新闻
    public final static String VIDEO_HOT = "http://www.newsportal.example/portal/mclient/video_hot/";//视频
    public final static String newsTitle = "http://www.newsportal.example/portal/mclient/category.html?uuu";//频道
    public final static String TEST = "http://img2.s.newsportal.example/mtvlive/video.android.html";//测试视频
    public final static String NEWVERSIONURL = "http://img2.s.newsportal.example/mtvlive/appversion.json";//新版本提示
    public final static String VIDEOJSON = "http://img2.s.newsportal.example/mtvlive/tv.config.json";//视频JSON

    /**
     * 初始地址
     */

    public final static String HOST = "www.newsportal.example";
    /**
     * Holds the same address as TEST.
     */
    public final static String VIDEOHTML = "http://img2.s.newsportal.example/mtvlive/video.android.html";

    private static final String URL_SPLITTER = "/";
    private static final String HTTP = "http://";
    private static final String T_HOST = "t.newsportal.example";

    //评论相关，获取评论过滤规则、获取评论内容、获取相关评论列表
    public final static String NEWSDATAURL = "http://ping.newsportal.example/comment/group";//评论分组
    /**
     * These comment endpoints share one host and differ only in their last path segment.
     */
    public final static String JCPLURL = "http://ping.newsportal.example/comment/recommend"; //精彩评论
    public final static String COMMENTLISTURL = "http://ping.newsportal.example/comment/list"; //评论列表
    public final static String SINGLENEWSDATAURL = "http://ping.newsportal.example/comment/detail"; //评论内容
    public final static String CLICKURL = "http://ping.newsportal.example/comment/click"; //顶评论
    public final static String COMMENTURL = "http://ping.newsportal.example/comment/post"; //评论地址

    //跟帖相关
    public final static String NEWSPOST = "http://t.newsportal.example/newscheck.php"; //跟帖
    public final static String NEWSPOSTS = "http://t.newsportal.example/newschecks.php"; //跟帖数
    /**
     * This address already includes its query string.
     */
    public final static String SENDPOST = "http://t.newsportal.example/m/index.php?a=post&action=reply";
    /**
     * The siteapi entries differ only in their query string: COMMENTS has none, and the others
     * pick a listing through the t parameter.
     */
    public final static String COMMENTS = "http://t.newsportal.example/siteapi.php";
    public final static String HOTCOMMENTS = "http://t.newsportal.example/siteapi.php?s=client&t=tj";
    public final static String GOODCOMMENTS = "http://t.newsportal.example/siteapi.php?s=client&t=jc";
    public final static String ITEMCOMMENTS = "http://t.newsportal.example/siteapi.php?t=pl";


    //登录相关
    public final static String LOGINGURL = "http://uc.newsportal.example/login";
    public final static String SIGNUP = "http://uc.newsportal.example/regist/danyuanmeirenzhidaodedizhi2014"; //注册地址
}
