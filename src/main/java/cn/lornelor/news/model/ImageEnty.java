/*
 * Serializable value object for one See entry. See's list parser fills it, and it is passed whole
 * as the "content" extra to ImageShow. The fixed serialVersionUID keeps that round trip working.
 */
package cn.lornelor.news.model;

import java.io.Serializable;
import java.util.List;

/**
 * 图片、视频条目。images holds the imagecount thumbnails first, then the gallery's full
 * pictures; descs holds one text per full picture. imagecount is -1 for a video and -2 for a
 * live replay.
 */
public class ImageEnty implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;
    private String url;
    /**
     * Holds the very array passed to setImages; no copy is made.
     */
    private String[] images;
    /**
     * gotoContent branches on its sign: 0 or more opens the gallery, while a negative value opens
     * url in another app.
     */
    private int imagecount;
    private List<String> descs;
    /**
     * The list picture; See sets it to the last entry of images.
     */
    private String showimage;
    private String time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String[] getImages() {
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public int getImagecount() {
        return imagecount;
    }

    public void setImagecount(int imagecount) {
        this.imagecount = imagecount;
    }

    public List<String> getDescs() {
        return descs;
    }

    public void setDescs(List<String> descs) {
        this.descs = descs;
    }

    public String getShowimage() {
        return showimage;
    }

    public void setShowimage(String showimage) {
        this.showimage = showimage;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
