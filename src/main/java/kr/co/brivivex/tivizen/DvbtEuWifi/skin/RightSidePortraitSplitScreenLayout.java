/*
 * Places the right side view at the bottom center of its parent for portrait split screen. Its
 * width and height come from LayoutManager and it has no margins. It is then shown, undoing the
 * GONE set by the portrait full screen layout.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi.skin;

import android.view.View;
import android.widget.RelativeLayout;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;
import com.fenlavo.T1Honeycomb.core.LayoutManager;

public class RightSidePortraitSplitScreenLayout implements LayoutCoordinator {

    public static final RightSidePortraitSplitScreenLayout newInstance() {
        return new RightSidePortraitSplitScreenLayout();
    }

    @Override
    public void ApplyLayout(View root) {
        if (root == null) {
            return;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutManager.DVBT.RightSide.Portrait.SplitScreen.getWidthPx(), LayoutManager.DVBT.RightSide.Portrait.SplitScreen.getHeightPx());
        // The view is anchored to the bottom while PlayerFragmentPortraitSplitScreenLayout pins
        // the player to the top. Their LayoutManager heights decide whether the two meet or
        // overlap.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(0, 0, 0, 0);

        root.setLayoutParams(params);
        root.setVisibility(View.VISIBLE);
    }
}
