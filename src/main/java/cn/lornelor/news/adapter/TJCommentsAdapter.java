/*
 * Shows a list of comment threads, one row per TJComments entry, with its subject and reply count;
 * rows are recycled through a ViewHolder kept as the view's tag.
 */
package cn.lornelor.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lornelor.news.R;
import cn.lornelor.news.model.TJComments;

import java.util.List;

public class TJCommentsAdapter extends BaseAdapter{

	Context context;
	LayoutInflater mInflater;
	List<TJComments> tjCommentsList;
	
	public TJCommentsAdapter(Context context,List<TJComments> tjCommentsList) {
		this.context=context;
		this.tjCommentsList=tjCommentsList;
		mInflater=  LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return tjCommentsList.size();
	}

	@Override
	public Object getItem(int position) {
		return tjCommentsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		TJComments tj=tjCommentsList.get(position);
		ViewHolder viewHolder;
		// The two text views are looked up only when a new row is inflated; recycled rows take the
		// holder from their tag.
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.layout_comments_tj_item, null);
			viewHolder=new ViewHolder();
			viewHolder.title=(TextView)convertView.findViewById(R.id.layout_tj_comments_title);
			viewHolder.replies=(TextView)convertView.findViewById(R.id.layout_tj_comments_replies);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		viewHolder.title.setText(tj.getSubject());
		// Concatenating with an empty string turns the reply count into text, so 15 becomes "15".
		viewHolder.replies.setText(tj.getReplies()+"");
		
		return convertView;
	}

	class ViewHolder{
		
		TextView title;
		TextView replies;
	}
}
