/*
 * Pins the right side view to the parent's right edge for landscape split screen. It gets a
 * LayoutManager width, full height and the action bar height as top margin, and is then shown.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi.skin;

import android.view.View;
import android.widget.RelativeLayout;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;
import com.fenlavo.T1Honeycomb.core.LayoutManager;

public class RightSideLandscapeSplitScreenLayout implements LayoutCoordinator {

    public static final RightSideLandscapeSplitScreenLayout newInstance() {
        return new RightSideLandscapeSplitScreenLayout();
    }

    @Override
    public void ApplyLayout(View root) {
        if (root == null) {
            return;
        }

        // Built new each time, so no rule from an earlier layout carries over.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutManager.DVBT.RightSide.Landscape.SplitScreen.getWidthPx(), RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, LayoutManager.getActionBarHeightPx(), 0, 0);

        root.setLayoutParams(params);
        // Needed because RightSideLandscapeFullScreenLayout sets the view to GONE.
        root.setVisibility(View.VISIBLE);
    }
}
