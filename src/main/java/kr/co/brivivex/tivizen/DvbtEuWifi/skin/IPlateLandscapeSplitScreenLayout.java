/*
 * Shows the info plate in landscape split screen, sized and left-offset by the LayoutManager
 * split-screen pixel values. It is pinned to the parent's bottom-left corner, and these rules take
 * effect only under a RelativeLayout parent. A null view is ignored.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi.skin;

import android.view.View;
import android.widget.RelativeLayout;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;
import com.fenlavo.T1Honeycomb.core.LayoutManager;

public class IPlateLandscapeSplitScreenLayout implements LayoutCoordinator {

    public static final IPlateLandscapeSplitScreenLayout newInstance(){
        return new IPlateLandscapeSplitScreenLayout();
    }

    @Override
    public void ApplyLayout(View view) {
        if(view == null)
            return;
        // show layout.
        RelativeLayout.LayoutParams iPlateLayout = new RelativeLayout.LayoutParams(LayoutManager.DVBT.IPlateFragment.Landscape.SplitScreen.getWidthPx(), LayoutManager.DVBT.IPlateFragment.Landscape.SplitScreen.getHeightPx());
        iPlateLayout.setMargins(LayoutManager.DVBT.IPlateFragment.Landscape.SplitScreen.getMarginLeftPx(), 0, 0, 0);
        iPlateLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iPlateLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        view.setLayoutParams(iPlateLayout);
        view.setVisibility(View.VISIBLE);
    }
}
