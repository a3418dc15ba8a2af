/*
 * Sizes the left shield view for landscape split screen: a fixed pixel width from LayoutManager,
 * the full parent height, and a top margin equal to the action bar height. A null root is ignored.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi.skin;

import android.view.View;
import android.widget.RelativeLayout;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;
import com.fenlavo.T1Honeycomb.core.LayoutManager;

public class LeftSideShieldLandscapeSplitScreenLayout implements LayoutCoordinator {

    public static final LeftSideShieldLandscapeSplitScreenLayout newInstance() {
        return new LeftSideShieldLandscapeSplitScreenLayout();
    }

    @Override
    public void ApplyLayout(View root) {
        if (root == null) {
            return;
        }

        // The view's existing params are edited in place, so any rules already set on them are
        // kept. Passing them back through setLayoutParams makes Android lay the view out again.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) root.getLayoutParams();
        params.width = LayoutManager.DVBT.LeftSideShield.Landscape.SplitScreen.getWidthPx();
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.setMargins(0, LayoutManager.getActionBarHeightPx(), 0, 0);

        root.setLayoutParams(params);
    }
}
