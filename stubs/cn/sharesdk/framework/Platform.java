/*
 * Stand-in for ShareSDK's Platform (a social platform to share to), with what the app uses: its
 * name, the web page share type and the parameters of one share.
 */
package cn.sharesdk.framework;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static class ShareParams {
        public int shareType;
        private String title, text, url, imageUrl;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public String toString() {
            return "shareType=" + shareType + ", title=" + title + ", text=" + text + ", url=" + url
                    + ", imageUrl=" + imageUrl;
        }
    }
}
