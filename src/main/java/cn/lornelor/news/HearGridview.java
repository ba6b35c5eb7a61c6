/*
 * Shows radio channels as a grid of image tiles, starts the tapped channel in MediaService, and
 * marks the playing tile. On create it restores the last tapped position. A background task then
 * fetches the channel list as JSON and fills channelsList with one map per channel, plus a
 * trailing download entry, before installing the adapter; only then does ready turn true and taps
 * start playback. Each map's flag value decides how its tile image is drawn. A broadcast receiver,
 * registered only between onResume and onPause, shows the loading text when the service reports
 * prepared and hides it two seconds after it reports start.
 */
package cn.lornelor.news;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lornelor.news.adapter.MyGridviewAdapter;
import cn.lornelor.news.api.ApiClient;
import cn.lornelor.news.common.DealImageTask;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HearGridview extends Activity{
	GridView gridView;
	TextView loadingTv;
	/**
	 * One map per channel with keys name, image, stream and flag; the last entry is the download
	 * item with only a name, so it must never reach play or the image tasks.
	 */
	private List<HashMap<String, Object>> channelsList = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Stays false until the channel list is parsed and the adapter set; a failed load leaves it
	 * false for the life of the activity.
	 */
	boolean ready = false;
	/**
	 * Index last passed to play, and the toggle that play sends as issame; see play for the
	 * sequence.
	 */
	int playnum = -1;
	boolean isplay = false;
	
	private MyGridviewAdapter adapter;
	APPContext appContext;
	/**
	 * Handed to MyGridviewAdapter; a 720-pixel-wide screen, for example, gives 240.
	 */
	private int disWidth;
	/**
	 * Last tapped tile, -1 for none; persisted across launches under GRID_POSITION by onStop and
	 * read back in onCreate.
	 */
	private int position = -1;
	public static final String STATUS_BROADCAST = "cn.lornelor.news.hear.statusbroadcast";
	private static final String GRID_POSITION = "GRID_POSITION";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (APPContext) getApplication();
		setContentView(R.layout.layout_hear_gridview);
		gridView = (GridView) findViewById(R.id.hear_gridview);
		
		loadingTv = (TextView) findViewById(R.id.hear_tv);
		//加载图片的大小
		Display display = this.getWindowManager().getDefaultDisplay(); 
		disWidth = display.getWidth() / 3;
		String positionString = appContext.getProperty(GRID_POSITION);
		if (positionString == null) {
			positionString = "-1";
		}
		// A missing property falls back to -1, so no tile is marked.
		position = Integer.parseInt(positionString);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only real channels play, and only once loaded; the last index is the download
				// entry.
				if (ready && position != channelsList.size()-1) {
					play(position);
					HashMap<String, Object> clickMap = channelsList.get(position);
					int nFlag = 0;
					// Tapping the tile already recorded while the service reports playing gives
					// flag 2; any other tap resets the previous tile to 0 and marks this one 1.
					if (HearGridview.this.position == position && MediaService.playing) {
						nFlag = 2;
					} else {
						// A position saved with a longer list may be past this one's channels.
						if (HearGridview.this.position > -1 && HearGridview.this.position < channelsList.size()-1) {
							HashMap<String, Object> otherMap = channelsList.get(HearGridview.this.position);
							otherMap.put("flag", nFlag);
							// getChildAt counts the tiles on screen; one scrolled off shows its flag when bound again.
							View otherView = gridView.getChildAt(HearGridview.this.position - gridView.getFirstVisiblePosition());
							if (otherView != null) {
								ImageView otherIv = (ImageView) otherView.findViewById(R.id.gridview_item_imageview);
								DealImageTask dealImageTask = new DealImageTask(HearGridview.this, otherIv, otherMap.get("image").toString(),nFlag);
								dealImageTask.execute();
							}
						}
						nFlag = 1;
					}
					clickMap.put("flag", nFlag);
					ImageView iv = (ImageView) view.findViewById(R.id.gridview_item_imageview);
					DealImageTask dealImageTask = new DealImageTask(HearGridview.this, iv, clickMap.get("image").toString(),nFlag);
					dealImageTask.execute();
					// Recorded only after the flags are redrawn, because the branch above needs
					// the previous index.
					HearGridview.this.position = position;
				} else if (position == channelsList.size()-1) {
					Intent goToMarket = new Intent(Intent.ACTION_VIEW)
		            .setData(Uri.parse("market://details?id=cn.lornelor.broadcast"));
					startActivity(goToMarket);
				} else if (!ready) {
					Toast.makeText(HearGridview.this, "网络不给力啊，正在加载中……", Toast.LENGTH_SHORT).show();
				}
			}
		});	
		new GetChannelsListTask().execute();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Saved on every stop so the next onCreate can mark the tile that was playing.
		appContext.setProperty(GRID_POSITION, position+"");
	}
	BroadcastReceiver mBrodcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only prepared and start change the view; pause and OK are received but ignored.
			String s = intent.getStringExtra("status");
			if ("prepared".equals(s)) {
				loadingTv.setVisibility(View.VISIBLE);
			} else if ("pause".equals(s)) {

			} else if ("start".equals(s)) {
				new WaitingTask().execute();
			} else if ("OK".equals(s)) {
			}
		}
	};
	//--------友盟--------
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		IntentFilter intentFilter = new IntentFilter(STATUS_BROADCAST);
		// Paired with the unregister in onPause; unregistering a receiver that is not registered
		// throws, so the two calls must stay symmetric.
		registerReceiver(mBrodcast, intentFilter);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		unregisterReceiver(mBrodcast);
	}
	
	/**
	 * Toggles the issame extra for repeated taps on one channel: tapping channel 3 fresh sends
	 * false, again sends true, a third time false; switching to channel 5 resets to false first.
	 * Every call starts the service with the channel's stream.
	 */
	private void play(int x) {
		if (x != playnum) {
			isplay = false;
		}
		Intent intent = new Intent(this, MediaService.class);
		intent.putExtra("stream", channelsList.get(x).get("stream").toString());
		intent.putExtra("issame", isplay);
		startService(intent);
		if (isplay) {
			isplay = false;
		} else {
			isplay = true;
		}
		playnum = x;
	}
	private class GetChannelsListTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread; the returned string is parsed in onPostExecute on the UI
			// thread.
			return ApiClient.http_get(appContext,"http://fm.radio.example/channel");
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				JSONArray ja = new JSONArray(result);
				for (int i=0; i<ja.length(); i++) {
					//正在播放的标志
					int flag = 0;
					// The restored position is marked 2 only if the service is still playing.
					if (MediaService.playing && HearGridview.this.position == i) {
						flag = 2;
					}
					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject jo = ja.optJSONObject(i);
					String name = jo.optString("name");
					String image = jo.optString("image");
					// Takes the second entry of each channel's streams array; a channel without
					// that array throws and aborts the whole load.
					String stream = jo.optJSONArray("streams").optString(1);
					map.put("name", name);
					map.put("image", image);
					map.put("stream", stream);
					map.put("flag", flag);
					channelsList.add(map);
				}
				HashMap<String, Object> downloadMap = new HashMap<String, Object>();
				downloadMap.put("name", "下载");
				// Appended last so its index is always size-1, which the click listener relies on.
				channelsList.add(downloadMap);
				adapter = new MyGridviewAdapter(HearGridview.this, disWidth, channelsList);
				gridView.setAdapter(adapter);
				ready = true;
				Toast.makeText(HearGridview.this, "准备就绪", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private class WaitingTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPostExecute(String result) {
			loadingTv.setVisibility(View.GONE);
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				// Sleeps on the background thread so the loading text stays visible for two
				// seconds after playback starts.
				Thread.sleep(2000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
