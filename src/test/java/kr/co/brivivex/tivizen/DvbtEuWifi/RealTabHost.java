package kr.co.brivivex.tivizen.DvbtEuWifi;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part: lets the framework's own TabHost run. Robolectric's built-in ShadowTabHost fakes tabs: addTab puts no
 * indicator into the TabWidget, tab contents are never hidden, and getTabWidget() looks android:id/tabs up through
 * the Activity, so it is null while a fragment builds its view (not yet attached). Listed in robolectric.properties,
 * these shadows with no methods take the place of ShadowTabHost and its ShadowTabSpec.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	/**
	 * An empty shadow for TabSpec as well, so the framework's own TabSpec builds the indicators
	 * and contents.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
