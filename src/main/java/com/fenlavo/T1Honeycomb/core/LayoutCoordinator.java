package com.fenlavo.T1Honeycomb.core;

import android.view.View;

/*
 * LayoutCoordinator interface for device specific screen layout control
 *
 * The actual implementation of this interface should be varied depending on
 * the screen design.
 *
 */
public interface LayoutCoordinator {

	/*
	 * ApplyLayout()
	 * 
	 * interface to set up the default layout of the entire screen.
	 * The actual implementation of this method must be varied depending
	 * on the screen design.
	 * 
	 */
	public void ApplyLayout(View topFragment);
	
}
