/*
 * Stand-in for the app's servers: the news portal (channel list, news lists, articles, See feed,
 * version), the comment and user services, and the radio channel list. Written from the app's
 * callers, not from the real services. The app reaches it through the JVM's http.proxyHost and
 * http.proxyPort, so each request line holds an absolute URI; it answers by path whatever the
 * host. Data comes from stubs/server/data.json and stubs/server/images/ (relative to the working
 * directory); users, comments and clicks are kept in memory for the server's life.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class NewsServer {
    static final int PAGE = 5;
    static final Path DIR = Path.of("stubs", "server");
    static final String IMAGE_URL = "http://img2.radio.example/images/";
    static final String NEWS_URL = "http://news.example/app/news/";
    static final String CHANNEL_URL = "http://www.radio.example/app/mclient/";
    static final String PHOTO_URL = "http://www.newsportal.example/portal/photo/";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    static final Pattern LIST = Pattern.compile("/app/mclient/([\\w-]+)/(?:index_(\\d+)\\.html)?");
    static final Pattern SEE = Pattern.compile("/portal/mclient/images_hot/(?:index_(\\d+)\\.html)?");
    static final Pattern ARTICLE = Pattern.compile("/app/news/(\\d+)\\.html");
    static final Pattern ARTICLE_URL = Pattern.compile("http://news\\.example/app/news/(\\d+)\\.html");
    static final Pattern IMAGE = Pattern.compile("/images/([\\w-]+)\\.png");

    // Shapes of data.json
    static class Data {
        List<Channel> channels;
        List<Article> articles;
        List<Comment> comments;
        List<User> users;
        List<Radio> radio;
        List<SeeItem> see;
    }

    static class Channel { String id, name; }
    static class Comment { String article, user, content, createtime; }
    static class User { String email, pwd, nickname; }
    static class Radio { String name, image; List<String> streams; }
    static class Picture { String image, desc; }

    static class Article {
        String id, channel, title, summary, source, datetime;
        List<String> images, paragraphs;
        boolean focus;
    }

    static class SeeItem {
        String id, title, datetime, url, image;
        int imagecount;
        List<String> thumbs = List.of();
        List<Picture> pictures = List.of();
    }

    record Response(int status, String type, byte[] body) { }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final int version;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Data data;
    private final Map<String, Article> articles = new LinkedHashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Integer> clicks = new HashMap<>();
    private final List<Comment> comments = new ArrayList<>(); // newest first
    private final Map<String, byte[]> images = new HashMap<>();

    public NewsServer(int port, int version) throws IOException {
        this.version = version;
        data = gson.fromJson(Files.readString(DIR.resolve("data.json")), Data.class);
        data.articles.sort(Comparator.comparing((Article a) -> a.datetime).reversed());
        data.see.sort(Comparator.comparing((SeeItem s) -> s.datetime).reversed());
        data.articles.forEach(a -> articles.put(a.id, a));
        data.users.forEach(u -> users.put(u.email.toLowerCase(), u));
        comments.addAll(data.comments);
        comments.sort(Comparator.comparing((Comment c) -> c.createtime).reversed());
        try (var files = Files.list(DIR.resolve("images"))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                images.put(p.getFileName().toString(), Files.readAllBytes(p));
            }
        }
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
    }

    public void start() {
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int version = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        NewsServer server = new NewsServer(port, version);
        server.start();
        System.out.println("NewsServer listening on port " + server.getPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // getPath() gives the path also for the absolute URI of a proxy request
            Response r = route(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                    parseForm(ex.getRequestURI().getRawQuery()), parseForm(body));
            ex.getResponseHeaders().set("Content-Type", r.type());
            ex.sendResponseHeaders(r.status(), r.body().length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(r.body());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    // All state is read and changed under this lock.
    private synchronized Response route(String method, String path, Map<String, String> q,
            Map<String, String> form) {
        boolean post = method.equals("POST");
        Matcher m;
        switch (path) {
            case "/app/mclient/category.html":
                return html(categories());
            case "/app/mclient/news_hot/focus/":
                return html(listPage(data.articles.stream().filter(a -> a.focus).toList(), 0));
            case "/comment/group":
                return json(group(q.getOrDefault("urls", "")));
            case "/comment/recommend":
                return json(recommend(toInt(q.get("page"))));
            case "/comment/list":
                return json(commentList(q.get("url"), toInt(q.get("page"))));
            case "/comment/post":
                return post ? html(postComment(form)) : status(405, "Method Not Allowed");
            case "/newschecks.php":
                Article a = byUrl(q.get("url"));
                return json(a == null ? List.of("0", "0") : List.of(a.id, "" + commentsOf(a).size()));
            case "/login":
                return post ? json(login(form)) : status(405, "Method Not Allowed");
            case "/regist/danyuanmeirenzhidaodedizhi2014":
                return post ? json(register(form)) : status(405, "Method Not Allowed");
            case "/mtvlive/appversion.json":
                return json(obj("android", version));
            case "/channel":
                return json(data.radio.stream().map(c -> obj("name", c.name, "image",
                        imageUrl(c.image), "streams", c.streams)).toList());
            default:
                break;
        }
        if ((m = LIST.matcher(path)).matches()) {
            String id = m.group(1);
            int page = toInt(m.group(2));
            if (id.equals("rec_hot")) {
                return html(listPage(recommended(), page));
            }
            if (data.channels.stream().anyMatch(c -> c.id.equals(id))) {
                return html(listPage(data.articles.stream().filter(a -> a.channel.equals(id)).toList(),
                        page));
            }
        } else if ((m = SEE.matcher(path)).matches()) {
            return html(seePage(toInt(m.group(1))));
        } else if ((m = ARTICLE.matcher(path)).matches() && articles.containsKey(m.group(1))) {
            clicks.merge(m.group(1), 1, Integer::sum);
            return html(articlePage(articles.get(m.group(1))));
        } else if ((m = IMAGE.matcher(path)).matches() && images.containsKey(m.group(1) + ".png")) {
            return new Response(200, "image/png", images.get(m.group(1) + ".png"));
        }
        return status(404, "Not Found");
    }

    // Pages

    private String categories() {
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>\n");
        for (Channel c : data.channels) {
            sb.append("<a title=\"mc_news_").append(esc(c.id)).append("\" href=\"").append(CHANNEL_URL)
                    .append(esc(c.id)).append("/\">").append(esc(c.name)).append("</a>\n");
        }
        return sb.append("</body></html>").toString();
    }

    private String listPage(List<Article> list, int page) {
        StringBuilder sb = pageStart(list.size());
        for (Article a : page(list, page)) {
            sb.append("<div id=\"item\">").append(span("title", a.title)).append(span("url", articleUrl(a)))
                    .append(span("summary", a.summary)).append(span("images", imageUrls(a.images)))
                    .append(span("datetime", a.datetime)).append(span("source", a.source)).append("</div>\n");
        }
        return sb.append("</body></html>").toString();
    }

    private String seePage(int page) {
        StringBuilder sb = pageStart(data.see.size());
        for (SeeItem s : page(data.see, page)) {
            boolean gallery = s.imagecount > 0;
            List<String> pics = new ArrayList<>(s.thumbs);
            s.pictures.forEach(p -> pics.add(p.image));
            sb.append("<div id=\"item\">").append(span("title", s.title))
                    .append(span("url", gallery ? PHOTO_URL + s.id + ".html" : s.url))
                    .append(span("images", imageUrls(gallery ? pics : List.of(s.image))))
                    .append(span("datetime", s.datetime))
                    .append(span("imagecount", "" + s.imagecount)).append("<div id=\"descs\">");
            s.pictures.forEach(p -> sb.append("<p>").append(esc(p.desc)).append("</p>"));
            sb.append("</div></div>\n");
        }
        return sb.append("</body></html>").toString();
    }

    private String articlePage(Article a) {
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(esc(a.title)).append("</title></head><body>\n");
        a.paragraphs.forEach(p -> sb.append("<p>").append(esc(p)).append("</p>\n"));
        a.images.forEach(i -> sb.append("<img src=\"").append(imageUrl(i)).append("\" alt=\"")
                .append(esc(a.title)).append("\"/>\n"));
        return sb.append("</body></html>").toString();
    }

    private static StringBuilder pageStart(int count) {
        return new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body pages_count=\"")
                .append(pages(count)).append("\">\n");
    }

    private static String span(String id, String text) {
        return "<span id=\"" + id + "\">" + esc(text) + "</span>";
    }

    // Comments and users

    private List<Article> recommended() {
        Map<String, Long> counts = comments.stream().collect(Collectors.groupingBy(c -> c.article,
                Collectors.counting()));
        // data.articles is newest first and the sort is stable, so ties stay newest first
        return data.articles.stream().sorted(Comparator.comparing((Article a) ->
                counts.getOrDefault(a.id, 0L)).reversed()).toList();
    }

    private Map<String, Object> group(String urls) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (String url : urls.split(",")) {
            if (!url.isBlank()) {
                Article a = byUrl(url);
                result.put(url, obj("review", a == null ? 0 : commentsOf(a).size(),
                        "click", a == null ? 0 : clicks.getOrDefault(a.id, 0)));
            }
        }
        return result;
    }

    private Map<String, Object> recommend(int page) {
        return obj("pages", pages(comments.size()), "list", page(comments, page).stream()
                .map(c -> obj("title", articles.get(c.article).title, "content", c.content,
                        "user", c.user, "url", articleUrl(articles.get(c.article)))).toList());
    }

    private Map<String, Object> commentList(String url, int page) {
        Article a = byUrl(url);
        List<Comment> list = a == null ? List.of() : commentsOf(a);
        return obj("pages", pages(list.size()), "rows", list.size(), "list", page(list, page).stream()
                .map(c -> obj("user", c.user, "content", c.content, "createtime", c.createtime)).toList());
    }

    private String postComment(Map<String, String> form) {
        User u = checkUser(form);
        Article a = byUrl(form.get("url"));
        String content = form.getOrDefault("content", "");
        if (u == null || a == null || content.isBlank()) {
            return "error";
        }
        Comment c = new Comment();
        c.article = a.id;
        c.user = u.nickname;
        c.content = content;
        c.createtime = LocalDateTime.now().format(TIME);
        comments.add(0, c);
        return "ok:" + commentsOf(a).size();
    }

    private Map<String, Object> login(Map<String, String> form) {
        User u = checkUser(form);
        return u == null ? obj("error", "用户名或密码错误") : obj("email", u.email, "nickname", u.nickname);
    }

    private Map<String, Object> register(Map<String, String> form) {
        String nickname = form.getOrDefault("nickname", "").trim();
        String pwd = form.getOrDefault("pwd", "");
        String email = form.getOrDefault("email", "").trim().toLowerCase();
        if (nickname.isEmpty() || pwd.isEmpty() || email.isEmpty()) {
            return obj("error", "昵称、密码和邮箱都不能为空");
        }
        if (users.containsKey(email)) {
            return obj("error", "该邮箱已被注册");
        }
        User u = new User();
        u.email = email;
        u.pwd = pwd;
        u.nickname = nickname;
        users.put(email, u);
        return obj("email", email, "nickname", nickname);
    }

    private User checkUser(Map<String, String> form) {
        User u = users.get(form.getOrDefault("email", "").trim().toLowerCase());
        return u != null && u.pwd.equals(form.get("pwd")) ? u : null;
    }

    private List<Comment> commentsOf(Article a) {
        return comments.stream().filter(c -> c.article.equals(a.id)).toList();
    }

    private Article byUrl(String url) {
        Matcher m = ARTICLE_URL.matcher(url == null ? "" : url);
        return m.matches() ? articles.get(m.group(1)) : null;
    }

    // Helpers

    // A JSON object that keeps its keys in the order given
    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String articleUrl(Article a) {
        return NEWS_URL + a.id + ".html";
    }

    private static String imageUrl(String name) {
        return IMAGE_URL + name + ".png";
    }

    private static String imageUrls(List<String> names) {
        return names.stream().map(NewsServer::imageUrl).collect(Collectors.joining(";"));
    }

    private static <T> List<T> page(List<T> list, int page) {
        int from = Math.min(Math.max(page, 0) * PAGE, list.size());
        return list.subList(from, Math.min(from + PAGE, list.size()));
    }

    private static int pages(int count) {
        return Math.max(1, (count + PAGE - 1) / PAGE);
    }

    private static int toInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> map = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static Response html(String s) {
        return new Response(200, "text/html; charset=utf-8", bytes(s));
    }

    private Response json(Object o) {
        return new Response(200, "application/json; charset=utf-8", bytes(gson.toJson(o)));
    }

    private static Response status(int code, String message) {
        return new Response(code, "text/html; charset=utf-8",
                bytes("<html><body>" + code + " " + message + "</body></html>"));
    }
}
