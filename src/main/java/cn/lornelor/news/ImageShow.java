/*
 * Displays a swipeable gallery of images from the ImageEnty passed in the intent, with a
 * description line that follows the current page and a share button. Pages cover only the images
 * after the first getImagecount() entries of getImages(), so page p shows images[getImagecount() +
 * p] while descriptions index by p. Tapping an image toggles the header and description. Share
 * outcomes come back through the PlatformActionListener callbacks, are posted to a Handler created
 * on the UI thread, and are shown as a toast naming the platform.
 */
package cn.lornelor.news;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lornelor.news.adapter.ImageViewPager;
import cn.lornelor.news.common.BitmapManager;
import cn.lornelor.news.model.ImageEnty;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageShow extends Activity implements View.OnClickListener,
		PlatformActionListener {

	BitmapManager bitmapManager;
	/**
	 * One ImageView per page, created once in onCreate and reused by the pager adapter; its size
	 * is the page count.
	 */
	List<View> mViews = new ArrayList<View>();
	RelativeLayout head;
	ViewPager pager;
	TextView descsTv,titleTv;
	ImageViewPager imageViewPager;
	ImageEnty imageEnty;

	/**
	 * Message codes posted by the share callbacks to handler: success, cancel, failure.
	 */
	private static final int SSH = 1;// 分享成功
	private static final int SCH = 2;// 分享取消
	private static final int SFH = 3;// 分享失败
	private Handler handler;

	/**
	 * True while the header and description are shown; toggled by showBig.
	 */
	boolean isshow = false;
	int currentItem = 0;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_see_imageshow);

		bitmapManager = new BitmapManager();
		ShareSDK.initSDK(this);
		initView();
		
		imageEnty = (ImageEnty) getIntent().getSerializableExtra("content");
		// Adds a view only for indexes from getImagecount() up, so six images with a count of two
		// give four pages.
		for (int i = 0; i < imageEnty.getImages().length; i++) {
			if (i >= imageEnty.getImagecount())
				mViews.add(new ImageView(this));

		}
		
		pager.setAdapter(new MyPagerAdapter());
		pager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
		
		// Needs at least one description; the first page's text is set here, and later pages
		// update it in onPageSelected.
		String s = imageEnty.getDescs().get(0);
		descsTv.setText(s);
		
		//------分享---------
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SSH:
					show(msg, "分享成功");
					break;
				case SCH:
					show(msg, "分享取消");
					break;
				case SFH:
					show(msg, "分享失败");
					break;
				}
			}
		};
	}

	/**
	 * msg.obj holds the platform name set by sMessage; the two weibo names map to their labels,
	 * and every other name falls to the third label.
	 */
	private void show(Message msg, String s) {
		String name = (String) msg.obj;
		if (name.equals("SinaWeibo")) {
			name = "新浪微博";
		} else if (name.equals("TencentWeibo")) {
			name = "腾讯微博";
		} else
			name = "微信";
		toastMessage(name + s, Toast.LENGTH_SHORT);
	}

	private void toastMessage(String s, int time) {
		Toast.makeText(this, s, time).show();
	}

	private void initView() {
		isshow = true;
		pager = (ViewPager) findViewById(R.id.pager);
		head = (RelativeLayout) findViewById(R.id.imageshow_head);
		descsTv = (TextView) findViewById(R.id.layout_see_imageshow_descs);
		titleTv = (TextView) findViewById(R.id.layout_see_imageshow_title);
		findViewById(R.id.layout_see_imageshow_back).setOnClickListener(this);
		findViewById(R.id.layout_see_imageshow_share).setOnClickListener(this);
	}
	
	/**
	 * Reached only when the activity handles configuration changes itself instead of being
	 * recreated; landscape hides the title.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		//判断横竖屏  
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){ 
			titleTv.setVisibility(View.INVISIBLE);
		}else{
			titleTv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pager://中间图片
			System.out.println("我晕：：：：：：：：：：：：：");
			break;
		case R.id.layout_see_imageshow_back: // 返回
			finish();
			break;
		case R.id.layout_see_imageshow_share: // 分享
			share();
			break;
		}
	}

	/**
	 * Called from each page's image click; hides or shows the header and the description together.
	 */
	private void showBig() {
		if (isshow) {
			head.setVisibility(View.INVISIBLE);
			descsTv.setVisibility(View.INVISIBLE);
			isshow = false;
		} else {
			head.setVisibility(View.VISIBLE);
			descsTv.setVisibility(View.VISIBLE);
			isshow = true;
		}
	}

	/**
	 * Shares the current page: the description by currentItem and the image with the same
	 * getImagecount() offset the adapter uses; does nothing if no ImageEnty was loaded.
	 */
	private void share() {
		if (imageEnty != null) {
			String title = imageEnty.getTitle();
			String des = imageEnty.getDescs().get(currentItem);
			String imageUrl = imageEnty.getImages()[currentItem
					+ imageEnty.getImagecount()];
			System.out.println(title + "*****************" + des + imageUrl);
			shareShow(title, des, imageUrl);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放SDK
		ShareSDK.stopSDK(this);
	}

	/**
	 * Opens the share dialog with title, image URL and text; the outcome arrives through
	 * onComplete, onCancel or onError, each forwarded to sMessage.
	 */
	private void shareShow(String title, String dsc, String imageUrl) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, getResources().getString(
				R.string.app_name));

		// 标题
		oks.setTitle(title);

		// 图片
		oks.setImageUrl(imageUrl);
		// text是分享文本
		oks.setText(dsc);
		// 设置是否直接分享
		oks.setSilent(false);
		// 回调
		oks.setCallback(this);
		// 启动分享GUI
		oks.show(this);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		sMessage(platform, SCH);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		sMessage(platform, SSH);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		sMessage(platform, SFH);
	}

	/**
	 * Wraps the platform name in a message to handler so the toast is built in show rather than
	 * inside the callback.
	 */
	private void sMessage(Platform platform, int flag) {
		Message msg = new Message();
		msg.what = flag;
		msg.obj = platform.getName();
		handler.sendMessage(msg);
	}
		
	private class MyPagerOnPageChangeListener implements
			android.support.v4.view.ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Keeps currentItem in step with the visible page so share picks the matching
			// description and image.
			String s = imageEnty.getDescs().get(position);
			currentItem = position;
			descsTv.setText(s);
		}

	}

	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * Detaches the cached view without discarding it; instantiateItem adds the same object
		 * back when the page returns.
		 */
		@Override
		public void destroyItem(View v, int position, Object obj) {
			((ViewPager) v).removeView(mViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		/**
		 * Loads the page's image into its cached view, showing a decoded placeholder until it
		 * arrives, and returns the view itself, which is why isViewFromObject compares by
		 * identity.
		 */
		@Override
		public Object instantiateItem(View v, int position) {
			final ImageView imageView = (ImageView) mViews.get(position);
			bitmapManager.loadBitmap(
					imageEnty.getImages()[imageEnty.getImagecount() + position],
					imageView,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.imga_show_defaultbg));

			((ViewPager) v).addView(imageView);

			// Set on every instantiate; a tap anywhere on the image toggles the overlay.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showBig();
				}
			});
			return mViews.get(position);

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
