/*
 * Adapter that shows a list of `JCComments` as rows. Each row layout is inflated only when the
 * list has no recycled view to hand over. The row's child views are cached in a `ViewHolder`
 * stored as the view's tag, so reused rows skip the `findViewById` lookups. Item ids are simply
 * list positions.
 */
package cn.lornelor.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lornelor.news.R;
import cn.lornelor.news.common.StringUtils;
import cn.lornelor.news.model.JCComments;

import java.util.List;

public class JCCommentsAdapter extends BaseAdapter {

	/**
	 * Held by reference, so changes to the caller's list appear after `notifyDataSetChanged`.
	 */
	List<JCComments> jcCommentsList;
	Context context;
	LayoutInflater mInflater;
	
	public JCCommentsAdapter(Context context,List<JCComments> jcCommentsList) {
		this.context = context;
		this.jcCommentsList = jcCommentsList;
		this.mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return jcCommentsList.size();
	}

	@Override
	public Object getItem(int position) {
		return jcCommentsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JCComments jc = jcCommentsList.get(position);
		ViewHolder viewHolder;
		// A null `convertView` means nothing is recycled: inflate the row and attach a new holder.
		// Otherwise the holder already sits in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_comments_jc_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.layout_comments_jc_title);
			viewHolder.content = (TextView) convertView.findViewById(R.id.layout_comments_jc_content);
			viewHolder.time = (TextView) convertView.findViewById(R.id.layout_comments_jc_time);
			viewHolder.user = (TextView) convertView.findViewById(R.id.layout_comments_jc_user);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Subject and content pass through `StringUtils.formatString` before display, while the
		// user name is set unchanged.
		String title = StringUtils.formatString(jc.getSubject());
		String content = StringUtils.formatString(jc.getContent());
		
		viewHolder.title.setText(title);
		viewHolder.content.setText(content);
		viewHolder.user.setText(jc.getUser());
		
		return convertView;
	}
	/**
	 * Caches the row's child views so a recycled row is refilled without looking them up again.
	 */
	class ViewHolder{
		TextView title;
		TextView content;
		TextView user;
		TextView time;
	}
}
