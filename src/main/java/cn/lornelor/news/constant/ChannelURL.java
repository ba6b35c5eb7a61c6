/*
 * Holds the single address used to fetch the channel list.
 */
package cn.lornelor.news.constant;

/**
 * 获取频道的URL
 */
public class ChannelURL {
    public static final String CHANNELURL = "http://fm.newsportal.example/channel";
}
