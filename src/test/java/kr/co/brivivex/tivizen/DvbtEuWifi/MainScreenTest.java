/*
 * Drives the main screen through Robolectric as a user would, and checks it against the engine's
 * status and the fields of ShadowBREngine.air(). Each test starts from TestApp.scanned(). It then
 * clicks rows, tabs, menu items and dialog buttons through TestApp and lets time pass with idle()
 * before reading views, T1Status and the air state. Tests that change the air state (signal,
 * charging, platform) do so before the step that should see the change. Settings kept across
 * launches are checked by leaving with Back and OK, then starting again with TestApp.paired().
 * Private helpers find views by resource name, build touch gestures from MotionEvents, and look
 * channels up in the air state and in the engine's stored channel list.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Status;
import com.fenlavo.brengine.channellist.T1ChannelInfo;
import com.melneza.demuxplayer.MelnezaNativePlayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

import standin.Air;
import standin.ShadowBREngine;

/** The main screen with channels stored: live TV and radio. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MainScreenTest {
	private TestApp host;

	@Before
	public void start() throws Exception {
		// Every test begins with channels already stored, and the assertions below take row 0,
		// "Das Erste HD", as the channel playing at the start.
		host = TestApp.scanned();
	}

	@Test
	public void rowOfTheTvListPlaysTheChannelWithItsEpgAndARadioRowPlaysOnTheRadioBackground() throws Exception {
		// Row 1 is "arte HD"; two seconds of idle let the tune finish before the player state is
		// read.
		host.clickRow(list("list_TVChannel"), 1);
		host.idle(2);

		assertTrue(status().isPlaying);
		assertEquals(View.GONE, host.view("layFRM_PlayerNotificationRoot").getVisibility());
		assertTrue(decoderShown());
		// The service's first EPG event is the one on air. The IPlate end time is its start plus
		// its duration in seconds, so a 20:15 start with duration 2700 shows 21:00.
		Air.Event now = air("arte HD").epg.get(0);
		assertEquals("arte HD", text("text_IPlateChName"));
		assertEquals("Die Alpen von oben", text("text_IPlateProgram"));
		assertEquals(hhmm(now.start), text("text_IPlateStartTime"));
		assertEquals(hhmm(now.start + now.duration * 1000L), text("text_IPlateEndTime"));
		assertEquals("Dokumentation. Ein Flug über die Gipfel.", text("text_IPlateSynopsis"));
		// Only the playing row carries the highlight colour.
		assertTrue(highlighted(list("list_TVChannel"), 1));
		assertFalse(highlighted(list("list_TVChannel"), 0));

		// Tab 1 holds the radio list; a radio channel shows the audio background in place of the
		// video screen.
		host.click(tab(1));
		host.clickRow(list("list_RadioChannel"), 0);
		host.idle(2);

		assertTrue(status().isPlaying);
		assertEquals("Deutschlandfunk", text("text_IPlateChName"));
		assertEquals(View.VISIBLE, host.view("layFRM_AudioBackground").getVisibility());
		assertEquals(View.GONE, host.view("layFRM_VideoScreen").getVisibility());
	}

	@Test
	public void withoutSignalTheTuneEndsInTheNoSignalNoticeAndTheSameRowCanBeTriedAgain() throws Exception {
		// With no signal the tune gives up. After twelve seconds nothing plays, the notice shows
		// the no-signal caption, and the channel name is left as a single space.
		ShadowBREngine.air().signal = 0;
		host.clickRow(list("list_TVChannel"), 1);
		host.idle(12);
		assertFalse(status().isPlaying);
		assertEquals(View.VISIBLE, host.view("layFRM_PlayerNotificationRoot").getVisibility());
		assertEquals(host.string("caption_no_signal_2"), text("text_PlayerNotiProgramNameOrEtc"));
		assertEquals(" ", text("text_IPlateChName"));

		// After the signal is restored, clicking the same row again must tune normally, so a
		// failed tune does not block a retry of that row.
		ShadowBREngine.air().signal = 75;
		host.clickRow(list("list_TVChannel"), 1);
		assertEquals("arte HD", playingName());
		assertEquals(View.GONE, host.view("layFRM_PlayerNotificationRoot").getVisibility());
	}

	@Test
	public void fastSwipeInFullScreenChangesToTheNextOrPreviousTvChannel() throws Exception {
		// The first tap enters full screen, where horizontal swipes change channel.
		assertEquals("Das Erste HD", text("text_IPlateChName"));
		View video = host.view("layFRM_TouchScreen");
		tap(video);

		// A leftward swipe goes to the next row (row 1, "arte HD") and a rightward swipe to the
		// previous one; from row 0 the previous channel is "ProSieben HD".
		swipe(video, -1);
		assertEquals("arte HD", playingName());
		swipe(video, +1);
		assertEquals("Das Erste HD", playingName());
		swipe(video, +1);
		assertEquals("ProSieben HD", playingName());
	}

	@Test
	public void tabsSwitchListsAndRecordsSwitchTheEngineToFileModeUntilBack() throws Exception {
		host.click(tab(1));
		assertEquals(View.VISIBLE, list("list_RadioChannel").getVisibility());
		assertEquals(View.GONE, list("list_TVChannel").getVisibility());

		// Opening the records tab puts the engine in mode 2 and stops live play. Going back to tab
		// 0 returns it to mode 1 and plays the channel that was playing before.
		host.click(tab(2));
		assertEquals(View.VISIBLE, list("list_File").getVisibility());
		assertEquals(2, status().mode);
		assertFalse(status().isPlaying);
		assertEquals(View.VISIBLE, host.view("layFRM_FileBackground").getVisibility());

		host.click(tab(0));
		host.idle(2);
		assertEquals(View.VISIBLE, list("list_TVChannel").getVisibility());
		assertEquals(1, status().mode);
		assertEquals("Das Erste HD", playingName());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-port-mdpi") // a small screen, where the programme list scrolls
	public void epgButtonOfARowShowsTheProgrammesOfThatChannel() throws Exception {
		ListView channels = list("list_TVChannel");
		// The EPG button inside row 0 flips the channel/EPG flipper to its second child, the
		// programme list of that channel.
		host.click(row(channels, 0).findViewById(host.id("btn_ChListOpenEPG")));

		assertEquals(1, ((android.widget.ViewFlipper) host.view("flip_ChannelAndEpg")).getDisplayedChild());
		assertEquals("Das Erste HD", text("text_EpgListChName"));
		// The date heading is built from Date's own fields. getMonth() is zero-based and getDay()
		// counts Sunday as 0, so Monday 3 March reads "3 " + months[2] + " |" + days[1].
		Date today = new Date(air("Das Erste HD").epg.get(0).start);
		String[] months = host.app.getResources().getStringArray(res("month_of_year", "array"));
		String[] days = host.app.getResources().getStringArray(res("day_of_week", "array"));
		assertEquals(today.getDate() + " " + months[today.getMonth()] + " |" + days[today.getDay()], text("text_EpgListDate"));
		ListView epg = list("list_Epg");
		View now = epg.getAdapter().getView(0, null, epg); // the programme on air, in a row made anew
		// A row with no background yields 0, which fails against the resource id instead of
		// throwing.
		assertEquals(res("list_01_hl_now", "drawable"), now.getBackground() == null ? 0 : shadowOf(now.getBackground()).getCreatedFromResId());
		// Every event of the service must appear, in order, as one row of start time, title and
		// description joined by spaces. Rows are made with getView(i, null, epg), so rows off
		// screen are checked too.
		List<String> rows = new ArrayList<>();
		for (Air.Event e : air("Das Erste HD").epg)
			rows.add(hhmm(e.start) + " " + e.title + " " + e.description);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < epg.getAdapter().getCount(); i++) {
			View r = epg.getAdapter().getView(i, null, epg);
			shown.add(text(r, "text_EpgListStart") + " " + text(r, "text_EpgListEvent") + " " + text(r, "text_EpgListSynopsis"));
		}
		assertEquals(rows, shown);

		// Scrolling to the last row moves the first visible position only because the small screen
		// cannot show the whole list. Now must then bring the on-air row back to the top.
		epg.setSelection(epg.getAdapter().getCount() - 1);
		host.idle(0.5);
		assertTrue(epg.getFirstVisiblePosition() > 0);
		host.click(host.view("btn_EpgListNow"));
		assertEquals(0, epg.getFirstVisiblePosition());

		host.click(host.view("btn_EpgListBack"));
		assertEquals(0, ((android.widget.ViewFlipper) host.view("flip_ChannelAndEpg")).getDisplayedChild());
	}

	@Test
	public void channelEditApplyHidesTheUncheckedChannelsAndSavesThemToTheEngine() throws Exception {
		// Edit mode shows a show/hide checkbox in each row; clicking row 1 marks "arte HD" to be
		// hidden.
		host.choose("menuitem_channel_edit");
		ListView tv = list("list_TVChannel");
		assertEquals(View.VISIBLE, row(tv, 0).findViewById(host.id("cb_ChListEditShowHide")).getVisibility());
		host.clickRow(tv, 1);
		host.click(host.view("btn_TabListChannelEditApply"));

		// Applying drops that channel from the nine-row list, so "phoenix HD" moves up to row 1,
		// and the hidden flag is written to the engine's stored channel list.
		assertEquals(8, tv.getAdapter().getCount());
		assertEquals("phoenix HD", text(row(tv, 1), "text_ChListChannelName"));
		assertTrue(stored("arte HD").isHidden);
		assertFalse(stored("Das Erste HD").isHidden);
	}

	@Test
	public void channelEditCancelKeepsTheListAndHidingAllChannelsOfTheTabIsRefused() throws Exception {
		ListView tv = list("list_TVChannel");
		host.choose("menuitem_channel_edit");
		host.clickRow(tv, 1);
		// Cancel discards the change: nine rows stay and nothing is stored as hidden.
		host.click(host.view("btn_TabListChannelEditCancel"));
		assertEquals(9, tv.getAdapter().getCount());
		assertFalse(stored("arte HD").isHidden);

		host.choose("menuitem_channel_edit");
		// Marking all nine TV rows and applying is refused with a failure dialog, and after OK the
		// channels stay visible.
		for (int i = 0; i < 9; i++)
			host.clickRow(tv, i);
		host.click(host.view("btn_TabListChannelEditApply"));
		assertEquals(host.string("caption_fail_ch_edit"), shadowOf((AlertDialog) TestApp.dialog()).getTitle().toString());
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertFalse(stored("Das Erste HD").isHidden);
	}

	@Test
	public void tappingTheVideoTogglesFullScreenAndTheOrientationMenuSetsAndKeepsTheOrientation() throws Exception {
		// A tap on the touch layer hides the IPlate, the channel list and the action bar; a second
		// tap shows all three again.
		tap(host.view("layFRM_TouchScreen"));
		assertEquals(View.GONE, host.view("frag_IPlate").getVisibility());
		assertEquals(View.GONE, host.view("flip_ChannelAndEpg").getVisibility());
		assertFalse(host.top().getActionBar().isShowing());
		tap(host.view("layFRM_TouchScreen"));
		assertEquals(View.VISIBLE, host.view("frag_IPlate").getVisibility());
		assertEquals(View.VISIBLE, host.view("flip_ChannelAndEpg").getVisibility());
		assertTrue(host.top().getActionBar().isShowing());

		// The chosen orientation is requested at once and its menu item is checked.
		host.choose("menuitem_screenmode_portrait");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, host.top().getRequestedOrientation());
		assertTrue(host.menu().findItem(host.id("menuitem_screenmode_portrait")).isChecked());
		host.choose("menuitem_screenmode_landscape");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, host.top().getRequestedOrientation());

		// Leaving and relaunching with paired() checks that the landscape choice is kept across
		// launches.
		exit();
		host = TestApp.paired();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, host.top().getRequestedOrientation());
		assertTrue(host.menu().findItem(host.id("menuitem_screenmode_landscape")).isChecked());
	}

	@Test
	public void statusBarShowsTheSignalAndBatteryLevelOfTheBox() throws Exception {
		// Six seconds of idle let the status notifications be posted, and they are found by title.
		// The signal text has no space before the colon while the battery text has one, so each
		// expectation copies its own spacing.
		host.idle(6);
		assertEquals(host.string("caption_signal_level") + ": 75", notificationText(host.string("caption_signal_level")));
		assertEquals(host.string("caption_battery_level") + " : 80", notificationText(host.string("caption_battery_level")));

		// While charging, the battery notification shows the charging caption in place of the
		// number.
		ShadowBREngine.air().charging = true;
		host.idle(6);
		assertEquals(host.string("caption_battery_level") + " : " + host.string("caption_charging"),
				notificationText(host.string("caption_battery_level")));
	}

	@Test
	public void aboutShowsTheAppAndFirmwareVersions() throws Exception {
		host.choose("menuitem_about");
		Dialog about = TestApp.dialog();
		// The app version comes from the app's string resource and the firmware version from
		// ShadowBREngine, both read from the about dialog.
		assertEquals(host.string("properties_app_version"), text(about.findViewById(host.id("text_AboutInfoAppValue"))));
		assertEquals(ShadowBREngine.firmwareVersion(), text(about.findViewById(host.id("text_AboutInfoFirmwareValue"))));
	}

	@Test
	public void autoSleepAndUsbModeMenusSetTheBoxAndShowItsValue() throws Exception {
		// The 30 item starts checked. Each sleep choice is written to the box's autoSleep and
		// becomes the checked item.
		assertTrue(host.menu().findItem(host.id("menuitem_auto_sleep_30")).isChecked());
		host.choose("menuitem_auto_sleep_5");
		assertEquals(5, ShadowBREngine.air().autoSleep);
		assertTrue(host.menu().findItem(host.id("menuitem_auto_sleep_5")).isChecked());
		host.choose("menuitem_auto_sleep_never");
		assertEquals(525600, ShadowBREngine.air().autoSleep);
		assertTrue(host.menu().findItem(host.id("menuitem_auto_sleep_never")).isChecked());

		// USB mode starts unchecked. Choosing it sets usbMode to 1 and checks the item, while
		// power off stays hidden on this platform.
		assertFalse(host.menu().findItem(host.id("menuitem_main_usb_mode")).isChecked());
		host.choose("menuitem_main_usb_mode");
		assertEquals(1, ShadowBREngine.air().usbMode);
		assertTrue(host.menu().findItem(host.id("menuitem_main_usb_mode")).isChecked());
		assertFalse(host.menu().findItem(host.id("menuitem_power_off")).isVisible());
	}

	@Test
	public void onTheIPlugPowerOffReplacesSleepAndUsbAndTurnsTheBoxOff() throws Exception {
		// The platform value is set while no screen is open, so the relaunched screen sees it and
		// shows power off in place of the sleep and USB items.
		exit();
		ShadowBREngine.air().platform = 310;
		host = TestApp.paired();
		Menu menu = host.menu();
		assertFalse(menu.findItem(host.id("menuitem_auto_sleep")).isVisible());
		assertFalse(menu.findItem(host.id("menuitem_main_usb_mode")).isVisible());
		assertTrue(menu.findItem(host.id("menuitem_power_off")).isVisible());

		// Confirming power off closes the app and leaves the engine disconnected.
		host.choose("menuitem_power_off");
		assertEquals(host.string("caption_acc_poweroff"), shadowOf((AlertDialog) TestApp.dialog()).getTitle().toString());
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		host.idle(1);
		assertTrue(host.closed());
		assertFalse(status().isConnected);
	}

	@Test
	@Config(shadows = VolumePanel.class)
	public void volumeMenuShowsTheSystemVolumeControl() throws Exception {
		// The volume item is expected to call adjustStreamVolume with FLAG_SHOW_UI for the music
		// stream, which the shadow records.
		host.choose("menuitem_volume_bar");
		assertEquals(AudioManager.STREAM_MUSIC, VolumePanel.shownFor);
	}

	@Test
	public void backAsksToExitAndOkClosesTheAppAndReleasesTheEngine() throws Exception {
		// Cancel on the exit query keeps the app and playback. OK closes the app, and the engine
		// then reports neither playing nor connected.
		host.back();
		assertEquals(host.string("caption_exit_app"), shadowOf((AlertDialog) TestApp.dialog()).getTitle().toString());
		host.clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(host.closed());
		assertTrue(status().isPlaying);

		host.back();
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		host.idle(1);
		assertTrue(host.closed());
		T1Status st = status();
		assertFalse(st.isPlaying);
		assertFalse(st.isConnected);
	}

	@Test
	public void boxGoingAwayAsksToTurnTheReceiverOnAgainAndOkCloses() throws Exception {
		// Dropping the WiFi connection makes the app show the turn-on-again message; OK then
		// closes the app.
		WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
		wifi.disconnect();
		host.idle(1);
		AlertDialog lost = (AlertDialog) TestApp.dialog();
		assertEquals(host.string("message_turnon_acc_again"), shadowOf(lost).getMessage().toString());
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		host.idle(1);
		assertTrue(host.closed());
	}

	/** The OS's volume panel: notes the stream it was asked to show. */
	@Implements(AudioManager.class)
	public static class VolumePanel extends ShadowAudioManager {
		/**
		 * Static so that the test can read it after the app made the call; -1 means no panel was
		 * asked for.
		 */
		static int shownFor = -1;

		@Implementation
		@Override
		protected void adjustStreamVolume(int stream, int direction, int flags) {
			// The base shadow still applies the volume change; only calls that ask for the UI are
			// noted.
			super.adjustStreamVolume(stream, direction, flags);
			if ((flags & AudioManager.FLAG_SHOW_UI) != 0) shownFor = stream;
		}
	}

	// helpers

	private ListView list(String name) {
		return host.view(name);
	}

	private String text(String name) {
		return text(host.view(name));
	}

	private String text(View row, String name) {
		return text(row.findViewById(host.id(name)));
	}

	/**
	 * Throws ClassCastException for a view that is not a TextView, and NullPointerException when
	 * the lookup found nothing.
	 */
	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * Resolves a resource by name in the app's package; getIdentifier returns 0 for an unknown
	 * name.
	 */
	private int res(String name, String type) {
		return host.app.getResources().getIdentifier(name, type, host.app.getPackageName());
	}

	private View tab(int index) {
		// Tab indexes as the tests use them: 0 is TV, 1 radio, 2 records.
		return ((TabHost) host.view("frag_ChannelList")).getTabWidget().getChildTabViewAt(index);
	}

	/** The row as the list shows it. */
	private View row(ListView list, int position) throws Exception {
		// A short idle lets the list lay out its rows first. Child indexes count from the first
		// visible row, so with first visible 3, position 5 is child 2; a row off screen gives
		// null.
		host.idle(0.1);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private boolean highlighted(ListView list, int position) throws Exception {
		android.graphics.drawable.Drawable bg = row(list, position).getBackground();
		// Only a ColorDrawable can match, so any other background counts as not highlighted. The
		// expected colour is read from the list_01_hl_now resource, not hard-coded.
		return bg instanceof ColorDrawable && ((ColorDrawable) bg).getColor()
				== ((ColorDrawable) host.app.getDrawable(res("list_01_hl_now", "drawable"))).getColor();
	}

	private static T1Status status() {
		// Fills a fresh T1Status from the engine singleton, so each call sees the current state.
		T1Status st = new T1Status();
		BREngine.getInstance().getStatus(st);
		return st;
	}

	/**
	 * This lookup and stored() both throw an AssertionError naming the channel when it is absent,
	 * so a wrong name fails the test at once.
	 */
	private static Air.Service air(String name) {
		for (Air.Service s : ShadowBREngine.air().services)
			if (s.name.equals(name)) return s;
		throw new AssertionError(name);
	}

	private static T1ChannelInfo stored(String name) {
		for (T1ChannelInfo c : ShadowBREngine.channels())
			if (c.name.equals(name)) return c;
		throw new AssertionError(name);
	}

	private static String hhmm(long millis) {
		// Local time in the default time zone, zero-padded: 9:05 gives "09:05".
		Date d = new Date(millis);
		return String.format("%02d:%02d", d.getHours(), d.getMinutes());
	}

	/** The name the IPlate shows once the channel plays (decoder's view in the video area). */
	private String playingName() throws Exception {
		// Waits two seconds and fails unless the engine is playing, then reads the name.
		host.idle(2);
		assertTrue(status().isPlaying);
		return text("text_IPlateChName");
	}

	private boolean decoderShown() {
		// True only when a native player child sits in the video layout and the layout is shown on
		// screen.
		ViewGroup video = host.view("layFRM_VideoScreen");
		for (int i = 0; i < video.getChildCount(); i++)
			if (video.getChildAt(i) instanceof MelnezaNativePlayer) return video.isShown();
		return false;
	}

	private void touch(View v, long down, int action, float x) {
		// All events of a gesture share its down time and a fixed y of 100; each event is recycled
		// after dispatch.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, 100, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private void tap(View v) throws Exception {
		// Down and up at the same x, 50 ms apart, make a tap rather than a swipe.
		long down = SystemClock.uptimeMillis();
		touch(v, down, MotionEvent.ACTION_DOWN, 100);
		SystemClock.sleep(50);
		touch(v, down, MotionEvent.ACTION_UP, 100);
		host.idle(0.5);
	}

	/** A fast horizontal fling: direction -1 to the left, +1 to the right. */
	private void swipe(View v, int direction) throws Exception {
		long down = SystemClock.uptimeMillis();
		// Four moves of 25 px, 10 ms apart, carry the finger 100 px in about 40 ms: from 150 to 50
		// for -1, or to 250 for +1.
		float x = 150;
		touch(v, down, MotionEvent.ACTION_DOWN, x);
		for (int i = 0; i < 4; i++) {
			SystemClock.sleep(10);
			x += direction * 25;
			touch(v, down, MotionEvent.ACTION_MOVE, x);
		}
		touch(v, down, MotionEvent.ACTION_UP, x);
		host.idle(0.5);
	}

	private void exit() throws Exception {
		// Back, then OK on the exit query; closed() must hold before a new launch.
		host.back();
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		host.idle(1);
		assertTrue(host.closed());
	}

	private String notificationText(String title) {
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Matches on the EXTRA_TITLE text and returns the first match; null means no notification
		// had that title.
		for (Notification n : shadowOf(nm).getAllNotifications())
			if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))))
				return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
		return null;
	}
}
