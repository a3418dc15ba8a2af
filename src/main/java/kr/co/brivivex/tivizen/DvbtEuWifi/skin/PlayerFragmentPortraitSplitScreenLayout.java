/*
 * Places the player view at the top center of its parent for portrait split screen, just below the
 * action bar. Its width and height come from LayoutManager. The video container spans the player's
 * width with its own LayoutManager height, pinned to the top. The video background image is shown
 * and the root made visible last.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi.skin;

import android.view.View;
import android.widget.RelativeLayout;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;
import com.fenlavo.T1Honeycomb.core.LayoutManager;
import com.fenlavo.T1Honeycomb.core.PlayerFragmentCore;

import kr.co.brivivex.tivizen.uniapp.util.SafeCall;

public class PlayerFragmentPortraitSplitScreenLayout implements LayoutCoordinator {

    public static final PlayerFragmentPortraitSplitScreenLayout newInstance() {
        return new PlayerFragmentPortraitSplitScreenLayout();
    }

    @Override
    public void ApplyLayout(View root) {
        if (root == null) {
            return;
        }

        PlayerFragmentCore.ViewHolder vh = (PlayerFragmentCore.ViewHolder) root.getTag();

        // Fresh params replace any CENTER_VERTICAL rule left by the portrait full screen layout.
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(LayoutManager.DVBT.PlayerFragment.Portrait.SplitScreen.getWidthPx(), LayoutManager.DVBT.PlayerFragment.Portrait.SplitScreen.getHeightPx());
        rootParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // CENTER_HORIZONTAL centers the player whenever the LayoutManager width is narrower than
        // the parent.
        rootParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootParams.setMargins(0, LayoutManager.getActionBarHeightPx(), 0, 0);
        root.setLayoutParams(rootParams);

        RelativeLayout.LayoutParams videoParentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LayoutManager.DVBT.PlayerFragment.Portrait.SplitScreen.getVideoParentHeightPx());
        videoParentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        vh.layFRM_VideoScreenParent.setLayoutParams(videoParentParams);

        // Full screen layouts set this to GONE, so it must be restored here.
        SafeCall.setVisibility(vh.img_VideoBackground, View.VISIBLE);

        root.setVisibility(View.VISIBLE);
    }
}
