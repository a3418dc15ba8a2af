package kr.co.brivivex.tivizen.DvbtEuWifi;

import static kr.co.brivivex.tivizen.DvbtEuWifi.TestApp.BOX_SSID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlavo.T1Honeycomb.core.DataManager;
import com.fenlavo.brengine.BREngine;
import com.fenlavo.t1data.FileProgram;
import com.fenlavo.t1data.FileProgramList;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kr.co.brivivex.tivizen.DvbtEuWifi.EnvMgr.TivizenPreference;
import kr.co.brivivex.tivizen.uniapp.util.EtcUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/** The start-up jobs of the splash: WiFi, Bluetooth warning, pairing, reconnecting, no box, box in use, password, firmware, back. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	/**
	 * The application's WifiManager under Robolectric; tests switch WiFi with it and read the SSID
	 * the app connected to.
	 */
	private final WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);

	/**
	 * JUnit builds a new instance for each test method, so this holds the value from before that
	 * test's own air() calls.
	 */
	private final String airFile = System.getProperty("air.file");

	@After
	public void restoreAir() {
		// System.setProperty throws on a null value, so a property that was unset before the test
		// is cleared instead.
		if (airFile == null) System.clearProperty("air.file");
		else System.setProperty("air.file", airFile);
	}

	@Test
	public void wifiOffIsTurnedOnAfterAskingAndTheStartGoesOn() throws Exception {
		// WiFi is off before launch, so the first thing the splash shows is its request to turn
		// WiFi on.
		wifi.setWifiEnabled(false);
		TestApp host = TestApp.launch().idle(1);
		assertTrue(seen().contains(host.string("message_turnon_wifi")));

		// After the positive answer and two more seconds, WiFi must be on and the scan must show
		// the one box; there is no air() call here, so the run's default air file (or its
		// -Dair.file) decides what is in the air.
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		host.idle(2);
		assertTrue(wifi.isWifiEnabled());
		assertEquals(Arrays.asList(BOX_SSID), rows(host));
	}

	@Test
	public void bluetoothWarningGoesOnAndNoMoreKeepsItAwayAtTheNextStart() throws Exception {
		// Declaring the Bluetooth feature and enabling the adapter is what makes the splash show
		// its warning dialog in this test.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		TestApp host = TestApp.launch().idle(1);
		Dialog warning = TestApp.dialog();
		assertTrue(seen().contains(host.string("message_bluetooth_warning")));

		// The check box is ticked before OK so that the choice is kept; the second launch below
		// relies on it.
		host.click(warning.findViewById(host.id("chkText_BluetoothWarningNoMore")));
		host.click(warning.findViewById(host.id("btn_BluetoothWarningOk")));
		host.idle(2);
		assertEquals(Arrays.asList(BOX_SSID), rows(host));
		// Back on the SSID list closes the app, ending the first start before the second one
		// begins.
		back(TestApp.dialog());
		host.idle(1);
		assertTrue(host.closed());

		// Clears Robolectric's record of shown dialogs, so dialog() and seen() look only at what
		// the second launch shows.
		ShadowDialog.reset();
		// Same application as the first launch, so what the ticked box stored is still there and
		// the warning must stay away.
		TestApp next = TestApp.launch().idle(2);
		assertFalse(seen().contains(host.string("message_bluetooth_warning")));
		assertEquals(Arrays.asList(BOX_SSID), rows(next));
	}

	@Test
	public void firstPairingListsTheBoxesAndConnectsToTheChosenOne() throws Exception {
		// No pairing is saved, so after two seconds the SSID list is up with the one default box.
		TestApp host = TestApp.launch().idle(2);
		assertEquals(Arrays.asList(BOX_SSID), rows(host));

		// Swapping the air file before Refresh makes the rescan find a second box; the list then
		// holds both, in the order asserted.
		air("boxes");
		host.click(TestApp.dialog().findViewById(host.id("btn_select_ssid_refresh")));
		host.idle(2);
		assertEquals(Arrays.asList(BOX_SSID, "MEDION-5C6D"), rows(host));

		// Row 1 is the second entry, the box the refresh just found.
		host.clickRow(TestApp.dialog().findViewById(host.id("list_ssid")), 1);
		host.click(TestApp.dialog().findViewById(host.id("btn_select_ssid_ok")));
		host.idle(3);
		// WifiManager reports the SSID in quotes, as Android does for UTF-8 names, while the
		// preference keeps it bare.
		assertEquals("\"MEDION-5C6D\"", wifi.getConnectionInfo().getSSID());
		assertEquals("MEDION-5C6D", TivizenPreference.getLastDeviceSSID());
		assertTrue(host.opened(MainScreenActivity.class));
	}

	@Test
	public void nextStartReconnectsToTheSavedBoxWithoutTheList() throws Exception {
		// paired() saves BOX_SSID as the last box and waits five seconds, so the app reconnects on
		// its own.
		TestApp host = TestApp.paired();
		assertEquals("\"" + BOX_SSID + "\"", wifi.getConnectionInfo().getSSID());
		assertTrue(host.opened(MainScreenActivity.class));
		// The list's caption never appearing shows that the start skipped the choice of box.
		assertFalse(seen().contains(host.string("caption_choose_device")));
	}

	@Test
	public void noBoxInRangeSaysNotFoundAndOffersTheRecordings() throws Exception {
		// No box in the air and one recording on storage, so the not-found screen has recordings
		// it can offer.
		air("none");
		recording();
		TestApp host = TestApp.launch().idle(2);
		assertTrue(seen().contains(host.string("message_medion_not_found")));

		air("boxes"); // a box switched on, then Refresh: the list is back under its own title
		host.click(TestApp.dialog().findViewById(host.id("btn_select_ssid_refresh")));
		host.idle(2);
		assertTrue(seen().contains(host.string("caption_choose_device")));

		// The recordings button leaves the splash for the main screen in record-file-only mode,
		// with no box connected.
		host.click(TestApp.dialog().findViewById(host.id("btn_goto_record_file")));
		host.idle(1);
		assertTrue(host.opened(MainScreenActivity.class));
		assertTrue(DataManager.getInstance().isRecordFileOnlyMode());
	}

	@Test
	public void pairedBoxOutOfRangeFailsAndOnlyAnOldBoxIsIncompatible() throws Exception {
		air("none");
		// paired() has already waited five seconds; thirty more give the reconnect attempt time to
		// fail.
		TestApp host = TestApp.paired().idle(30);
		assertTrue(seen().contains(host.string("message_medion_connection_failed")));
		// Uses alert() rather than clickDialog, since the SSID list is showing as well and alert()
		// picks the alert itself.
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.idle(1);
		assertTrue(host.closed());

		// Second part: an old box met on a first pairing; the pairing preferences are cleared so
		// the launch takes the list path again.
		air("old_box");
		TivizenPreference.setHasEverPaired(false);
		TivizenPreference.setLastDeviceSSID("");
		TestApp next = TestApp.launch().idle(2);
		// The incompatibility text is a format string that is filled with the store title.
		assertTrue(seen().contains(String.format(next.string("message_device_incompatibility"),
				next.string("properties_googleplay_title"))));
	}

	@Test
	public void boxInUseClosesOnOkOrOpensTheRecordings() throws Exception {
		// The box serves another tablet; a recording is added so the in-use alert can offer the
		// recordings on the second launch.
		air("inuse");
		recording();
		TestApp host = TestApp.paired();
		assertTrue(seen().contains(host.string("message_acc_in_use")));
		// OK on the in-use alert closes the app within clickDialog's half second.
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.closed());

		// The second launch does not go through paired() again, because the pairing saved by the
		// first launch is still in the preferences; five seconds bring back the in-use alert,
		// whose neutral button opens the recordings.
		TestApp next = TestApp.launch().idle(5);
		next.clickDialog(AlertDialog.BUTTON_NEUTRAL);
		next.idle(1);
		assertTrue(next.opened(MainScreenActivity.class));
		assertTrue(DataManager.getInstance().isRecordFileOnlyMode());
	}

	@Test
	public void aWrongPasswordIsAskedForAgainAndTheRightOneReachesTheMainScreen() throws Exception {
		// The air file gives the box a password, so the app asks for the existing one.
		air("password");
		TestApp host = TestApp.paired();
		assertTrue(seen().contains(host.string("message_exist_password")));
		// A wrong password brings the invalid-password message and the dialog again; the right one
		// connects and is saved as it was typed.
		password(host, "1234");
		assertTrue(seen().contains(host.string("message_invalid_password")));
		password(host, "4711");
		assertTrue(host.opened(MainScreenActivity.class));
		assertEquals("4711", TivizenPreference.getDevicePassword());
	}

	@Test
	public void aBoxWithoutPasswordAsksForANewOneAndConnectsWithIt() throws Exception {
		air("new_password");
		TestApp host = TestApp.paired();
		assertTrue(seen().contains(host.string("message_new_password")));
		password(host, "4711");
		assertTrue(host.opened(MainScreenActivity.class));
	}

	@Test
	public void otherFirmwareIsUpgradedAndTheNextStartReachesTheMainScreen() throws Exception {
		// The box reports firmware the app does not accept, so the upgrade starts at once.
		air("firmware");
		TestApp host = TestApp.paired();
		assertTrue(seen().contains(host.string("message_firmware_updating")));

		// 150 virtual seconds cover the upgrade, the box going away and the restart message.
		host.idle(150);
		assertTrue(seen().contains(host.string("message_restart_app")));
		// The restart message sits in the upgrade's ProgressDialog (a subclass of AlertDialog),
		// whose bar ends at 100.
		assertEquals(100, ((ProgressDialog) alert()).getProgress());
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		host.idle(1);
		assertTrue(host.closed());

		TestApp next = TestApp.launch().idle(5);
		assertTrue(next.opened(MainScreenActivity.class));
	}

	@Test
	public void backOnTheListWhileItScansClosesTheAppForGood() throws Exception {
		// Paired before but with no box in range, so the start shows the list while it scans.
		air("none");
		TivizenPreference.init(RuntimeEnvironment.getApplication());
		TivizenPreference.setHasEverPaired(true);
		// There is no idle here: the list is checked and Back is pressed while the scan still
		// runs.
		TestApp host = TestApp.launch();
		assertTrue(seen().contains(host.string("caption_choose_device")));
		back(TestApp.dialog());
		host.idle(1);
		assertTrue(host.closed());

		// TestApp.idle stops once no activity is left, so the looper is run directly to let
		// pending callbacks fire; none of them may show the connection-failed alert after the app
		// has closed.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertFalse(seen().contains(host.string("message_medion_connection_failed")));
	}

	@Test
	public void backOnTheSplashClosesTheAppAndReleasesTheEngine() throws Exception {
		TivizenPreference.init(RuntimeEnvironment.getApplication());
		TivizenPreference.setLastDeviceSSID(BOX_SSID);
		// A saved last box and only half a second of clock, so the app is still on the splash when
		// Back comes.
		TestApp host = TestApp.launch().idle(0.5);
		// The engine's reference count before Back; closing must drop it by exactly one and kill
		// the process.
		int held = ReflectionHelpers.getField(BREngine.getInstance(), "refCount");

		host.back();
		host.idle(0.5);
		assertTrue(host.closed());
		assertEquals(held - 1, (int) ReflectionHelpers.getField(BREngine.getInstance(), "refCount"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** Names the test's own air file (src/test/resources/air/NAME.txt). */
	private static void air(String name) {
		// A relative path, resolved against the directory the tests run in.
		System.setProperty("air.file", "src/test/resources/air/" + name + ".txt");
	}

	/** A recording on the tablet: a file in <external storage>/MEDIONRecord listed in ProgramMetadata.dat. */
	private static void recording() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "MEDIONRecord");
		dir.mkdirs();
		Files.write(new File(dir, "1700000000000.ts").toPath(), new byte[188 * 10]);
		FileProgramList list = new FileProgramList();
		list.add(new FileProgram("1700000000000.ts"));
		EtcUtil.saveToFile(new File(dir, "ProgramMetadata.dat").getPath(), list);
	}

	/** Types the password into the password dialog and presses OK. */
	private static void password(TestApp host, String text) throws Exception {
		((EditText) shadowOf((AlertDialog) TestApp.dialog()).getView()).setText(text);
		// The text has gone into the view the dialog was built with; three seconds give the
		// connect attempt time to answer.
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		host.idle(3);
	}

	/** The alert that is showing (the connection-failed alert opens over the SSID list, which is shown again under it). */
	private static AlertDialog alert() {
		// The last showing AlertDialog in show order wins; the result is null when no alert is
		// showing.
		AlertDialog alert = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog) alert = (AlertDialog) d;
		return alert;
	}

	private static void back(Dialog dialog) {
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The rows of the SSID list in the newest dialog. */
	private static List<String> rows(TestApp host) {
		// The list of the newest showing dialog; a list that is not visible gives no rows.
		ListView list = TestApp.dialog().findViewById(host.id("list_ssid"));
		List<String> rows = new ArrayList<String>();
		if (list.getVisibility() == View.VISIBLE)
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				rows.add(String.valueOf(list.getAdapter().getItem(i)));
		return rows;
	}

	/** The texts the user sees in the dialogs that are showing. */
	private static String seen() {
		// Collects every showing dialog, with an alert's title and message plus every visible
		// TextView, one per line; tests only ask whether a text is contained, so the order does
		// not matter.
		StringBuilder sb = new StringBuilder();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing()) {
				if (d instanceof AlertDialog)
					sb.append(shadowOf((AlertDialog) d).getTitle()).append('\n').append(shadowOf((AlertDialog) d).getMessage()).append('\n');
				texts(d.getWindow().getDecorView(), sb);
			}
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// A hidden or gone view is skipped along with its whole subtree, so texts the user cannot
		// see do not count.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
	}
}
