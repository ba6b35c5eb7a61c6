/*
 * Plain bean for one piece of an article body. isImg marks whether the piece is an image, and the
 * piece also carries text, title and image attributes. It has only getters and setters and no
 * logic of its own.
 */
package cn.lornelor.news.model;

public class NewsContentPieceEnty {
    /**
     * A primitive flag, so a new piece reads false until setImg is called.
     */
    private boolean isImg;
    private String text;
    private String title;
    private String alt;
    private String complete;// 宽高
    private String uploadpic;// 图片网址
    private String oldsrc;// 附带了json字符串
    private String src;

    public boolean isImg() {
        return isImg;
    }

    public void setImg(boolean isImg) {
        this.isImg = isImg;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlt() {
        return alt;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }

    public String getComplete() {
        return complete;
    }

    public void setComplete(String complete) {
        this.complete = complete;
    }

    public String getUploadpic() {
        return uploadpic;
    }

    public void setUploadpic(String uploadpic) {
        this.uploadpic = uploadpic;
    }

    public String getOldsrc() {
        return oldsrc;
    }

    public void setOldsrc(String oldsrc) {
        this.oldsrc = oldsrc;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
