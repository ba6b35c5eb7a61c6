/*
 * Grid adapter whose cells come from maps keyed "name", "image" and "flag". Every cell gets a
 * square image sized from `disWidth` and a title taken from "name". Every cell but the last loads
 * its image asynchronously through `DealImageTask`. The last cell always shows the bundled
 * download drawable.
 */
package cn.lornelor.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lornelor.news.R;
import cn.lornelor.news.common.DealImageTask;

import java.util.HashMap;
import java.util.List;

public class MyGridviewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Base length in pixels; each image side is 95% of it, rounded.
	 */
	private int disWidth;
	List<HashMap<String, Object>> dataList;

	public MyGridviewAdapter(Context context, int disWidth,
			List<HashMap<String, Object>> dataList) {
		this.mContext = context;
		this.disWidth = disWidth;
		this.dataList = dataList;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> map = dataList.get(position);
		ListItemView listItemView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_gridview_item, null);
			listItemView = new ListItemView();
			listItemView.image = (ImageView) convertView.findViewById(R.id.gridview_item_imageview);
			listItemView.title = (TextView) convertView.findViewById(R.id.gridview_item_textview);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// The `+0.5f` before the int cast rounds to the nearest pixel for positive values; for
		// example, `disWidth` 200 gives 190.5 and then 190 per side.
		listItemView.image.setLayoutParams(new LinearLayout.LayoutParams(
				new ViewGroup.LayoutParams((int) (disWidth * 0.95f + 0.5f),
						(int) (disWidth * 0.95f + 0.5f))));
		listItemView.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		listItemView.image.setPadding(8, 8, 8, 8);
		listItemView.title.setText(map.get("name").toString());

		// The last position is reserved for the download cell, so its map needs only "name". Every
		// other map must hold "flag" as an integer string and "image"; a missing key fails at
		// `toString()`, and a non-integer flag fails in `parseInt`.
		if (position != dataList.size() - 1) {

			String flag = map.get("flag").toString();
			String image = map.get("image").toString();
			// A new task is started on every bind, including binds of recycled cells.
			DealImageTask task = new DealImageTask(mContext,
					listItemView.image, image, Integer.parseInt(flag));
			task.execute();
		} else {
			listItemView.image.setImageResource(R.drawable.download);
		}

		return convertView;
	}

	static class ListItemView {
		public TextView title;
		public ImageView image;
	}
}
