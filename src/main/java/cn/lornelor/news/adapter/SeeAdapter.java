/*
 * Feeds a ListView of picture and video entries and picks one of four row layouts from each
 * entry's image count. getItemViewType maps that count to a type code. getView inflates or
 * recycles a row for the code, keeps its child views in a holder set as the view's tag, and then
 * binds the title, pictures and a date or count text. Pictures go through BitmapManager, and every
 * layout except the live row passes a bundled placeholder bitmap.
 */
package cn.lornelor.news.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lornelor.news.APPContext;
import cn.lornelor.news.R;
import cn.lornelor.news.common.BitmapManager;
import cn.lornelor.news.common.PostManager;
import cn.lornelor.news.model.ImageEnty;

import java.util.List;

public class SeeAdapter extends BaseAdapter {
	/**
	 * Used as passed in; entries are read by position on every bind, so the caller keeps ownership
	 * and must notify the adapter after changing the list.
	 */
	public List<ImageEnty> arrayList;
	public Context context;
	LayoutInflater inflater;
	BitmapManager bitmapManager;
	PostManager postManager;
	/**
	 * The codes actually returned are 1, 2, 5 and 7, so the count from getViewTypeCount must be
	 * larger than the biggest of them, not merely equal to the number of layouts.
	 */
	public final int TYPE_BIG = 0;
	public final int TYPE_NOMOR = 1;
	public final int TYPE_ALLIMAGE = 2;
	public final int TYPE_COUNT = 6;
	APPContext appContext;// 全局Context
	public final int TYPE_VIDEO = 5;
	public final int TYPE_LIVE = 7; // 直播回放

