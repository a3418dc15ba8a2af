/*
 * Hides the right side view for portrait full screen, so it takes no layout space. Its params are
 * left as they are.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi.skin;

import android.view.View;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;

public class RightSidePortraitFullScreenLayout implements LayoutCoordinator {

    public static final RightSidePortraitFullScreenLayout newInstance() {
        return new RightSidePortraitFullScreenLayout();
    }

    @Override
    public void ApplyLayout(View root) {
        if (root == null) {
            return;
        }

        root.setVisibility(View.GONE);
    }
}
