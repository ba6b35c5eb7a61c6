package cn.lornelor.news.constant;

/**
 * 频道状态
 */
public enum ChannelStatus {
    /**
     * The three states a channel can be in.
     */
    PLAY,  // 播放
    PAUSE, // 暂停
    STOP   // 停止
}
