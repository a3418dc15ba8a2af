/*
 * Sizes the left shield view for portrait split screen: the full parent width, a fixed pixel
 * height from LayoutManager, and a top margin equal to the action bar height. A null root is
 * ignored.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi.skin;

import android.view.View;
import android.widget.RelativeLayout;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;
import com.fenlavo.T1Honeycomb.core.LayoutManager;

public class LeftSideShieldPortraitSplitScreenLayout implements LayoutCoordinator {

    public static final LeftSideShieldPortraitSplitScreenLayout newInstance() {
        return new LeftSideShieldPortraitSplitScreenLayout();
    }

    @Override
    public void ApplyLayout(View root) {
        if (root == null) {
            return;
        }

        // The existing params are edited rather than replaced, so any alignment rules set
        // elsewhere survive. The setLayoutParams call below triggers the new layout pass.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) root.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = LayoutManager.DVBT.LeftSideShield.Portrait.SplitScreen.getHeightPx();
        params.setMargins(0, LayoutManager.getActionBarHeightPx(), 0, 0);

        root.setLayoutParams(params);
    }
}
