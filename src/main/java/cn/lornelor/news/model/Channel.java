/*
 * Read-only radio channel, a name and its stream list, with no setters, so its values come from
 * JSON conversion.
 */
package cn.lornelor.news.model;

import java.util.List;

/**
 * 电台频道，由json直接转换
 */
public class Channel {
    private String name;
    private List<String> streams;

    public String getName() {
        return name;
    }

    public List<String> getStreams() {
        return streams;
    }
}
