/*
 * Plays one of eight radio channels whose names and streams are fetched as JSON on a background
 * thread. When Channels finishes it replaces listChannel and posts REFRESHUI, and the handler
 * fills in the slot names and sets ready. Until then every check is undone; afterwards checking a
 * slot calls play, which starts MediaService with the channel's stream and an issame flag. Slot
 * views are kept in parallel lists indexed 0 to 7, and a status receiver is registered only
 * between onResume and onPause.
 */
package cn.lornelor.news;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lornelor.news.api.ApiClient;
import cn.lornelor.news.common.StringUtils;
import cn.lornelor.news.model.Channel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Hear extends Activity implements View.OnClickListener ,CompoundButton.OnCheckedChangeListener
{
	APPContext appContext;
	Handler handler;
	private final int REFRESHUI=0;
	boolean isplay=false;
	ArrayList<Channel> listChannel =new ArrayList<Channel>();
	/**
	 * -1 means no slot has been played yet; isplay flips on each play call for the same slot.
	 */
	int playnum=-1;
	/**
	 * Set only on the main thread after the channel list has arrived.
	 */
	boolean ready=false;
	/**
	 * Parallel lists filled by initView, so index i in each refers to slot i.
	 */
	List<CheckBox> playBtsL=new ArrayList<CheckBox>();
	List<TextView > textViews =new ArrayList<TextView>();
	List<ImageView> imageviews=new ArrayList<ImageView>();
	List<LinearLayout> linearLayouts=new ArrayList<LinearLayout>();
	public static final String STATUS_BROADCAST="cn.lornelor.news.hear.statusbroadcast";
	
	/**
	 * The four id arrays line up by index, one entry for each of the eight slots.
	 */
	public int[] playBts = {R.id.hear_paly_rt_0,R.id.hear_paly_rt_1,R.id.hear_paly_rt_2,R.id.hear_paly_rt_3,
    		R.id.hear_paly_rt_4,R.id.hear_paly_rt_5,R.id.hear_paly_rt_6,R.id.hear_paly_rt_7
        };
    public int[] hearLayouts={R.id.hear_layout_0,R.id.hear_layout_1,R.id.hear_layout_2
    		,R.id.hear_layout_3,R.id.hear_layout_4,R.id.hear_layout_5
    		,R.id.hear_layout_6,R.id.hear_layout_7};
    public int[] icons={R.id.hear_image_0,R.id.hear_image_1,R.id.hear_image_2
    		,R.id.hear_image_3,R.id.hear_image_4,R.id.hear_image_5
    		,R.id.hear_image_6
    		,R.id.hear_image_7};
    public int[] names={R.id.hear_play_text_0,R.id.hear_play_text_1,R.id.hear_play_text_2
    		,R.id.hear_play_text_3,R.id.hear_play_text_4,R.id.hear_play_text_5
    		,R.id.hear_play_text_6,R.id.hear_play_text_7};
    public int[] imagesIcon={R.drawable.jiaotong_icon,R.drawable.chengshi_icon
    		,R.drawable.yingshi_icon,R.drawable.yinyue_icon,R.drawable.sijiache_icon
    		,R.drawable.xinwen_icon,R.drawable.jiaotong_icon};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		 appContext = (APPContext) getApplication();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.layout_hear);
		initView();
		
		handler=new Handler(){
			public void handleMessage(Message msg)
			{
				if(msg.what==REFRESHUI)
				{
					initTextName();
					ready=true;
					Toast.makeText(Hear.this, "准备就绪", Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Started after handler exists because Channels posts to it.
		new Thread(new Channels()).start();
		
		
	}
	private void initTextName()
	{
		// Reads listChannel up to index 7, so the fetched list must hold at least eight channels.
		for(int i=0;i<8;i++)
		{
			textViews.get(i).setText(listChannel.get(i).getName());
		}
		
	}
	private void initView()
	{
		for(int i=0;i<playBts.length;i++)
		{
			CheckBox c=(CheckBox) findViewById(playBts[i]);
			c.setOnCheckedChangeListener(this);
			playBtsL.add(c);
			
			TextView t=(TextView) findViewById(names[i]);
			textViews.add(t);
			
			ImageView im=(ImageView) findViewById(icons[i]);
			imageviews.add(im);
			
			LinearLayout l=(LinearLayout) findViewById(hearLayouts[i]);
			linearLayouts.add(l);
		}		
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		
		case R.id.hear_play_0:
			play(0);
			break;
		case R.id.hear_play_1:
			play(1);
			break;
		case R.id.hear_play_2:
			play(2);
			break;
		case R.id.hear_play_3:
			play(3);
			break;
		case R.id.hear_play_4:
			play(4);
			break;
		case R.id.hear_play_5:
			play(5);
			break;
		case R.id.hear_play_6:
			play(6);
			break;
		case R.id.hear_play_7:
			play(7);
			break;
		

		default:
			break;
		}
		
	}
	
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		// Registered here and removed in onPause, so status broadcasts are only handled while the
		// screen is resumed.
		IntentFilter intentFilter=new IntentFilter(STATUS_BROADCAST);
		registerReceiver(mBrodcast, intentFilter);
	}
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		unregisterReceiver(mBrodcast);
	}
	BroadcastReceiver mBrodcast=new BroadcastReceiver()
	{
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Handles the "prepared", "pause" and "start" values of the "status" extra; other
			// values are ignored.
			String s=intent.getStringExtra("status");
			if("prepared".equals(s)){
				//播放准备就绪
			}else if("pause".equals(s)){
				//暂停中
				System.out.println("能收到的………………………………………………………………");
			}else if("start".equals(s)){
				//播放中
			}
			
		}
	};

	/**
	 * Example: the first play(2) sends issame false and leaves isplay true; a second play(2) sends
	 * issame true and sets it back to false; play(5) then resets isplay and sends false again.
	 */
	private void play(int x)
	{
		if(x!=playnum)
		{
			isplay=false;
		}
		Intent intent=new Intent(this,MediaService.class);
		// Uses element 1 of the channel's streams, so each channel needs at least two.
		intent.putExtra("stream", listChannel.get(x).getStreams().get(1));
		intent.putExtra("issame", isplay);
		startService(intent);
		if(isplay)
		{
			isplay=false;
		}
		else 
		{
			isplay=true;
		}
		playnum=x;
	}
	
	protected void onStop()
	{
		super.onStop();
		System.out.println("怎么回事？ onstop");
	}
	protected void onDestroy() {
		super.onDestroy();
		playnum=-1;
		isplay=false;
		
		// Stopping MediaService ends playback together with the screen.
		Intent _intent=new Intent(this,MediaService.class);
		stopService(_intent);
		
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if(!ready)
		{

			Toast.makeText(this, "正在准备中", Toast.LENGTH_SHORT).show();
			// Unchecking re-enters this listener once with isChecked false, which only shows the
			// toast again.
			if(isChecked) buttonView.setChecked(false);
		}
		else
		{
			for(int i=0;i<8;i++)
			{
				if(playBts[i]==buttonView.getId()&&isChecked) 
				{
					play(i);
					linearLayouts.get(i).setBackgroundResource(R.drawable.hear_item_p);
					// The box is already checked, so this setChecked does not fire the listener
					// again.
					playBtsL.get(i).setChecked(true);
				}
				else if (playBts[i]==buttonView.getId()&&!isChecked) 
				{
					// Playing the same slot again while isplay is true sends issame true to the
					// service.
					play(i);
					playBtsL.get(i).setChecked(false);
				}
				else 
				{
					linearLayouts.get(i).setBackgroundResource(R.drawable.hear_item);
					// Unchecked without the listener, so that slot is not played again.
					playBtsL.get(i).setOnCheckedChangeListener(null);
					playBtsL.get(i).setChecked(false);
					playBtsL.get(i).setOnCheckedChangeListener(this);
				}
			}
		}
	}
	public class Channels implements Runnable
	{
		@Override
		public void run()
		{
			// An empty result posts nothing, so ready stays false and every slot keeps being
			// reverted.
			String result=ApiClient.http_get(appContext, "http://channels.example/channel");
			System.out.println(result);
			if(!StringUtils.isEmpty(result))
			{
				Gson gson=new Gson();
				// listChannel is replaced on this thread; the main thread reads it only after the
				// REFRESHUI message.
				listChannel=gson.fromJson(result,new TypeToken<ArrayList<Channel>>(){}.getType());
				handler.sendEmptyMessage(REFRESHUI);
			}
		}
		
	}

	
}
