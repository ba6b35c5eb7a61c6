/*
 * Callback that receives an item's old and new position after a rearrangement.
 */
package cn.lornelor.news.widget;

/**
 * 重组监听器
 */
public interface OnRearrangeListener {

    void onRearrange(int oldIndex, int newIndex);
}
