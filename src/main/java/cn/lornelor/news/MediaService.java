/*
 * Plays one audio stream URL at a time through a single MediaPlayer that is prepared
 * asynchronously, and reports progress by broadcasting a "status" extra of "prepared", "start",
 * "OK" or "pause" on one action. Start commands, the prepare callback, the call-state listener and
 * onDestroy all share the player, the last stream and the static playing flag. The flag turns true
 * once prepareAsync is issued and false on each reset or teardown. A call-state listener
 * registered in onCreate pauses playback during calls and replays the last stream when the line
 * goes idle.
 */
package cn.lornelor.news;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.lornelor.news.common.StringUtils;

import java.io.IOException;

public class MediaService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnBufferingUpdateListener {

	/**
	 * Created in onCreate and released and nulled in onDestroy.
	 */
	MediaPlayer mediaPlayer;
	APPContext appContext;
	boolean isplay = false;
	/**
	 * Static so other classes can read it without a service reference; it is true from
	 * prepareAsync until the next reset or teardown.
	 */
	public static boolean playing = false;
	private TelephonyManager mTelephonyMgr;
	private TeleListener teleListener = new TeleListener();

	/**
	 * Last stream requested; it is still kept after a pause so the idle call state can replay it.
	 */
	String stream;

	@Override
	public IBinder onBind(Intent intent) {
		// Null means clients cannot bind; the service is used only through start intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = (APPContext) getApplication();
		mediaPlayer = new MediaPlayer();
		mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyMgr.listen(teleListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// Intents without a "stream" extra change nothing.
			if (intent.getStringExtra("stream") != null) {
				stream = intent.getStringExtra("stream");
				// An "issame" value of true means pause: the player is reset and "pause" is
				// broadcast, though stream is still updated.
				isplay = intent.getBooleanExtra("issame", false);
				if (isplay) {
					synchronized (this) {
						mediaPlayer.reset();
						playing = false;
					}
					Intent intent2 = new Intent("cn.lornelor.news.hear.statusbroadcast");
					intent2.putExtra("status", "pause");
					sendBroadcast(intent2);
				} else {
					play(stream);
				}
			}

		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void play(String steam) {
		try {
			synchronized (this) {
				// setDataSource is only valid on an idle player, so the reset is needed each time
				// a player that was already used gets a new source.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(steam);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnBufferingUpdateListener(this);
				// prepareAsync returns at once and playback starts later in onPrepared, which
				// checks the flag set on the next line.
				mediaPlayer.prepareAsync();
				playing = true;
			}
			// "prepared" is sent when preparation begins; if any of the exceptions below is
			// thrown, it is only printed and no status is broadcast.
			Intent intent = new Intent("cn.lornelor.news.hear.statusbroadcast");
			intent.putExtra("status", "prepared");
			sendBroadcast(intent);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Call-state callbacks are stopped before the player is released and nulled below.
		mTelephonyMgr.listen(teleListener, PhoneStateListener.LISTEN_NONE);
		synchronized (this) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			playing = false;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		synchronized (this) {
			// The player is started on a new thread that takes the service lock, so it waits for
			// any reset already holding it.
			new Thread() {
				public void run() {
					// A reset or onDestroy may come first; both set playing false.
					synchronized (MediaService.this) {
						if (playing) mediaPlayer.start();
					}
				}
			}.start();
		}
		// "start" is broadcast whether or not the thread goes on to start the player.
		Intent intent = new Intent("cn.lornelor.news.hear.statusbroadcast");
		intent.putExtra("status", "start");
		sendBroadcast(intent);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer media, int percent) {
		System.out.println(percent+"");
		// percent runs from 0 to 100; anything from 98 counts as fully buffered, and "OK" may be
		// sent on each such update.
		if (percent >= 98) {
			Intent intent = new Intent("cn.lornelor.news.hear.statusbroadcast");
			intent.putExtra("status", "OK");
			sendBroadcast(intent);
		}
	}

	// Pauses playback during a phone call and resumes the stream once the call ends.
	class TeleListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			// After a call ends, play resets the player, so the stream restarts from the
			// beginning.
			case TelephonyManager.CALL_STATE_IDLE:
				if (!StringUtils.isEmpty(stream)) {
					play(stream);
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
			// Ringing and an active call both reset the player.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				synchronized (this) {
					mediaPlayer.reset();
					playing = false;
				}
				Intent intent = new Intent("cn.lornelor.news.hear.statusbroadcast");
				intent.putExtra("status", "pause");
				sendBroadcast(intent);
				break;
			default:
				break;
			}
		}
	}
}
