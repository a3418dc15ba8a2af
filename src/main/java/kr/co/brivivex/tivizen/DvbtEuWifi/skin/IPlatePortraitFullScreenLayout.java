/*
 * Hides the info plate view in full-screen portrait and ignores a null view. Each newInstance call
 * returns a new coordinator.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi.skin;

import android.view.View;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;

public class IPlatePortraitFullScreenLayout implements LayoutCoordinator {

    public static final IPlatePortraitFullScreenLayout newInstance(){
        return new IPlatePortraitFullScreenLayout();
    }

    @Override
    public void ApplyLayout(View view) {
        if(view == null)
            return;
        // hide iPlate.
        view.setVisibility(View.GONE);
    }
}
