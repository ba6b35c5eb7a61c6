/*
 * Serializable value object for one news entry, passed whole as the "content" extra to
 * NewsContent, which reads title, time, cf and url. Besides the list data, it carries counts
 * filled in separately: postEnty for comments and scan for views.
 */
package cn.lornelor.news.model;

import java.io.Serializable;

/**
 * 新闻条目，由列表页解析而来
 */
public class NewsEnty implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;
    /**
     * Write-only in this class: it has a setter but no getter.
     */
    private String id;
    private String summary;
    private String url;
    private String time;
    /**
     * showimage is the one picture the entry displays; images holds the full set as given.
     */
    private String[] images;
    private String showimage;
    private String cf;// 来源
    private int type;
    /**
     * A display flag only; NewsContent stores the read mark in the app properties under the title
     * plus "_id", not here.
     */
    private boolean isclick;// 已阅读
    /**
     * Serialized with the entry, so PostEnty must also be Serializable, or passing an entry with a
     * post count set throws.
     */
    private PostEnty postEnty;// 评论数
    private long scan;// 浏览数

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String[] getImages() {
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public String getShowimage() {
        return showimage;
    }

    public void setShowimage(String showimage) {
        this.showimage = showimage;
    }

    public String getCf() {
        return cf;
    }

    public void setCf(String cf) {
        this.cf = cf;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isIsclick() {
        return isclick;
    }

    public void setIsclick(boolean isclick) {
        this.isclick = isclick;
    }

    public PostEnty getPostEnty() {
        return postEnty;
    }

    public void setPostEnty(PostEnty postEnty) {
        this.postEnty = postEnty;
    }

    public long getScan() {
        return scan;
    }

    public void setScan(long scan) {
        this.scan = scan;
    }
}