	public SeeAdapter(Context context, List<ImageEnty> arrayList,
			APPContext appContext) {
		this.context = context;
		this.arrayList = arrayList;
		inflater = LayoutInflater.from(context);
		bitmapManager = new BitmapManager();
		this.appContext = appContext;
		postManager = new PostManager();
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	/**
	 * 根据图片数量返回条目视图类型
	 */
	@Override
	public int getItemViewType(int position) {

		// An image count of 3 gives TYPE_ALLIMAGE, -1 gives TYPE_VIDEO, -2 gives TYPE_LIVE, and
		// anything else, such as 1 or 0, gives TYPE_NOMOR; the negative values act as markers
		// rather than counts.
		return (arrayList.get(position).getImagecount() == 3) ? TYPE_ALLIMAGE
				: (arrayList.get(position).getImagecount() == -1) ? TYPE_VIDEO
						: (arrayList.get(position).getImagecount() == -2) ? TYPE_LIVE
								: TYPE_NOMOR;
	}

	@Override
	public int getViewTypeCount() {
		// The ListView requires every returned type to be below this value; 100 leaves room for
		// TYPE_LIVE at 7.
		return 100;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only the holder for this row's type is set; the rest stay null for this call.
		ListItemView0 listItemView0 = null;
		ListItemView1 listItemView1 = null;
		ListItemView2 listItemView2 = null;
		ListItemView3 listItemView3 = null;
		ImageEnty enty = arrayList.get(position);
		int type = getItemViewType(position);
		// On first use, inflate the layout for the type and cache its child views in a holder
		// stored as the tag.
		if (convertView == null) {
			switch (type) {
			case TYPE_NOMOR:
				convertView = inflater.inflate(R.layout.layout_see_listview_item1, null);
				listItemView1 = new ListItemView1();
				listItemView1.title = (TextView) convertView.findViewById(R.id.layout_see_item1_title_textview);
				listItemView1.image = (ImageView) convertView.findViewById(R.id.layout_see_item1_image);
				listItemView1.time = (TextView) convertView.findViewById(R.id.layout_see_item1_imagenu);
				convertView.setTag(listItemView1);
				break;
			case TYPE_ALLIMAGE:
				convertView = inflater.inflate(R.layout.layout_see_listivew_item0, null);
				listItemView0 = new ListItemView0();
				listItemView0.title = (TextView) convertView.findViewById(R.id.layout_see_item0_title_textview);
				listItemView0.image1 = (ImageView) convertView.findViewById(R.id.layout_see_item0_image1);
				listItemView0.image2 = (ImageView) convertView.findViewById(R.id.layout_see_item0_image2);
				listItemView0.image3 = (ImageView) convertView.findViewById(R.id.layout_see_item0_image3);
				listItemView0.time = (TextView) convertView.findViewById(R.id.layout_see_item0_imagenumber);
				convertView.setTag(listItemView0);
				break;
			case TYPE_VIDEO:
				convertView = inflater.inflate(R.layout.layout_see_listivew_item2, null);
				listItemView2 = new ListItemView2();
				listItemView2.title = (TextView) convertView.findViewById(R.id.layout_see_item2_descre);
				listItemView2.background = (ImageView) convertView.findViewById(R.id.layout_see_item2_image);
				listItemView2.time = (TextView) convertView.findViewById(R.id.layout_see_item2_date);
				convertView.setTag(listItemView2);
				break;
			case TYPE_LIVE:
				convertView = inflater.inflate(
						R.layout.layout_see_listivew_item3, null);
				listItemView3 = new ListItemView3();
				listItemView3.background = (ImageView) convertView
						.findViewById(R.id.tv_logo_image);
				convertView.setTag(listItemView3);
				break;
			}
		} else {
			// Recycled views come only from the pool of the same type, so casting the tag to this
			// type's holder matches what was stored on inflation.
			switch (type) {
			case TYPE_ALLIMAGE:
				listItemView0 = (ListItemView0) convertView.getTag();
				break;
			case TYPE_NOMOR:
				listItemView1 = (ListItemView1) convertView.getTag();
				break;
			case TYPE_VIDEO:
				listItemView2 = (ListItemView2) convertView.getTag();
				break;
			case TYPE_LIVE:
				listItemView3 = (ListItemView3) convertView.getTag();
				break;
			}
		}

		switch (type) {
		case TYPE_ALLIMAGE:
			// Shows the first three image URLs, so getImages must hold at least three entries.
			listItemView0.title.setText(enty.getTitle());
			bitmapManager.loadBitmap(enty.getImages()[0], listItemView0.image1,
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.listview_small_deafbitmap));
			bitmapManager.loadBitmap(enty.getImages()[1], listItemView0.image2,
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.listview_small_deafbitmap));
			bitmapManager.loadBitmap(enty.getImages()[2], listItemView0.image3,
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.listview_small_deafbitmap));
			// The number shown is the size of the description list, so a gallery with eight descs
			// shows "8".
			listItemView0.time.setText(enty.getDescs().size() + "");
			break;
		case TYPE_NOMOR:
			// Requires getImages to have at least one entry; this row uses the large placeholder
			// instead of the small one.
			bitmapManager.loadBitmap(enty.getImages()[0], listItemView1.image,
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.listview_big_deafbitmap));
			listItemView1.title.setText(enty.getTitle());
			listItemView1.time.setText(enty.getDescs().size() + "");
			break;
		case TYPE_VIDEO:
			listItemView2.title.setText(enty.getTitle());
			// Video rows use the cover from getShowimage and show the entry's time instead of a
			// count.
			bitmapManager.loadBitmap(enty.getShowimage(),
					listItemView2.background, BitmapFactory
							.decodeResource(context.getResources(),
									R.drawable.listview_big_deafbitmap));
			listItemView2.time.setText(enty.getTime());
			break;
		case TYPE_LIVE:
			// The live row shows only the cover image, loaded through loadBitMapWithoutSave with
			// both numeric arguments set to 0 and no placeholder.
			bitmapManager.loadBitMapWithoutSave(enty.getShowimage(),
					listItemView3.background, 0, 0);
			break;
		}

		return convertView;
	}

	static class ListItemView0 {
		public TextView title;
		public TextView time;
		public ImageView image1;
		public ImageView image2;
		public ImageView image3;
	}

	static class ListItemView1 {
		public TextView title;
		public TextView time;
		public ImageView image;
	}

	static class ListItemView2 {
		public TextView title;
		public TextView time;
		public ImageView background;
	}

	static class ListItemView3 {
		public ImageView background;
	}
}
