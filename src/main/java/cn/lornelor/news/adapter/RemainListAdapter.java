package cn.lornelor.news.adapter;

/**
 * The type of MoreTitle's field remainListAdapter, which nothing sets or reads.
 */
public class RemainListAdapter {
}
