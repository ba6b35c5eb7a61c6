/*
 * Feeds a ListView of news entries and picks one of two row layouts for each: a text-and-thumbnail
 * row or a three-picture row. getItemViewType chooses the layout from the entry. getView then
 * inflates or recycles the row, keeps its child views in a holder stored as the view's tag, and
 * fills that holder from the entry. Pictures are requested through a BitmapManager along with a
 * bundled placeholder bitmap. Titles are greyed by setTitleColor once an entry is marked as
 * clicked.
 */
package cn.lornelor.news.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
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
import cn.lornelor.news.model.NewsEnty;

import java.util.ArrayList;
import java.util.List;

public class ReTieTuiJianAdapter extends BaseAdapter {
	/**
	 * Kept by reference as passed in; getCount, getItem and getView all index into it, so
	 * positions must stay within its current size and the caller must notify the adapter after
	 * changing it.
	 */
	public ArrayList<NewsEnty> arrayList;
	public Context context;
	LayoutInflater inflater;
	BitmapManager bitmapManager;
	PostManager postManager;
	/**
	 * Row layout codes handed to the ListView; each must be below TYPE_COUNT, which
	 * getViewTypeCount reports so that recycled rows are only reused for rows with the same code.
	 */
	public final int TYPE_BIG = 0;
	public final int TYPE_NOMOR = 1;
	public final int TYPE_ALLIMAGE = 2;
	public final int TYPE_COUNT = 3;
	Handler handler = new Handler();
	APPContext appContext;

