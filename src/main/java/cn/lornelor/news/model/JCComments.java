/*
 * Plain value object for one featured comment: its subject, content, user name and the url of the
 * page it belongs to, each with a getter and setter.
 */
package cn.lornelor.news.model;

/**
 * 精彩评论
 */
public class JCComments {
    private String subject;
    private String content;
    private String user;
    private String url;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
