/*
 * Makes the player view fill its parent for portrait full screen, with vertical centering, and
 * gives its video container the same full size and rule. The container comes from the root's
 * ViewHolder tag. Margins are zeroed and the video background image is hidden before the root is
 * shown.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi.skin;

import android.view.View;
import android.widget.RelativeLayout;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;
import com.fenlavo.T1Honeycomb.core.PlayerFragmentCore;

import kr.co.brivivex.tivizen.uniapp.util.SafeCall;

public class PlayerFragmentPortraitFullScreenLayout implements LayoutCoordinator {

    public static final PlayerFragmentPortraitFullScreenLayout newInstance() {
        return new PlayerFragmentPortraitFullScreenLayout();
    }

    @Override
    public void ApplyLayout(View root) {
        if (root == null) {
            return;
        }

        PlayerFragmentCore.ViewHolder vh = (PlayerFragmentCore.ViewHolder) root.getTag();

        // New params drop the ALIGN_PARENT_TOP and CENTER_HORIZONTAL rules and the action bar
        // margin that the portrait split layout adds.
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rootParams.setMargins(0, 0, 0, 0);
        root.setLayoutParams(rootParams);

        RelativeLayout.LayoutParams videoParentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoParentParams.addRule(RelativeLayout.CENTER_VERTICAL);
        vh.layFRM_VideoScreenParent.setLayoutParams(videoParentParams);

        // Hidden here but shown in both split layouts, so each mode switch sets it explicitly.
        SafeCall.setVisibility(vh.img_VideoBackground, View.GONE);

        root.setVisibility(View.VISIBLE);
    }
}
