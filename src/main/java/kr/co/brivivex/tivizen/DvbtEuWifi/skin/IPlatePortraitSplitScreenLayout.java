/*
 * Shows the info plate in portrait split screen, sized by the LayoutManager portrait split-screen
 * pixel values. It is pinned to the parent's top, centered horizontally and pushed down by the top
 * margin. These rules apply only under a RelativeLayout parent, and a null view is ignored.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi.skin;

import android.view.View;
import android.widget.RelativeLayout;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;
import com.fenlavo.T1Honeycomb.core.LayoutManager;

public class IPlatePortraitSplitScreenLayout implements LayoutCoordinator {

    public static final IPlatePortraitSplitScreenLayout newInstance(){
        return new IPlatePortraitSplitScreenLayout();
    }

    @Override
    public void ApplyLayout(View view) {
        if(view == null)
            return;
        // show layout.

        RelativeLayout.LayoutParams iPlateLayout = new RelativeLayout.LayoutParams(LayoutManager.DVBT.IPlateFragment.Portrait.SplitScreen.getWidthPx(), LayoutManager.DVBT.IPlateFragment.Portrait.SplitScreen.getHeightPx());
        iPlateLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iPlateLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iPlateLayout.setMargins(0, LayoutManager.DVBT.IPlateFragment.Portrait.SplitScreen.getMarginTopPx(), 0, 0);
        view.setLayoutParams(iPlateLayout);
        view.setVisibility(View.VISIBLE);
    }
}
