/*
 * Serializable news channel: name is the label, href the page address, and title is write-only
 * here, with a setter but no getter.
 */
package cn.lornelor.news.model;

import java.io.Serializable;

/**
 * 新闻频道：名称、地址与标记
 */
public class NewsTitle implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String href;
    private String title;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
