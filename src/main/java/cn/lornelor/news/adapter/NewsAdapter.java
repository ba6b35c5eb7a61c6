/*
 * Fills a news list with `NewsEnty` rows using one of three row layouts. `getItemViewType` picks
 * the layout, and `getView` inflates it or reuses a recycled row. The row's children are cached in
 * the holder class that matches its type, and the text is then filled in. Images go through
 * `BitmapManager`, with a bundled default bitmap as placeholder. Titles of items already clicked
 * turn grey. `DownLoadP` is a background task that fetches an item's post count, caches the parsed
 * result through `appContext` and writes the count into a given TextView.
 */
package cn.lornelor.news.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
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
import cn.lornelor.news.api.ApiClient;
import cn.lornelor.news.common.BitmapManager;
import cn.lornelor.news.common.PostManager;
import cn.lornelor.news.model.NewsEnty;
import cn.lornelor.news.model.PostEnty;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter{
	/**
	 * View type ids; `ListView` requires every value from `getItemViewType` to lie in the range 0
	 * to `TYPE_COUNT` - 1.
	 */
	public  final int TYPE_BIG = 0;
	public  final int TYPE_NOMOR = 1;
	public  final int TYPE_ALLIMAGE = 2;
	public  final int TYPE_COUNT = 3;
	public ArrayList<NewsEnty> arrayList;
	LayoutInflater inflater;
	public Context context;
	BitmapManager bitmapManager;
	PostManager postManager;
	Handler handler = new Handler();
	APPContext appContext;
	List<View> views = new ArrayList<View>();
	public NewsAdapter(Context context,ArrayList<NewsEnty> arrayList,APPContext appContext) {
		this.appContext = appContext;
		this.context = context;
		this.arrayList = arrayList;
		this.inflater = LayoutInflater.from(context);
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
	 * Only an item of type 3, not at position 0 and with exactly 4 images gets `TYPE_ALLIMAGE`;
	 * everything else gets `TYPE_NOMOR`. For example, position 0 with type 3 and 4 images still
	 * gets `TYPE_NOMOR`. For type 3 items past position 0, `getImages()` must not be null.
	 */
	@Override
	public int getItemViewType(int position) {
		int type =  arrayList.get(position).getType();
		if(type == 3){
			if(position == 0){
				return TYPE_NOMOR;
			}else{
				if(arrayList.get(position).getImages().length == 4){
					return TYPE_ALLIMAGE;
				}else{
					return TYPE_NOMOR;
				}
			}
		}else{
			return TYPE_NOMOR;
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
	/**
	 * The list only hands back recycled views of the same type, so the holder cast in the reuse
	 * branch matches the tag set when that layout was inflated.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView0 listItemView0 = null;
		ListItemView1 listItemView1 = null;
		ListItemView2 listItemView2 = null;

		NewsEnty enty = arrayList.get(position);
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_BIG:
				convertView = inflater.inflate(R.layout.layout_news_viewpager_item1, null);
				listItemView0 = new ListItemView0();
				listItemView0.image = (ImageView)convertView.findViewById(R.id.layout_news_viewpager_image1);
				listItemView0.title = (TextView)convertView.findViewById(R.id.layout_news_viewpager_tv1);
				convertView.setTag(listItemView0);
				break;
			case TYPE_NOMOR:
				convertView = inflater.inflate(R.layout.layout_news_listview_item1,null);
				listItemView1 = new ListItemView1();
				listItemView1.time = (TextView)convertView.findViewById(R.id.layout_news_item1_time);
				listItemView1.face = (ImageView)convertView.findViewById(R.id.layout_news_item1_imageview);
				listItemView1.title = (TextView)convertView.findViewById(R.id.layout_news_item1_title);
				listItemView1.summary = (TextView)convertView.findViewById(R.id.layout_news_item1_summary);
				listItemView1.posts = (TextView)convertView.findViewById(R.id.layout_news_item1_post);
				convertView.setTag(listItemView1);
				break;
			case TYPE_ALLIMAGE:
				convertView = inflater.inflate(R.layout.layout_news_listivew_item2,null);
				listItemView2 = new ListItemView2();
				listItemView2.time = (TextView)convertView.findViewById(R.id.listview_item2_time);
				listItemView2.title = (TextView)convertView.findViewById(R.id.listview_item2_title);
				listItemView2.image1 = (ImageView)convertView.findViewById(R.id.layout_new_item2_image1);
				listItemView2.image2 = (ImageView)convertView.findViewById(R.id.layout_new_item2_image2);
				listItemView2.image3 = (ImageView)convertView.findViewById(R.id.layout_new_item2_image3);
				listItemView2.posts = (TextView)convertView.findViewById(R.id.listview_item2_post);
				convertView.setTag(listItemView2);
				break;
			}
		}else{
			switch (type) {
			case TYPE_BIG:
				listItemView0 = (ListItemView0) convertView.getTag();
				break;
			case TYPE_NOMOR:
				listItemView1 = (ListItemView1) convertView.getTag();
				break;
			case TYPE_ALLIMAGE:
				listItemView2 = (ListItemView2) convertView.getTag();
				break;
			}
		}
		
		switch (type) {
		case TYPE_BIG:
			// The big layout shows `getShowimage()`, not an entry of `getImages()`.
			bitmapManager.loadBitmap(enty.getShowimage(), listItemView0.image, BitmapFactory.decodeResource(context.getResources(), R.drawable.listview_big_deafbitmap));
			listItemView0.title.setText(enty.getTitle());
			break;
		case TYPE_NOMOR:
			// The normal layout needs at least one image, since it reads index 0. The placeholder
			// bitmap is decoded from resources on every bind.
			bitmapManager.loadBitmap(enty.getImages()[0], listItemView1.face, BitmapFactory.decodeResource(context.getResources(), R.drawable.listview_small_deafbitmap));
			listItemView1.title.setText(enty.getTitle());
			setTitleColor(listItemView1.title, enty);
			listItemView1.summary.setText(enty.getSummary());
			// The time view actually shows the `getScan()` count.
			listItemView1.time.setText(enty.getScan()+"");
			
			// Shows the post count with a leading space, or " 0" when the item has no `PostEnty`.
			if(enty.getPostEnty() != null){
				long nu  = enty.getPostEnty().getNumber();
				listItemView1.posts.setText(" "+nu);
			}else{
				listItemView1.posts.setText(" 0");
			}
			break;
		case TYPE_ALLIMAGE:
			listItemView2.title.setText(enty.getTitle());
			// Only the first three of the four images picked in `getItemViewType` are shown.
			bitmapManager.loadBitmap(enty.getImages()[0], 	listItemView2.image1, 
					BitmapFactory.decodeResource(context.getResources(), R.drawable.listview_small_deafbitmap));
			bitmapManager.loadBitmap(enty.getImages()[1], 	listItemView2.image2, 
					BitmapFactory.decodeResource(context.getResources(), R.drawable.listview_small_deafbitmap));
			bitmapManager.loadBitmap(enty.getImages()[2], 	listItemView2.image3, 
					BitmapFactory.decodeResource(context.getResources(), R.drawable.listview_small_deafbitmap));
			if(enty.getPostEnty() != null){
				long nu  = enty.getPostEnty().getNumber();
				listItemView2.posts.setText(" "+nu);
			}else{
				listItemView2.posts.setText(" 0");
			}
			listItemView2.time.setText(enty.getScan()+"");
			setTitleColor(listItemView2.title, enty);
			break;
		}
		return convertView;

	}
	
	/**
	 * Both branches set a colour because a recycled TextView keeps the colour of the item it last
	 * showed: #818181 if clicked, black otherwise.
	 */
	private void setTitleColor(TextView tv,NewsEnty newsEnty){
		if(newsEnty.isIsclick()){
			tv.setTextColor(Color.parseColor("#818181"));
		}else{
			tv.setTextColor(Color.parseColor("#000000"));
		}
	}
	/**
	 * Holder for `TYPE_BIG` rows.
	 */
	static class ListItemView0{     //自定义控件集合 
        public ImageView image;
        public TextView title;
   }
	/**
	 * Holder for `TYPE_NOMOR` rows.
	 */
	static class ListItemView1{     //自定义控件集合 
		public TextView time;
		public ImageView face;
        public TextView title;
        public TextView summary;
        public TextView posts;
   }
	/**
	 * Holder for `TYPE_ALLIMAGE` rows.
	 */
	static class ListItemView2{     //自定义控件集合 
		public TextView title;
		public TextView time;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
        public TextView posts;
   }
	static class ListItemView3{
		public ViewPager viewPager;
	}
	
	/**
	 * Title and URL are copied in `onPreExecute` on the UI thread, then used by `doInBackground`
	 * on a worker thread. The parsed `PostEnty` is saved under title + "_PostEnty_"; for example,
	 * the title "Foo" gives the key "Foo_PostEnty_". `onPostExecute` runs on the UI thread and
	 * shows the returned count.
	 */
	private class DownLoadP extends AsyncTask<Void, Void, String>{

		String title;
		String url;
		TextView tv;
		NewsEnty newsEnty;
		public DownLoadP(TextView tv,NewsEnty newsEnty) {
			this.tv = tv;
			this.newsEnty = newsEnty;
		}
		
		@Override
		protected void onPreExecute() {
			title = newsEnty.getTitle();
			url = newsEnty.getUrl();
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... param) {
			String str = ApiClient.getNewsPost(appContext, title, url);
			PostEnty postEnty = PostEnty.getPostEnty(str);
			appContext.saveObject(postEnty, newsEnty.getTitle()+"_PostEnty_");
			return postEnty.getNumber()+"";
		}
		
		@Override
		protected void onPostExecute(String result) {
			tv.setText(result);
		}
	}
}
