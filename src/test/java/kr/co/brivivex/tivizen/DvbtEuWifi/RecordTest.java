/*
 * Records, lists, plays back and deletes recordings through the main screen, and checks both the
 * records list and the files in the folder that recordings() returns. Each test starts from
 * TestApp.scanned() and records with record(), which presses the IPlate record and stop buttons
 * around an idle. It then moves to the records list with tab() and reads rows built fresh from the
 * list's adapter. Playback positions and recording lengths are compared against the time passed
 * through TestApp.idle(). The static helpers build touch drags on the seek bar, read texts and
 * icons, and find dialog messages.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Date;

import standin.Air;
import standin.ShadowBREngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

	@Test
	public void recordsTheProgrammeIntoTheRecordsTab() throws Exception {
		TestApp app = TestApp.scanned();
		// Row 1 is "arte HD"; the recording should carry its channel and programme names.
		app.clickRow(app.view("list_TVChannel"), 1);
		app.idle(3);
		assertEquals("arte HD", text(app, "text_IPlateChName"));
		assertEquals("Die Alpen von oben", text(app, "text_IPlateProgram"));

		// A five-second recording is too short. The app warns that a recording must be over ten
		// seconds and keeps no video file, so only ProgramMetadata.dat is left in the folder.
		record(app, 5);
		assertEquals(app.string("message_record_over_10sec"), message());
		app.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("ProgramMetadata.dat"), Arrays.asList(recordings().list()));

		// Taken before recording, so the listed date matches unless the day changes during the
		// test.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		app.click(app.view("btn_IPlateRec"));
		assertTrue(app.view("btn_IPlateStop").isShown());
		assertFalse(app.view("btn_IPlateRec").isShown());
		assertTrue(app.view("layLIN_RecordingStatus").isShown());
		Thread.sleep(2000); // the app's air time follows the wall clock
		app.idle(75);
		// Fixed-width HH:MM:SS strings sort in the same order as the times they show, so this
		// string check means at least two seconds.
		assertTrue(text(app, "text_RecordingTime").compareTo("00:00:02") >= 0);
		app.click(app.view("btn_IPlateStop"));
		assertFalse(app.view("layLIN_RecordingStatus").isShown());
		assertTrue(app.view("btn_IPlateRec").isShown());

		tab(app, "file");
		ListView files = app.view("list_File");
		// One row. Its time info reads "date | start | length", with the length expected as 01min
		// 15sec or 16sec for the 75 idled seconds.
		assertEquals(1, files.getAdapter().getCount());
		View row = files.getAdapter().getView(0, null, files);
		assertEquals("arte HD", text(row, app, "text_FileListChannelName"));
		assertEquals("Die Alpen von oben", text(row, app, "text_FileListProgramName"));
		assertTrue(text(row, app, "text_FileListTimeInfo"),
				text(row, app, "text_FileListTimeInfo").matches(day + " \\| \\d\\d:\\d\\d \\| 01" + app.string("caption_minute")
						+ " 1[56]" + app.string("caption_second")));
	}

	@Test
	public void askFirstWhetherToStopTheRecording() throws Exception {
		TestApp app = TestApp.scanned();
		// A recording in progress must be confirmed away. A row click, a tab switch and the scan
		// menu each ask whether to stop it, and No keeps the channel, the tab, the screen and the
		// recording.
		app.click(app.view("btn_IPlateRec"));
		app.idle(15);
		String query = app.string("message_stop_record");

		app.clickRow(app.view("list_TVChannel"), 2);
		assertEquals(query, message());
		app.clickDialog(AlertDialog.BUTTON_NEGATIVE);
		tab(app, "file");
		assertEquals(query, message());
		app.clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("tv", ((TabHost) app.view("frag_ChannelList")).getCurrentTabTag());
		app.choose("menuitem_scan");
		assertEquals(query, message());
		app.clickDialog(AlertDialog.BUTTON_NEGATIVE);
		app.idle(3);
		assertTrue(app.top() instanceof MainScreenActivity);
		assertTrue(app.view("btn_IPlateStop").isShown());
		assertEquals("Das Erste HD", text(app, "text_IPlateChName"));

		// Yes stops the recording and tunes row 2, leaving one recording in the list.
		app.clickRow(app.view("list_TVChannel"), 2);
		app.clickDialog(AlertDialog.BUTTON_POSITIVE);
		app.idle(3);
		assertEquals("phoenix HD", text(app, "text_IPlateChName"));
		assertTrue(app.view("btn_IPlateRec").isShown());
		tab(app, "file");
		ListView files = app.view("list_File");
		assertEquals(1, files.getAdapter().getCount());
	}

	@Test
	public void playsARecordingBack() throws Exception {
		TestApp app = TestApp.scanned();
		record(app, 59);
		// The length in seconds is derived from the file size; the clicks can add one second to
		// the 59 idled.
		File ts = recordings().listFiles((dir, name) -> name.endsWith(".ts"))[0];
		int seconds = (int) (ts.length() / ShadowBREngine.BYTES_PER_SECOND); // 59 or 60 with the clicks
		tab(app, "file");
		// An unplayed recording shows the not-watched icon.
		assertEquals(icon(app, "icon_file_not_watched"), statusIcon(app, 0));
		app.clickRow(app.view("list_File"), 0);
		View selected = row(app, 0);
		assertEquals(icon(app, "list_01_hl_now"), selected.getBackground() == null ? 0 : shadowOf(selected.getBackground()).getCreatedFromResId());
		assertEquals("Das Erste HD", text(app, "text_IPlateChName"));
		assertEquals("Tagesschau und Wetter", text(app, "text_IPlateProgram"));
		// The end time is the file length, so 59 seconds gives 00:00:59 and 60 gives 00:01:00. The
		// seek bar's maximum is the same length in milliseconds.
		assertEquals(String.format("00:%02d:%02d", seconds / 60, seconds % 60), text(app, "text_IPlateEndTime"));
		SeekBar seek = app.view("seek_IPlateCurrFilePosition");
		assertEquals(seconds * 1000, seek.getMax());
		app.idle(10);
		assertEquals("00:00:10", text(app, "text_IPlateStartTime"));
		assertEquals(10000, seek.getProgress());

		// Paused time does not advance the position; five seconds after resuming, it reads 15.
		app.click(app.view("btn_IPlatePause"));
		app.idle(5);
		assertEquals("00:00:10", text(app, "text_IPlateStartTime"));
		app.click(app.view("btn_IPlatePlay"));
		app.idle(5);
		assertEquals("00:00:15", text(app, "text_IPlateStartTime"));

		// Dragging to the middle and playing two seconds: for 59 seconds, 59/2 = 29 plus 2 gives
		// 00:00:31.
		drag(app, seek, 0.5);
		app.idle(2);
		assertEquals(String.format("00:00:%02d", seconds / 2 + 2), text(app, "text_IPlateStartTime"));

		// Leaving the records tab keeps the position and marks the file as being watched. The tab
		// switches' idle time is not added, so resuming and playing two seconds gives 29 + 4 = 33
		// for a 59-second file.
		tab(app, "tv");
		tab(app, "file");
		assertEquals(icon(app, "icon_file_watching"), statusIcon(app, 0));
		app.clickRow(app.view("list_File"), 0);
		app.idle(2);
		assertEquals(String.format("00:00:%02d", seconds / 2 + 4), text(app, "text_IPlateStartTime"));

		// Thirty more seconds run past the end. Playback stops with Play shown and the bar full
		// and disabled, and a file watched to the end has no status icon.
		app.idle(30);
		assertTrue(app.view("btn_IPlatePlay").isShown());
		assertFalse(app.view("btn_IPlatePause").isShown());
		assertEquals(seconds * 1000, seek.getProgress());
		assertFalse(seek.isEnabled());
		tab(app, "tv");
		tab(app, "file");
		assertEquals(0, statusIcon(app, 0));
	}

	@Test
	public void deletesARecordingInFileEdit() throws Exception {
		TestApp app = TestApp.scanned();
		record(app, 12);
		// A second recording is made from row 3. The records list shows it first, so row 0 is "ZDF
		// HD".
		app.clickRow(app.view("list_TVChannel"), 3);
		app.idle(3);
		record(app, 12);
		tab(app, "file");
		ListView files = app.view("list_File");
		// Delete buttons are hidden outside edit mode.
		assertFalse(row(app, 0).findViewById(app.id("layISO_FileListDeleteBtn")).getVisibility() == View.VISIBLE);

		app.choose("menuitem_file_edit");
		assertTrue(app.view("btn_TabListFileEditDone").isShown());
		View row = row(app, 0);
		assertTrue(row.findViewById(app.id("layISO_FileListDeleteBtn")).getVisibility() == View.VISIBLE);
		assertEquals("ZDF HD", text(row, app, "text_FileListChannelName"));
		// Deleting row 0 removes it from the list, and the folder then holds two entries.
		app.click(row.findViewById(app.id("btn_FileListDelete")));
		assertEquals(1, files.getAdapter().getCount());
		assertEquals("Das Erste HD", text(row(app, 0), app, "text_FileListChannelName"));
		assertEquals(2, recordings().list().length);

		// Done leaves edit mode and hides the delete buttons again.
		app.click(app.view("btn_TabListFileEditDone"));
		assertFalse(app.view("btn_TabListFileEditDone").isShown());
		assertFalse(row(app, 0).findViewById(app.id("layISO_FileListDeleteBtn")).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theRecordingsSurviveARestart() throws Exception {
		TestApp app = TestApp.scanned();
		record(app, 12);
		// Leaving and relaunching with paired() must list the recording again with its names and
		// its 12-second length.
		exit(app);
		app = TestApp.paired();
		tab(app, "file");
		ListView files = app.view("list_File");
		assertEquals(1, files.getAdapter().getCount());
		View row = row(app, 0);
		assertEquals("Das Erste HD", text(row, app, "text_FileListChannelName"));
		assertEquals("Tagesschau und Wetter", text(row, app, "text_FileListProgramName"));
		assertTrue(text(row, app, "text_FileListTimeInfo").endsWith(" | 00min 12sec"));
	}

	@Test
	public void playsRecordingsWithoutTheBox() throws Exception {
		TestApp app = TestApp.scanned();
		record(app, 12);
		exit(app);
		// The copy of the air file drops its "ssid " lines, so the next launch fails to connect.
		File air = File.createTempFile("air", ".txt");
		List<String> lines = new ArrayList<String>(Files.readAllLines(Paths.get(Air.path())));
		lines.removeIf(line -> line.startsWith("ssid "));
		Files.write(air.toPath(), lines);
		// In finally, the property is restored and the copy deleted, so later tests read the
		// original air file even when an assertion fails.
		String previous = System.getProperty("air.file");
		System.setProperty("air.file", air.getPath());
		try {
			// Reset so that the next launch starts from the edited air file.
			ShadowBREngine.reset();
			app = TestApp.launch();
			// After forty seconds the connection failure is reported. The neutral button then
			// opens the main screen with only the records tab, where the recording still plays.
			app.idle(40);
			assertEquals(app.string("message_medion_connection_failed"), message());
			app.clickDialog(AlertDialog.BUTTON_NEUTRAL);
			app.idle(2);
			assertTrue(app.top() instanceof MainScreenActivity);
			TabHost tabs = app.view("frag_ChannelList");
			assertEquals("file", tabs.getCurrentTabTag());
			assertEquals(1, tabs.getTabWidget().getTabCount());
			app.clickRow(app.view("list_File"), 0);
			app.idle(5);
			assertEquals("Das Erste HD", text(app, "text_IPlateChName"));
			assertEquals("00:00:05", text(app, "text_IPlateStartTime"));
		} finally {
			if (previous == null)
				System.clearProperty("air.file");
			else
				System.setProperty("air.file", previous);
			air.delete();
		}
	}

	@Test
	public void aJumpOrAResumeNearTheEndStartsTenSecondsBeforeIt() throws Exception {
		TestApp app = TestApp.scanned();
		record(app, 30);
		tab(app, "file");
		app.clickRow(app.view("list_File"), 0);
		// A jump to 95% of the file lands ten seconds before the end, so one second later the time
		// reads end - 9, e.g. 21 for an end of 30. Resuming after leaving near the end starts from
		// the same place.
		int end = seconds(text(app, "text_IPlateEndTime"));
		app.idle(2);
		drag(app, app.view("seek_IPlateCurrFilePosition"), 0.95);
		app.idle(1);
		assertEquals(end - 10 + 1, seconds(text(app, "text_IPlateStartTime")));
		app.idle(6);
		tab(app, "tv");
		tab(app, "file");
		app.clickRow(app.view("list_File"), 0);
		app.idle(1);
		assertEquals(end - 10 + 1, seconds(text(app, "text_IPlateStartTime")));
	}

	@Test
	public void recordingFailsOrStopsWhenTheRecordingsFolderIsGone() throws Exception {
		TestApp app = TestApp.scanned();
		File folder = recordings();
		// With the folder gone, record fails at once with a storage message, and the record button
		// stays.
		deleteAll(folder);
		app.click(app.view("btn_IPlateRec"));
		assertEquals(app.string("message_record_failed_storage"), message());
		app.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(app.view("btn_IPlateRec").isShown());

		// Removing the folder during a recording stops it with the
		// message_record_failed_storage_min_dur message.
		assertTrue(folder.mkdir());
		app.click(app.view("btn_IPlateRec"));
		app.idle(5);
		deleteAll(folder);
		app.idle(2);
		assertEquals(app.string("message_record_failed_storage_min_dur"), message());
		assertTrue(app.view("btn_IPlateRec").isShown());
		assertFalse(app.view("layLIN_RecordingStatus").isShown());
	}

	/** Records the playing programme for that many seconds and stops. */
	static void record(TestApp app, double seconds) throws Exception {
		// seconds may be fractional; the length is the TestApp idle time between the two clicks.
		app.click(app.view("btn_IPlateRec"));
		app.idle(seconds);
		app.click(app.view("btn_IPlateStop"));
	}

	/** Leaves the app with Back and OK, as a user does. */
	static void exit(TestApp app) throws Exception {
		// Back is sent as a down/up key pair to the top activity, then OK is pressed on the exit
		// query.
		app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		app.idle(0.5);
		assertEquals(app.string("message_query_exit_app"), message());
		app.clickDialog(AlertDialog.BUTTON_POSITIVE);
		app.idle(2);
		assertTrue(app.closed());
	}

	static void tab(TestApp app, String tag) throws Exception {
		((TabHost) app.view("frag_ChannelList")).setCurrentTabByTag(tag);
		// One second of idle lets the new tab settle before the caller reads it.
		app.idle(1);
	}

	/** Drags the seek bar's thumb to that part of its width, as a finger does. */
	static void drag(TestApp app, SeekBar seek, double part) throws Exception {
		// x is the left padding plus part of the track width. With width 200, paddings of 10 and
		// part 0.5, that is 10 + 0.5 * 180 = 100. The finger goes down at x 1 and mid height,
		// moves to x 50 ms later, and lifts there.
		float x = seek.getPaddingLeft() + (float) part * (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight());
		float y = seek.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		app.idle(0.5);
	}

	/** That row of the Records tab as the list shows it. */
	static View row(TestApp app, int position) {
		ListView files = app.view("list_File");
		// getView(position, null, list) builds a fresh row, so rows off screen work too.
		return files.getAdapter().getView(position, null, files);
	}

	/** The resource of the status icon of that row of the Records tab, 0 for none. */
	static int statusIcon(TestApp app, int row) {
		ListView files = app.view("list_File");
		// 0 when there is no drawable, otherwise the resource the drawable was created from.
		ImageView status = files.getAdapter().getView(row, null, files).findViewById(app.id("img_FileListStatus"));
		return status.getDrawable() == null ? 0 : shadowOf(status.getDrawable()).getCreatedFromResId();
	}

	static int icon(TestApp app, String name) {
		return app.app.getResources().getIdentifier(name, "drawable", app.app.getPackageName());
	}

	static void deleteAll(File folder) {
		// Fails the test if any file or the folder itself cannot be deleted; only files directly
		// inside the folder are handled.
		for (File f : folder.listFiles())
			assertTrue(f.delete());
		assertTrue(folder.delete());
	}

	static File recordings() {
		return new File(Environment.getExternalStorageDirectory(), "MEDIONRecord");
	}

	static String message() {
		// null when no dialog is open; otherwise the message of that dialog, cast to AlertDialog.
		return TestApp.dialog() == null ? null : shadowOf((AlertDialog) TestApp.dialog()).getMessage().toString();
	}

	/** The seconds of a time shown as HH:MM:SS. */
	static int seconds(String hms) {
		String[] v = hms.split(":");
		// "01:02:03" gives 3600 + 120 + 3 = 3723.
		return Integer.parseInt(v[0]) * 3600 + Integer.parseInt(v[1]) * 60 + Integer.parseInt(v[2]);
	}

	/** The text of that view of the screen. */
	static String text(TestApp app, String name) {
		// Looks the view up on the screen by resource name; it must be a TextView.
		return ((TextView) app.view(name)).getText().toString();
	}

	/** The text of that view of a row. */
	static String text(View row, TestApp app, String name) {
		return ((TextView) row.findViewById(app.id(name))).getText().toString();
	}
}
