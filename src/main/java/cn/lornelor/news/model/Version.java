/*
 * Holds one int version value in the field android, exposed through getVersion and setVersion.
 */
package cn.lornelor.news.model;

public class Version {
    private int android;

    public int getVersion() {
        return android;
    }

    public void setVersion(int version) {
        this.android = version;
    }

}
