/*
 * Lets the user reorder news category titles shown as a draggable grid of text thumbnails.
 * onCreate reads the titles from the "list" extra and saves them under "news_titles". It adds one
 * image per title in list order and sets RESULT_OK with the list under "newstitles" and "re" set
 * to true. Each drag that does not touch position 0 moves the title within that list and saves it
 * again.
 */
package cn.lornelor.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.lornelor.news.adapter.RemainListAdapter;
import cn.lornelor.news.model.NewsTitle;
import cn.lornelor.news.widget.DraggableGridView;
import cn.lornelor.news.widget.OnRearrangeListener;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Random;

public class MoreTitle extends Activity implements View.OnClickListener {
	DraggableGridView dgv;

	/**
	 * Replaced in onCreate; its index i always matches grid child i.
	 */
	ArrayList<NewsTitle> newsTitleList = new ArrayList<NewsTitle>();
	RemainListAdapter remainListAdapter;

	APPContext appContext;
	static Random random = new Random();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		appContext = (APPContext) getApplication();
		setContentView(R.layout.layout_moretitle);
		// The caller must supply an ArrayList of NewsTitle under "list"; without it, size() below
		// throws NullPointerException.
		newsTitleList = (ArrayList<NewsTitle>) getIntent()
				.getSerializableExtra("list");
		// An empty list closes the editor and leaves the saved titles as they are.
		if (newsTitleList.size() == 0) {
			finish();
			return;
		}
		// Saved before any drag, so storage matches the list as it was received.
		appContext.saveObject(newsTitleList, "news_titles");
		dgv = (DraggableGridView) findViewById(R.id.layout_moretitle_gridview);
		findViewById(R.id.mortitle_head_back_bt).setOnClickListener(this);
		setListeners();
		// Children are added in list order, so the grid indices passed to onRearrange are list
		// indices.
		for (int i = 0; i < newsTitleList.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setImageBitmap(getThumb(newsTitleList.get(i).getName()));
			dgv.addView(iv);
		}
		Intent intent2 = getIntent();
		intent2.putExtra("newstitles", newsTitleList);
		intent2.putExtra("re", true);
		// The result is set when the screen is created, so leaving by the back button still
		// returns it.
		setResult(RESULT_OK, intent2);
	}

	private void setListeners() {
		dgv.setOnRearrangeListener(new OnRearrangeListener() {
			public void onRearrange(int oldIndex, int newIndex) {
				System.out.println(newIndex + ":::::::::" + oldIndex);
				// The first title keeps its position
				if (newIndex == 0 || oldIndex == 0) {
					return;
				}
				// Remove then insert moves the title both ways: with [A,B,C,D], moving 1 to 3
				// gives [A,C,D,B], and moving 3 to 1 gives [A,D,B,C].
				NewsTitle newsTitle = newsTitleList.remove(oldIndex);
				if (oldIndex < newIndex) {
					newsTitleList.add(newIndex, newsTitle);
				} else {
					newsTitleList.add(newIndex, newsTitle);
				}
				appContext.saveObject(newsTitleList, "news_titles");
			}
		});
	}

	private Bitmap getThumb(String name) {
		Bitmap templateBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.moretitle_item_bg);
		// A decoded resource bitmap is immutable, so a mutable copy is needed for the Canvas;
		// RGB_565 has no alpha channel.
		Bitmap copy = templateBitmap.copy(Bitmap.Config.RGB_565, true);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(20.0F);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.DEFAULT);
		Canvas canvas = new Canvas(copy);
		// With center alignment x is the horizontal middle; y is the text baseline, 7 px below the
		// middle, so 20 px text sits about centered vertically.
		canvas.drawText(name, copy.getWidth() / 2, copy.getHeight() / 2 + 7,
				paint);
		return copy;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mortitle_head_back_bt:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	 @Override
	    public void onResume() {
	        super.onResume();
	        // Analytics session tracking, paired with the call in onPause.
	        MobclickAgent.onResume(this);
	    }
	    @Override
	    public void onPause() {
	        super.onPause();
	        MobclickAgent.onPause(this);
	    }
}