	public ReTieTuiJianAdapter(Context context, ArrayList<NewsEnty> arrayList,APPContext appContext) {
		this.appContext=appContext;
		this.context = context;
		this.arrayList = arrayList;
		inflater = LayoutInflater.from(context);
		bitmapManager = new BitmapManager();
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
	 * 根据新闻类型和图片数量返回条目视图类型
	 */
	@Override
	public int getItemViewType(int position) {

		// Entries whose type is not 3 use the text-and-thumbnail row, and so does a type 3 entry
		// at position 0.
		if (arrayList.get(position).getType() != 3) {
			return TYPE_NOMOR;
		} else {
			if (position == 0) {
				return TYPE_NOMOR;
			}
			// For a type 3 entry elsewhere, exactly four image URLs select the three-picture row:
			// position 5 with four images gives TYPE_ALLIMAGE, while three or five images give
			// TYPE_NOMOR. getImages must not be null here.
			return arrayList.get(position).getImages().length == 4 ? TYPE_ALLIMAGE
					: TYPE_NOMOR;
		}

	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only the holder matching this row's type gets assigned; the other two stay null and are
		// not touched for this row.
		ListItemView0 listItemView0 = null;
		ListItemView1 listItemView1 = null;
		ListItemView2 listItemView2 = null;

		final NewsEnty enty = arrayList.get(position);
		final int type = getItemViewType(position);
		// A new row is inflated and its child views are looked up once, then the holder is
		// attached as the tag so later reuse skips findViewById.
		if (convertView == null) {
			switch (type) {
			case TYPE_ALLIMAGE:
				convertView = inflater.inflate(
						R.layout.layout_news_retie_item2, null);
				listItemView2 = new ListItemView2();
				listItemView2.time = (TextView) convertView
						.findViewById(R.id.retie_item2_time);
				listItemView2.title = (TextView) convertView
						.findViewById(R.id.retie_item2_title);
				listItemView2.image1 = (ImageView) convertView
						.findViewById(R.id.retie_item2_image1);
				listItemView2.image2 = (ImageView) convertView
						.findViewById(R.id.retie_item2_image2);
				listItemView2.image3 = (ImageView) convertView
						.findViewById(R.id.retie_item2_image3);
				listItemView2.posts = (TextView) convertView
						.findViewById(R.id.retie_item2_post);
				convertView.setTag(listItemView2);
				break;
			case TYPE_BIG:
				convertView = inflater.inflate(
						R.layout.layout_news_viewpager_item1, null);
				listItemView0 = new ListItemView0();
				listItemView0.image = (ImageView) convertView
						.findViewById(R.id.layout_news_viewpager_image1);
				listItemView0.title = (TextView) convertView
						.findViewById(R.id.layout_news_viewpager_tv1);
				convertView.setTag(listItemView0);
				break;
			case TYPE_NOMOR:
				convertView = inflater.inflate(
						R.layout.layout_news_retie_item1, null);
				listItemView1 = new ListItemView1();
				listItemView1.time = (TextView) convertView
						.findViewById(R.id.retie_item1_time);
				listItemView1.face = (ImageView) convertView
						.findViewById(R.id.retie_item1_imageview);
				listItemView1.title = (TextView) convertView
						.findViewById(R.id.retie_item1_title);
				listItemView1.summary = (TextView) convertView
						.findViewById(R.id.retie_item1_summary);
				listItemView1.posts = (TextView) convertView
						.findViewById(R.id.retie_item1_post);
				convertView.setTag(listItemView1);
				break;
			}
		} else {
			// The ListView hands back a recycled view only from the pool of the same view type, so
			// the tag is the holder that was stored for this type when the view was inflated.
			switch (type) {
			case TYPE_ALLIMAGE:
				listItemView2 = (ListItemView2) convertView.getTag();
				break;
			case TYPE_BIG:
				listItemView0 = (ListItemView0) convertView.getTag();
				break;
			case TYPE_NOMOR:
				listItemView1 = (ListItemView1) convertView.getTag();
				break;
			}
		}

		switch (type) {
		case TYPE_ALLIMAGE:
			listItemView2.title.setText(enty.getTitle());
			// Only indices 0 to 2 of the four URLs are shown, and each call is given a placeholder
			// bitmap decoded from resources on every bind.
			bitmapManager.loadBitmap(enty.getImages()[0], listItemView2.image1,
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.listview_small_deafbitmap));
			
			bitmapManager.loadBitmap(enty.getImages()[1], listItemView2.image2,
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.listview_small_deafbitmap));
			bitmapManager.loadBitmap(enty.getImages()[2], listItemView2.image3,
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.listview_small_deafbitmap));
			// A missing post record shows as zero. The count text starts with a space in both
			// branches, so 12 posts becomes " 12".
			if (enty.getPostEnty() != null) {
				long nu = enty.getPostEnty().getNumber();
				listItemView2.posts.setText(" " + nu);
			} else {
				listItemView2.posts.setText(" 0");
			}
			listItemView2.time.setText(enty.getTime());
			setTitleColor(listItemView2.title, enty);
			break;
		case TYPE_BIG:
			// Uses the large placeholder and fills only the picture and the title, with no click
			// colouring.
			bitmapManager.loadBitmap(enty.getShowimage(),
					listItemView0.image,BitmapFactory.decodeResource(context.getResources(), R.drawable.listview_big_deafbitmap));
			listItemView0.title.setText(enty.getTitle());
			break;
		case TYPE_NOMOR:
			// The single thumbnail comes from getShowimage rather than the images array, so this
			// row works for any image count.
			bitmapManager.loadBitmap(enty.getShowimage(),listItemView1.face,
					BitmapFactory.decodeResource(context.getResources(), R.drawable.listview_small_deafbitmap));
			listItemView1.title.setText(enty.getTitle());
			setTitleColor(listItemView1.title, enty);
			listItemView1.summary.setText(enty.getSummary());
			listItemView1.time.setText(enty.getTime());
			if (enty.getPostEnty() != null) {
				long nu = enty.getPostEnty().getNumber();
				listItemView1.posts.setText(" " + nu);
			} else {
				listItemView1.posts.setText(" 0");
			}
			break;
		}

		return convertView;
	}

	/**
	 * Grey #818181 for entries marked clicked, black otherwise; the colour is set in both cases
	 * because a recycled row would otherwise keep the previous row's colour.
	 */
	private void setTitleColor(TextView tv, NewsEnty enty) {
		if (enty.isIsclick()) {
			tv.setTextColor(Color.parseColor("#818181"));
		} else {
			tv.setTextColor(Color.parseColor("#000000"));
		}
	}

	static class ListItemView0 {
		public ImageView image;
		public TextView title;
	}

	static class ListItemView1 {
		public TextView time;
		public ImageView face;
		public TextView title;
		public TextView summary;
		public TextView posts;
	}

	static class ListItemView2 {
		public TextView time;
		public TextView title;
		public ImageView image1;
		public ImageView image2;
		public ImageView image3;
		public TextView posts;
	}

	static class ListItemView3 {
		public ViewPager viewPager;
	}

	List<View> views = new ArrayList<View>();
}
