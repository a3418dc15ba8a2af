/*
 * Hides the right side view for landscape full screen, so it takes no layout space. Its params are
 * left untouched.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi.skin;

import android.view.View;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;

public class RightSideLandscapeFullScreenLayout implements LayoutCoordinator {

    public static final RightSideLandscapeFullScreenLayout newInstance() {
        return new RightSideLandscapeFullScreenLayout();
    }

    @Override
    public void ApplyLayout(View root) {
        if (root == null) {
            return;
        }

        root.setVisibility(View.GONE);
    }
}
