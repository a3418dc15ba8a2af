package kr.co.brivivex.tivizen.DvbtEuWifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: plays the host's part. Starts the launcher activity the manifest names, runs the main looper like a
 * device in steps of virtual time (-Drun.seconds=N, 180 by default), follows each activity that is started and
 * prints each screen it reaches. It clicks nothing. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Intent> intents = new ArrayList<>();

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		open(launch);
		String last = "";
		long seconds = Long.getLong("run.seconds", 180);
		for (long t = 0; t <= seconds && !stack.isEmpty(); t++) {
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) open(next);
			closeFinished();
			if (stack.isEmpty()) break;
			String screen = screen(top());
			if (!screen.equals(last)) System.out.println("== " + t + " s ==\n" + screen);
			last = screen;
			ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		}
		System.out.println(stack.isEmpty() ? "== the app closed ==" : "== end of run ==");
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		stack.add(Robolectric.buildActivity(cls, intent).setup());
		intents.add(intent);
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** Destroys finished activities and hands a started-for-result activity's result to the one below it. */
	private void closeFinished() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (!a.isFinishing()) continue;
			stack.remove(i).pause().stop().destroy();
			Intent intent = intents.remove(i);
			if (i > 0 && i == stack.size()) {
				Activity below = stack.get(i - 1).get();
				shadowOf(below).receiveResult(intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				if (!below.isFinishing()) stack.get(i - 1).resume();
			}
		}
	}

	private String screen(Activity activity) {
		StringBuilder sb = new StringBuilder("[" + activity.getClass().getSimpleName() + "]");
		texts(activity.getWindow().getDecorView(), sb);
		for (Dialog d : new java.util.LinkedHashSet<>(ShadowDialog.getShownDialogs())) {
			if (!d.isShowing()) continue;
			sb.append("\n  {dialog");
			if (d instanceof AlertDialog) {
				sb.append(" title: ").append(shadowOf((AlertDialog) d).getTitle());
				sb.append(" | message: ").append(shadowOf((AlertDialog) d).getMessage());
			}
			sb.append("}");
			texts(d.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	private void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append("\n  ").append(v.getClass().getSimpleName()).append(": ").append(((TextView) v).getText());
		}
		if (v instanceof AbsListView && ((AbsListView) v).getAdapter() != null) {
			Adapter adapter = ((AbsListView) v).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				StringBuilder row = new StringBuilder();
				texts(adapter.getView(i, null, (ViewGroup) v), row);
				sb.append("\n  row ").append(i).append(":").append(row.toString().replace("\n  ", " | "));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
		}
	}
}
