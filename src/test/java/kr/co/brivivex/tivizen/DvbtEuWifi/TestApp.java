package kr.co.brivivex.tivizen.DvbtEuWifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import com.fenlavo.T1Honeycomb.core.BatteryLevelValue;
import com.fenlavo.T1Honeycomb.core.ChracterSetManager;
import com.fenlavo.T1Honeycomb.core.SignalStrengthValue;
import com.fenlavo.brengine.BREngine;

import kr.co.brivivex.tivizen.DvbtEuWifi.EnvMgr.TivizenPreference;
import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for tests and the start: starts the launcher activity the manifest names, runs the main looper in
 * steps of virtual time, starts each activity the app starts and closes each one it finishes, handing results back.
 */
public class TestApp {
	public static final String BOX_SSID = "TIVIZEN-A1B2";

	/**
	 * This field is static and outlives a test. Robolectric gives each test a new Application,
	 * which marks a new process.
	 */
	private static Application process;
	public final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Intent> intents = new ArrayList<>();
	private final Set<ActivityController<? extends Activity>> paused = new HashSet<>();

	/** Starts the launcher activity. */
	public static TestApp launch() throws Exception {
		TestApp host = new TestApp();
		if (host.app != process) {
			// each test is a new process: what an earlier test's process left in static state is gone
			process = host.app;
			SignalStrengthValue.cleanupInstance();
			BatteryLevelValue.cleanupInstance();
			// The engine singleton is replaced with a newly constructed instance, so its refCount
			// starts over.
			ReflectionHelpers.setStaticField(BREngine.class, "_instance", ReflectionHelpers.callConstructor(BREngine.class));
			((List<?>) ReflectionHelpers.getStaticField(ActivityToFinishListManager.class, "activityToFinishList")).clear();
			ReflectionHelpers.setStaticField(ResourceFinder.class, "instance", null);
			ReflectionHelpers.setStaticField(ChracterSetManager.class, "instance", null);
		}
		// The launcher activity comes from the manifest's launch intent.
		host.open(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
		return host;
	}

	/** Starts the app with the box paired before (as a previous start leaves it) and waits for the main screen. */
	public static TestApp paired() throws Exception {
		// init runs before the setters, so the values are written for this test's application.
		TivizenPreference.init(RuntimeEnvironment.getApplication());
		TivizenPreference.setLastDeviceSSID(BOX_SSID);
		TivizenPreference.setHasEverPaired(true);
		TestApp host = launch();
		host.idle(5);
		return host;
	}

	/** Starts paired, scans Germany through the country choice and the automatic scan, and returns on the main screen. */
	public static TestApp scanned() throws Exception {
		TestApp host = paired();
		host.scan(8);
		return host;
	}

	/** On the country choice: picks the country at that position, scans, waits for the end and presses OK. */
	public void scan(int country) throws Exception {
		idle(1);
		clickRow(view("countryList"), country);
		click(view("btn_con_scan"));
		// Twenty seconds allow the automatic scan to end before OK is pressed.
		idle(20);
		click(view("btn_ok"));
		idle(2);
	}

	/** Runs the main looper for that many seconds of virtual time, in steps of 100 ms. */
	public TestApp idle(double seconds) throws Exception {
		// The time is split into 100 ms steps, and follow() runs after each one, so activities
		// start and finish during the wait. A part step counts as a whole one, so idle(0.25) runs
		// 300 ms. The loop stops early once the stack is empty.
		for (long ms = 0; ms < seconds * 1000 && !stack.isEmpty(); ms += 100) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			follow();
		}
		return this;
	}

	public boolean closed() {
		return stack.isEmpty();
	}

	/** Whether an activity of that class is open, on top or below another. */
	public boolean opened(Class<? extends Activity> cls) {
		for (ActivityController<? extends Activity> c : stack) if (cls.isInstance(c.get())) return true;
		return false;
	}

	public Activity top() {
		// This throws once the app has closed, because the stack is empty then.
		return stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// paused records the pause, so finishing or resuming later never pauses or resumes a
		// controller twice.
		if (!stack.isEmpty() && paused.add(stack.get(stack.size() - 1))) stack.get(stack.size() - 1).pause(); // as on a device
		// setup() takes the new activity through create, start and resume to visible.
		stack.add(Robolectric.buildActivity(cls, intent).setup());
		intents.add(intent);
	}

	/** Starts what was started, destroys what finished and hands a result to the activity below. */
	private void follow() throws Exception {
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) open(next);
		// The walk runs from the top down, so removing index i leaves lower indices valid. intents
		// stays parallel to stack.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (!a.isFinishing()) continue;
			ActivityController<? extends Activity> done = stack.remove(i);
			if (!paused.remove(done)) done.pause();
			done.stop().destroy();
			Intent intent = intents.remove(i);
			// A result is handed back only when the removed activity was the top one, because then
			// i equals the new size. A finished activity in the middle hands back nothing.
			if (i > 0 && i == stack.size()) {
				Activity below = stack.get(i - 1).get();
				shadowOf(below).receiveResult(intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				// The activity below resumes only if this class paused it and it is not finishing
				// itself.
				if (!below.isFinishing() && paused.remove(stack.get(i - 1))) stack.get(i - 1).resume();
			}
		}
	}

	/** The view of the top activity with that resource name. */
	public <T extends View> T view(String name) {
		return top().findViewById(id(name));
	}

	public int id(String name) {
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	public String string(String name) {
		return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
	}

	/** Clicks a row of a list as a user does. */
	public void clickRow(ListView list, int position) throws Exception {
		// The click carries a newly built row view, as the list itself would pass one.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		idle(0.5);
	}

	public void click(View v) throws Exception {
		v.performClick();
		idle(0.5);
	}

	/** Back, as the user presses it on the top activity. */
	public void back() throws Exception {
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(0.5);
	}

	/** The options menu as the window builds it when the user opens it. */
	public Menu menu() throws Exception {
		// MenuBuilder is an internal framework class, so it is reached by reflection.
		Menu menu = (Menu) Class.forName("com.android.internal.view.menu.MenuBuilder").getConstructor(Context.class)
				.newInstance(top());
		top().onCreateOptionsMenu(menu);
		top().onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Opens the menu and picks that item, as a user does (it must be there for the user). */
	public void choose(String item) throws Exception {
		MenuItem mi = menu().findItem(id(item));
		// A hidden or disabled item fails the test, as a user could not choose it.
		if (!mi.isVisible() || !mi.isEnabled()) throw new AssertionError(item + " is not offered");
		top().onOptionsItemSelected(mi);
		idle(1);
	}

	/** The newest dialog that is showing, or null. */
	public static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Dismissed dialogs stay in getShownDialogs, so the walk runs from the newest and checks
		// isShowing.
		for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
		return null;
	}

	/** Clicks a button (AlertDialog.BUTTON_POSITIVE, ...) of the newest alert dialog. */
	public void clickDialog(int which) throws Exception {
		((AlertDialog) dialog()).getButton(which).performClick();
		idle(0.5);
	}
}
