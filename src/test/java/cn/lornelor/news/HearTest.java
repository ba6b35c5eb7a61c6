/*
 * Tests the radio screens against MediaService: HearGridview as Main's hear tab, and the
 * standalone Hear screen. The screens start the service with a stream URL and an issame flag.
 * Robolectric only records those starts, so runStartedService hands each recorded intent to one
 * ServiceController, and ShadowMediaPlayer is given the eight stream URLs so that preparing
 * succeeds. Play state comes back through broadcasts, whose status extra statuses collects, and
 * through the static MediaService.playing flag, reset before each test. The grid marks the playing
 * tile with a play or pause overlay, which overlay reads.
 */
package cn.lornelor.news;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HearTest extends AppTestCase {
	/**
	 * Streams are numbered from 1 while slots and grid positions count from 0, so position 2 plays
	 * stream 3.
	 */
	private static final String STREAM = "http://fm.radio.example/stream/%d.mp3";

	@Before
	public void registerStreams() {
		// the device's player: each stream prepares in 100 ms
		for (int i = 1; i <= 8; i++) {
			// Each stream lasts 60000 ms; the 200 ms idles below cover its preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(String.format(STREAM, i)),
					new ShadowMediaPlayer.MediaInfo(60000, 100));
		}
		// playing is static and would carry over from the last test.
		MediaService.playing = false;
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs the service as the system would for the next intent the app started it with.
	 */
	private static ServiceController<MediaService> runStartedService(ServiceController<MediaService> service) {
		// getNextStartedService removes the intent it returns, so each call uses up one start. A
		// null controller is built and created first; otherwise the existing service gets the
		// intent.
		Intent intent = shadowOf(app()).getNextStartedService();
		if (service == null) {
			service = Robolectric.buildService(MediaService.class, intent).create();
		}
		service.withIntent(intent).startCommand(0, 1);
		return service;
	}

	private static List<String> statuses() {
		List<String> statuses = new ArrayList<String>();
		// Lists the status extra of every broadcast the application sent, in order, with null for
		// broadcasts that have none.
		for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
			statuses.add(intent.getStringExtra("status"));
		}
		return statuses;
	}

	private static int overlay(HearGridview hear, int position) {
		// Child index equals position only while every tile is laid out. A LayerDrawable means an
		// overlay is drawn, and layer 1 gives its resource id; any other drawable gives 0.
		Drawable d = ((ImageView) hear.gridView.getChildAt(position).findViewById(R.id.gridview_item_imageview)).getDrawable();
		return d instanceof LayerDrawable ? shadowOf(((LayerDrawable) d).getDrawable(1)).getCreatedFromResId() : 0;
	}

	@Test
	public void gridPlaysTheTappedChannelAndKeepsItsPosition() {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class, launchIntent()).setup();
		Main main = controller.get();
		main.getTabHost().setCurrentTabByTag("hear");
		HearGridview hear = (HearGridview) main.getLocalActivityManager().getActivity("hear");
		// A tap before the channels arrive only toasts a loading message.
		hear.gridView.performItemClick(null, 0, 0);
		assertEquals("网络不给力啊，正在加载中……", ShadowToast.getTextOfLatestToast());
		waitFor("the channels", () -> hear.ready);
		assertEquals("准备就绪", latestToast());
		// Nine tiles: eight channels, then a download tile that opens a store link instead of
		// playing.
		assertEquals(9, hear.gridView.getCount());
		assertEquals("下载", ((TextView) hear.gridView.getChildAt(8).findViewById(R.id.gridview_item_textview)).getText());

		hear.gridView.performItemClick(hear.gridView.getChildAt(2), 2, 2);
		ServiceController<MediaService> service = runStartedService(null);
		// The service keeps the URL it was started with in stream.
		assertEquals(String.format(STREAM, 3), service.get().stream);
		waitFor("the play icon", () -> overlay(hear, 2) == R.drawable.play);

		hear.gridView.performItemClick(hear.gridView.getChildAt(2), 2, 2);
		// A second tap on the playing tile sends issame, which the service treats as a pause, so
		// the overlay turns to pause.
		assertTrue(shadowOf(app()).peekNextStartedService().getBooleanExtra("issame", false));
		runStartedService(service);
		waitFor("the pause icon", () -> overlay(hear, 2) == R.drawable.pause);

		hear.gridView.performItemClick(hear.gridView.getChildAt(5), 5, 5);
		runStartedService(service);
		assertEquals(String.format(STREAM, 6), service.get().stream);
		// Moving to another channel clears the old tile's overlay.
		waitFor("the icons to move", () -> overlay(hear, 5) == R.drawable.play && overlay(hear, 2) == 0);
		// on the default screen all nine tiles stay laid out while the loading text shows
		assertEquals(View.VISIBLE, hear.loadingTv.getVisibility());
		hear.gridView.performItemClick(hear.gridView.getChildAt(6), 6, 6);
		runStartedService(service);
		waitFor("the icons to move down", () -> overlay(hear, 6) == R.drawable.play && overlay(hear, 5) == 0);
		hear.gridView.performItemClick(hear.gridView.getChildAt(5), 5, 5);
		runStartedService(service);
		waitFor("the icons to move back", () -> overlay(hear, 5) == R.drawable.play && overlay(hear, 6) == 0);

		hear.gridView.performItemClick(hear.gridView.getChildAt(8), 8, 8);
		assertEquals("market://details?id=cn.lornelor.broadcast", nextStartedActivity().getDataString());

		controller.pause().stop();
		// Stopping saves the playing position as a string property, which a new HearGridview reads
		// back on start.
		assertEquals("5", hear.appContext.getProperty("GRID_POSITION"));
		// read back on the next start: the channel still playing shows the pause icon
		HearGridview again = Robolectric.buildActivity(HearGridview.class).setup().get();
		waitFor("the pause icon", () -> again.ready && overlay(again, 5) == R.drawable.pause);
		// a position saved with a longer channel list
		hear.appContext.setProperty("GRID_POSITION", "20");
		HearGridview longer = Robolectric.buildActivity(HearGridview.class).setup().get();
		waitFor("the channels", () -> longer.ready);
		longer.gridView.performItemClick(longer.gridView.getChildAt(2), 2, 2);
		waitFor("the play icon", () -> overlay(longer, 2) == R.drawable.play);
		service.destroy();
	}

	@Test
	public void serviceBroadcastsItsStateAndYieldsToCalls() {
		HearGridview hear = showTab(startMain(), "hear");
		// Started directly with a stream and no issame extra, as a fresh play.
		ServiceController<MediaService> service = Robolectric.buildService(MediaService.class,
				new Intent().putExtra("stream", String.format(STREAM, 1))).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper();
		// The loading text shows while the stream prepares. The 200 ms idle passes the 100 ms
		// preparation, giving prepared and then start.
		assertEquals(View.VISIBLE, hear.loadingTv.getVisibility());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(List.of("prepared", "start"), statuses());
		assertTrue(MediaService.playing);
		waitFor("the loading text to go", () -> hear.loadingTv.getVisibility() == View.GONE);

		TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call pauses and broadcasts pause; going idle prepares and starts again as
		// statuses 3 and 4.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		ShadowLooper.idleMainLooper();
		assertEquals("pause", statuses().get(2));
		assertFalse(MediaService.playing);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(List.of("prepared", "start"), statuses().subList(3, 5));

		// An issame start for the same stream pauses, adding the sixth status at index 5.
		service.withIntent(new Intent().putExtra("stream", String.format(STREAM, 1)).putExtra("issame", true))
				.startCommand(0, 2);
		ShadowLooper.idleMainLooper();
		assertEquals("pause", statuses().get(5));
		assertFalse(MediaService.playing);

		// a destroyed service no longer follows calls
		service.destroy();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		// After destroy the call changes add no broadcasts, so the count stays at six.
		assertEquals(6, statuses().size());
	}

	/**
	 * Checks a slot and finds it alone played once, checked and highlighted.
	 */
	private static void checkPlaysAlone(Hear hear, int slot) {
		// Counting first means only the start caused by this check is examined.
		int before = shadowOf(app()).getAllStartedServices().size();
		hear.playBtsL.get(slot).setChecked(true);
		List<Intent> started = shadowOf(app()).getAllStartedServices();
		assertEquals(before + 1, started.size());
		assertEquals(String.format(STREAM, slot + 1), started.get(before).getStringExtra("stream"));
		// The default of true makes the check fail when issame is missing as well as when it is
		// set.
		assertFalse(started.get(before).getBooleanExtra("issame", true));
		for (int i = 0; i < 8; i++) {
			assertEquals(i == slot, hear.playBtsL.get(i).isChecked());
			assertEquals(i == slot ? R.drawable.hear_item_p : R.drawable.hear_item,
					shadowOf(hear.linearLayouts.get(i).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void hearScreenPlaysTheCheckedSlotAlone() {
		// Only created, so checking a slot before the channels are ready toasts 正在准备中 and unchecks
		// it again.
		ActivityController<Hear> controller = Robolectric.buildActivity(Hear.class).create();
		Hear hear = controller.get();
		hear.playBtsL.get(0).setChecked(true);
		assertEquals("正在准备中", ShadowToast.getTextOfLatestToast());
		assertFalse(hear.playBtsL.get(0).isChecked());
		controller.start().resume().visible();
		waitFor("the channels", () -> hear.ready);
		assertEquals("准备就绪", latestToast());
		// Slot 7's label comes from the loaded channel list.
		assertEquals("文艺广播", hear.textViews.get(7).getText().toString());

		checkPlaysAlone(hear, 3);
		checkPlaysAlone(hear, 5);
		// a slot below the one playing
		checkPlaysAlone(hear, 1);

		// Unchecking the playing slot starts the service with issame set, the same pause request a
		// repeated grid tap sends.
		hear.playBtsL.get(1).setChecked(false);
		List<Intent> started = shadowOf(app()).getAllStartedServices();
		assertTrue(started.get(started.size() - 1).getBooleanExtra("issame", false));
		// Destroying the screen stops MediaService.
		controller.destroy();
		assertEquals(MediaService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}
}
