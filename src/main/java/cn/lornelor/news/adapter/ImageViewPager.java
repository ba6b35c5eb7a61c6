package cn.lornelor.news.adapter;

/**
 * The type of ImageShow's field imageViewPager, which nothing sets or reads.
 */
public class ImageViewPager {
}
