/*
 * Runs the app unattended for a number of virtual seconds and prints each screen as text whenever
 * it changes. screen() renders the top activity's visible texts, then each showing dialog with an
 * alert's title and message, and texts() walks the views, expanding list adapters into rows.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import java.util.LinkedHashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: plays the host's part (TestApp). Starts the launcher activity the manifest names, runs the main looper
 * like a device for -Drun.seconds=N of virtual time (180 by default), follows each activity that is started and
 * prints each screen it reaches. It clicks nothing. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		TestApp host = TestApp.launch();
		String last = "";
		// The default is 180; each pass advances the clock one second, so a run prints at most
		// seconds+1 snapshots and stops early once the app closes.
		long seconds = Long.getLong("run.seconds", 180);
		for (long t = 0; t <= seconds && !host.closed(); t++) {
			String screen = screen(host.top());
			// Prints only when the text has changed since the previous second.
			if (!screen.equals(last)) System.out.println("== " + t + " s ==\n" + screen);
			last = screen;
			host.idle(1);
		}
		System.out.println(host.closed() ? "== the app closed ==" : "== end of run ==");
	}

	private String screen(Activity activity) {
		StringBuilder sb = new StringBuilder("[" + activity.getClass().getSimpleName() + "]");
		texts(activity.getWindow().getDecorView(), sb);
		// The set drops a dialog that was recorded more than once, while keeping the order in
		// which dialogs were shown.
		for (Dialog d : new LinkedHashSet<>(ShadowDialog.getShownDialogs())) {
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
		// Rows are built from the adapter, so rows that are not laid out still print; a row's own
		// lines are joined with " | ".
		if (v instanceof AbsListView && ((AbsListView) v).getAdapter() != null) {
			Adapter adapter = ((AbsListView) v).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				StringBuilder row = new StringBuilder();
				texts(adapter.getView(i, null, (ViewGroup) v), row);
				sb.append("\n  row ").append(i).append(":").append(row.toString().replace("\n  ", " | "));
			}
		} else if (v instanceof ViewGroup) {
			// Only reached for groups that are not lists, so list rows are not printed a second
			// time through their children.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
		}
	}
}
