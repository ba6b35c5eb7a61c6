/*
 * Adapts a list of comments, each a String array, to rows of layout_comments_content_item. getView
 * inflates a row once and keeps its three TextViews in a ViewHolder tag, so recycled rows skip
 * findViewById.
 */
package cn.lornelor.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lornelor.news.R;

import java.util.List;

/**
 * 一个页面的评论列表：each row holds user, content and createtime.
 */
public class CommentsContentAdapter extends BaseAdapter {

	List<String[]> list;
	LayoutInflater mInflater;

	public CommentsContentAdapter(Context context, List<String[]> list) {
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change whenever rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each array needs at least three entries (0 user, 1 content, 2 time); a shorter one
		// throws when its row is drawn.
		String[] comment = list.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated without a parent, so the layout params on the row's root element in the XML
			// are not applied.
			convertView = mInflater.inflate(R.layout.layout_comments_content_item, null);
			viewHolder = new ViewHolder();
			viewHolder.user = (TextView) convertView.findViewById(R.id.comments_content_item_user);
			viewHolder.content = (TextView) convertView.findViewById(R.id.comments_content_item_content);
			viewHolder.time = (TextView) convertView.findViewById(R.id.comments_content_item_time);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row always carries the holder set when it was inflated above.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.user.setText(comment[0]);
		viewHolder.content.setText(comment[1]);
		viewHolder.time.setText(comment[2]);
		return convertView;
	}

	class ViewHolder {
		TextView user;
		TextView content;
		TextView time;
	}
}
