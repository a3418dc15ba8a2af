/*
 * Works out pixel and density-independent (dp) sizes and margins for a player fragment, a
 * right-side area, an iplate fragment and a left-side shield, in landscape and portrait,
 * split-screen and full-screen variants, with one set for DVBT and one for OneSegBrazil. Init must
 * run first: it reads the screen density and the longer screen side, sorts the device into a
 * LayoutType, and stores the reference view. Every getter then reads that shared static state.
 * Fixed values come from switches on layoutType. Sizes that depend on the screen read the
 * reference view's current width or height at call time, so they change as that view is laid out
 * again. Many getters derive their result from other getters, such as the player height, so
 * changing one value shifts the areas computed from it.
 */
package com.fenlavo.T1Honeycomb.core;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * static class with layout measures
 *
 */
public class LayoutManager {
	
	// height of the actionbar - if actionbar height changes, this value needs also to change
	private static int actionBarHeightDp;
	/**
	 * Pixel height of the action bar, filled by Init from actionBarHeightDp and the density, and
	 * subtracted from the view height by the vertical size getters.
	 */
	private static int actionBarHeightPx;
	
	// factor to convert pixel into DensityPixels dp
	private static float dpiScale;
	
	// View to get screen sizes from (= just need to have an outer view: defined in <activity> layout definition)
	private static View screenSizeRefView;

	
	// categorize the screen size
	private enum LayoutType {
		UNKNOWN,
		ABOUT_10_INCH,  // longer side > 1150 dp
		ABOUT_7_INCH, 	// longer side > 855 dp
		SMALLER_SIZE	// smaller
	}
	
	/**
	 * Stays UNKNOWN until Init runs; every switch below sends UNKNOWN to its default branch, so it
	 * gets the same numbers as ABOUT_7_INCH wherever that case has no own label.
	 */
	private static LayoutType layoutType = LayoutType.UNKNOWN;
	
	/**
	 * Both thresholds are strict, so 1150 dp gives ABOUT_7_INCH and 1151 gives ABOUT_10_INCH; 855
	 * gives SMALLER_SIZE. The else branch catches everything else, so UNKNOWN is never returned.
	 */
	private static LayoutType getLayoutType (int longerSideLenghInDp){
		LayoutType ret = LayoutType.UNKNOWN;
		if ( 1150 < longerSideLenghInDp)
			ret = LayoutType.ABOUT_10_INCH;
		else if ( 855 < longerSideLenghInDp)
			ret = LayoutType.ABOUT_7_INCH;
		else
			ret = LayoutType.SMALLER_SIZE;
		return ret;
	}

	/**
	 * Rounds down: at density 1.5, 56 dp gives 84 px, and 5 dp gives 7.5, which becomes 7.
	 */
	private static int getPxValue(int dpValue){
		return (int) Math.floor(dpValue * dpiScale);
	}
	/**
	 * Rounds to nearest, unlike getPxValue, so a dp to px to dp round trip can differ by one.
	 * Example: 1920 px at density 2.0 gives 960 dp.
	 */
	private static int getDpValue(int pxValue){
		return Math.round(pxValue/dpiScale);
	}

	
	// should be called in the onCreate Function of <activity>
	// screenSizeRefView has to be initialized (set in <activity> layout) 
	public static boolean Init(Activity activity, View screenSizeRef)
	{
		DisplayMetrics dispMet = new DisplayMetrics();
		// Reads the metrics of the whole default display, not of the reference view, so the device
		// category does not depend on window or view size.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dispMet);
		dpiScale = dispMet.density;
		// Kept so the getters can read its width and height later; View.getWidth and getHeight
		// return 0 until the view has been laid out.
		screenSizeRefView = screenSizeRef;
		
		actionBarHeightDp = 56;
		// Must come after dpiScale is set, since getPxValue multiplies by it.
		actionBarHeightPx = getPxValue(actionBarHeightDp);

		// Example: 2560x1600 px at density 2.0 has 2560 px as its longer side, 1280 dp, which
		// gives ABOUT_10_INCH; 1280x800 at density 1.5 gives 853 dp and SMALLER_SIZE.
		int longerSideLenghtDp = (dispMet.heightPixels < dispMet.widthPixels)? getDpValue(dispMet.widthPixels) : getDpValue(dispMet.heightPixels);
		// categorize devise type
		layoutType = getLayoutType(longerSideLenghtDp);
		// Returns true on every path, so callers cannot learn anything from the result.
		return true;
	}
	

	public static int getActionBarHeightDp(){
		return actionBarHeightDp;
	}
	public static int getActionBarHeightPx(){
		return actionBarHeightPx;
	}

	/**
	 * Layout values for DVBT; inside this class the names PlayerFragment, RightSide and
	 * IPlateFragment resolve to the DVBT nested classes, never to the OneSegBrazil ones.
	 */
	public static final class DVBT {

		public static final class PlayerFragment {  
			public static final class Landscape {
				public static final class SplitScreen {
					public static int getWidthDp(){
						int ret;
						
						// UNKNOWN and ABOUT_7_INCH both fall to the default of 480 dp.
						switch(layoutType){
						case ABOUT_10_INCH: 
							ret = 640;
							break;
						case SMALLER_SIZE: 
							ret = 390;
							break;
						default:
							ret = 480;
						} 
						return ret;
					}
					public static int getWidthPx(){
						return getPxValue(getWidthDp());
					}

					public static int getHeightDp(){
						// Computed in int arithmetic: multiplication first, then integer division,
						// so 640 gives 480, 480 gives 360, and 390 gives 1170/4 = 292 (the
						// fraction is dropped before Math.round sees it).
						return Math.round(getWidthDp() * 3/4);
					}
					public static int getHeightPx(){
						return getPxValue(getHeightDp());
					}
					public static int getVideoParentHeightDp(){
						return getHeightDp();
					}
					public static int getVideoParentHeightPx(){
						return getPxValue(getVideoParentHeightDp());
					}
				}
			}
			/**
			 * In portrait the player keeps exactly the landscape split-screen size, so this class
			 * only forwards to Landscape.SplitScreen.
			 */
			public static final class Portrait {  
				public static final class SplitScreen {
					public static int getWidthDp(){
						return PlayerFragment.Landscape.SplitScreen.getWidthDp();
					}
					public static int getWidthPx(){
						// Same result as the landscape getWidthPx, since both convert the same dp
						// width.
						return getPxValue(getWidthDp());
					}
					
					public static int getHeightDp(){
						return PlayerFragment.Landscape.SplitScreen.getHeightDp();
					}
					public static int getHeightPx(){
						return PlayerFragment.Landscape.SplitScreen.getHeightPx();
					}
					public static int getVideoParentHeightDp(){
						return PlayerFragment.Landscape.SplitScreen.getVideoParentHeightDp();
					}
					public static int getVideoParentHeightPx(){
						return PlayerFragment.Landscape.SplitScreen.getVideoParentHeightPx();
					}
				}
			}
		}
		
		/**
		 * Area beside or below the player; in landscape it takes the width left over to the right
		 * of the player.
		 */
		public static final class RightSide {  
			// iplates ...
			public static final class Landscape {
				public static final class SplitScreen {

					public static int getMarginLeftDp(){
						int ret;

						switch(layoutType){
							case ABOUT_10_INCH: 
								ret = 40;
								break;
							case SMALLER_SIZE: 
								ret = 10;
								break;
							default:
								ret = 20;
						} 
						return ret;
					}
					public static int getMarginLeftPx(){
						return getPxValue(getMarginLeftDp());
					}
					public static int getWidthDp(){
						// Example: view 1280 px wide at density 1.0 on ABOUT_10_INCH gives 1280 -
						// 640 - 40 = 600 dp; the result can be negative if the view is narrower
						// than player plus margin.
						return getDpValue(screenSizeRefView.getWidth()) - PlayerFragment.Landscape.SplitScreen.getWidthDp() - getMarginLeftDp() ;
					}
					public static int getWidthPx(){
						// Subtracts pixel values directly instead of converting the dp result, so
						// rounding can make it differ by a pixel from getPxValue(getWidthDp()).
						return screenSizeRefView.getWidth() - PlayerFragment.Landscape.SplitScreen.getWidthPx() - getMarginLeftPx();
					}
				}
				public static final class FullScreen {
					// dont need iplate fragment in full mode
					
				}
			}
			public static final class Portrait {
				public static final class SplitScreen {
					// if screen is wide enough = reduce additional side margins
					
					public static int getMinWidthDp(){
						// Narrowest content width the portrait right side keeps before any side
						// margin is taken.
						int ret;

						switch(layoutType){
							case ABOUT_10_INCH: 
								ret = 680;
								break;
							case SMALLER_SIZE: 
								ret = 500;
								break;
							default:
								ret = 520;
						} 
						return ret;
					}
					/**
					 * Returns the margin in dp for each side. Example on ABOUT_10_INCH with min
					 * 680: 800 dp wide keeps 60 because 800-120 is not below 680; 720 dp wide gets
					 * (720-680)/2 = 20; 680 dp or less gives 0.
					 */
					public static int getMarginSideDp(){
						// no side margin if not wider than min
						if (LayoutManager.getDpValue(screenSizeRefView.getWidth()) <= getMinWidthDp()) // -> never mind if less then min
							return 0;
						// else: check device
						int ret;
						// SMALLER_SIZE, ABOUT_7_INCH and UNKNOWN all get 40 here.
						switch(layoutType){
							case ABOUT_10_INCH: 
								ret = 60;
								break;
							case ABOUT_7_INCH: 
								ret = 40;
								break;
							default:
								ret = 40;
						} 

						// check if still less then min size of this 
						if (LayoutManager.getDpValue(screenSizeRefView.getWidth()) - ret*2 < getMinWidthDp()) // if just min is the case
							ret = (int) Math.floor((LayoutManager.getDpValue(screenSizeRefView.getWidth()) - getMinWidthDp())/2);
						
						return ret;
					}
					
					public static int getWidthDp(){
						// Full view width minus the margin on both sides, so the content is
						// centred.
						return getDpValue(screenSizeRefView.getWidth()) - getMarginSideDp()*2;
					}
					public static int getWidthPx(){
						return getPxValue(getWidthDp());
					}
					public static int getHeightDp(){
						int ret;
						switch(layoutType){
							case SMALLER_SIZE: 
								// The action bar pixels are subtracted before the dp conversion.
								// Example at density 1.0, 1280 px high, not SMALLER_SIZE:
								// (1280-56) * 0.4 = 489.6, floored to 489.
								ret = (int) Math.floor( (getDpValue(screenSizeRefView.getHeight() - actionBarHeightPx)) * 0.35 );
								break;
							default:
								ret = (int) Math.floor( (getDpValue(screenSizeRefView.getHeight() - actionBarHeightPx)) * 0.4 );
						} 
						return ret;
					}
					public static int getHeightPx(){
						int ret;
						switch(layoutType){
							case SMALLER_SIZE: 
								// Same share as getHeightDp but taken on pixels directly, so it is
								// not getPxValue of the dp result.
								ret = (int) Math.floor( (screenSizeRefView.getHeight() - actionBarHeightPx) * 0.35 );
								break;
							default:
								ret = (int) Math.floor( (screenSizeRefView.getHeight() - actionBarHeightPx) * 0.4 );
						} 
						return ret;
					}
				}
			}
		}
		public static final class IPlateFragment {
			public static final class Landscape {
				public static final class SplitScreen {

					///////////////////////////////
					// horizontal position: right
					public static int getMarginLeftDp(){
						// Left margin that separates the iplate from the player column in
						// landscape; the fixed numbers are half of RightSide's margins for each
						// category.
						int ret;
						
						switch(layoutType){
							case ABOUT_10_INCH: 
								ret = 20;
								break;
							case SMALLER_SIZE: 
								ret = 5;
								break;
							default:
								ret = 10;
						} 
						return ret;
					}
					public static int getMarginLeftPx(){
						return getPxValue(getMarginLeftDp());
					}

					public static int getWidthDp(){
						// Example ABOUT_10_INCH: 640 - 20 = 620 dp.
						return PlayerFragment.Landscape.SplitScreen.getWidthDp() - getMarginLeftDp();
					}
					public static int getWidthPx(){
						return getPxValue(getWidthDp());
					}
										
					///////////////////////////////
					// vertical = use remaining height and keep position
					public static int getHeightDp(){
						// Fills the height under the action bar and the player. Example: 800 dp
						// high on ABOUT_10_INCH gives 800 - 56 - 480 = 264 dp.
						return LayoutManager.getDpValue(screenSizeRefView.getHeight()) - actionBarHeightDp - PlayerFragment.Landscape.SplitScreen.getHeightDp();
					}
					public static int getHeightPx(){
						return screenSizeRefView.getHeight() - actionBarHeightPx - PlayerFragment.Landscape.SplitScreen.getHeightPx();
					}
				}
			}
			public static final class Portrait {
				public static final class SplitScreen {
					///////////////////////////////
					// horizontal position and size
					public static int getWidthDp(){
						// Uses the landscape player width; it equals the portrait player width
						// because Portrait forwards to Landscape.
						return PlayerFragment.Landscape.SplitScreen.getWidthDp();
					}
					public static int getWidthPx(){
						return getPxValue(getWidthDp());
					}

					///////////////////////////////
					// vertical size
					public static int getHeightDp(){
						// What is left after the player, the right side area and the action bar.
						// Example at density 1.0, 800x1280 px, ABOUT_10_INCH: 1280 - 480 - 489 -
						// 56 = 255 dp.
						return LayoutManager.getDpValue(screenSizeRefView.getHeight()) - PlayerFragment.Portrait.SplitScreen.getHeightDp() - RightSide.Portrait.SplitScreen.getHeightDp()- actionBarHeightDp;
					}
					public static int getHeightPx(){
						return screenSizeRefView.getHeight() - PlayerFragment.Portrait.SplitScreen.getHeightPx() - RightSide.Portrait.SplitScreen.getHeightPx() - actionBarHeightPx;
					}

					////////////////////
					// vertical position
					public static int getMarginTopDp(){
						// Places the iplate directly under the action bar and the player: 56 + 480
						// = 536 dp in the same example.
						return actionBarHeightDp + PlayerFragment.Portrait.SplitScreen.getHeightDp();
					}
					public static int getMarginTopPx(){
						return actionBarHeightPx + PlayerFragment.Portrait.SplitScreen.getHeightPx();
					}
				}
			}
		}
		
		/**
		 * Covers the player column; its sizes are sums or copies of the player and iplate values.
		 */
		public static final class LeftSideShield {
			// iplates ...
			public static final class Landscape {
				public static final class SplitScreen {
					///////////////////////////////
					// horizontal position and size
					public static int getWidthDp(){
						// Same width as the player in landscape split-screen.
						return PlayerFragment.Landscape.SplitScreen.getWidthDp();
					}
					public static int getWidthPx(){
						return getPxValue(getWidthDp());
					}
				}
			}
			public static final class Portrait {
				public static final class SplitScreen {
					///////////////////////////////
					// vertical position and size
					public static int getHeightDp(){
						// Player plus iplate height: 480 + 255 = 735 dp in the portrait example
						// above.
						return PlayerFragment.Portrait.SplitScreen.getHeightDp() + IPlateFragment.Portrait.SplitScreen.getHeightDp();
					}
					public static int getHeightPx(){
						return PlayerFragment.Portrait.SplitScreen.getHeightPx() + IPlateFragment.Portrait.SplitScreen.getHeightPx();
					}
				}
			}
		}
	}

	/**
	 * Layout values for OneSegBrazil; these repeat the DVBT numbers and add caption-area sizes for
	 * the player.
	 */
	public static final class OneSegBrazil {

		public static final class PlayerFragment {  
			public static final class Landscape {
				public static final class FullScreen {
					// player fragment fills the whole screen
					
					public static int getCaptionAreaHeightDp(){
						// The full-screen caption values are fixed and do not depend on
						// layoutType.
						return 104;
					}
					public static int getCaptionAreaHeightPx(){
						return getPxValue(getCaptionAreaHeightDp());
					}
					public static int getCaptionAreaMarginHorizontalDp(){
						return 200;
					}
					public static int getCaptionAreaMarginHorizontalPx(){
						return getPxValue(getCaptionAreaMarginHorizontalDp());
					}
					public static int getCaptionAreaMarginBottomDp(){
						return 16;
					}
					public static int getCaptionAreaMarginBottomPx(){
						return getPxValue(getCaptionAreaMarginBottomDp());
					}
				}
				public static final class SplitScreen {
					public static int getWidthDp(){
						int ret;
						
						// Same per-category widths as the DVBT player, with UNKNOWN and
						// ABOUT_7_INCH on the default.
						switch(layoutType){
						case ABOUT_10_INCH: 
							ret = 640;
							break;
						case SMALLER_SIZE: 
							ret = 390;
							break;
						default:
							ret = 480;
						} 
						return ret;
					}
					public static int getWidthPx(){
						return getPxValue(getWidthDp());
					}

					public static int getHeightDp(){
						// Integer arithmetic as in DVBT: 390 gives 292, 480 gives 360.
						return Math.round(getWidthDp() * 3/4);
					}
					public static int getHeightPx(){
						return getPxValue(getHeightDp());
					}
					public static int getVideoParentHeightDp(){
						return getHeightDp();
					}
					public static int getVideoParentHeightPx(){
						return getPxValue(getVideoParentHeightDp());
					}
					
					/**
					 * The split-screen caption area is smaller than in full screen (68 dp against
					 * 104 dp high).
					 */
					public static int getCaptionAreaHeightDp(){
						return 68;
					}
					public static int getCaptionAreaHeightPx(){
						return getPxValue(getCaptionAreaHeightDp());
					}
					public static int getCaptionAreaMarginHorizontalDp(){
						return 40;
					}
					public static int getCaptionAreaMarginHorizontalPx(){
						return getPxValue(getCaptionAreaMarginHorizontalDp());
					}
					public static int getCaptionAreaMarginBottomDp(){
						return 10;
					}
					public static int getCaptionAreaMarginBottomPx(){
						return getPxValue(getCaptionAreaMarginBottomDp());
					}
				}
			}
			public static final class Portrait {
				public static final class FullScreen {
					
					public static int getHeightDp(){
						// Aspect 4:3 on the view width in int arithmetic: 800 dp gives 600; 1 dp
						// left over is dropped, so 801 also gives 600.
						return Math.round(getDpValue(screenSizeRefView.getWidth()) * 3/4);
					}
					public static int getHeightPx(){
						// Computed from pixels directly, so it need not match
						// getPxValue(getHeightDp()).
						return Math.round(screenSizeRefView.getWidth() * 3/4);
					}
					public static int getCaptionAreaHeightDp(){
						return 126;
					}
					public static int getCaptionAreaHeightPx(){
						return getPxValue(getCaptionAreaHeightDp());
					}
					public static int getCaptionAreaMarginHorizontalDp(){
						return 50;
					}
					public static int getCaptionAreaMarginHorizontalPx(){
						return getPxValue(getCaptionAreaMarginHorizontalDp());
					}
					public static int getCaptionAreaMarginTopDp(){
						return 10;
					}
					public static int getCaptionAreaMarginTopPx(){
						return getPxValue(getCaptionAreaMarginTopDp());
					}
				}
				public static final class SplitScreen {
					public static int getWidthDp(){
						// Here Landscape resolves to OneSegBrazil.PlayerFragment.Landscape, so the
						// portrait split-screen values, caption area included, equal the landscape
						// ones.
						return Landscape.SplitScreen.getWidthDp();
					}
					public static int getWidthPx(){
						return Landscape.SplitScreen.getWidthPx();
					}
					public static int getHeightDp(){
						return Landscape.SplitScreen.getHeightDp();
					}
					public static int getHeightPx(){
						return Landscape.SplitScreen.getHeightPx();
					}
					public static int getVideoParentHeightDp(){
						return Landscape.SplitScreen.getVideoParentHeightDp();
					}
					public static int getVideoParentHeightPx(){
						return Landscape.SplitScreen.getVideoParentHeightPx();
					}

					public static int getCaptionAreaHeightDp(){
						return Landscape.SplitScreen.getCaptionAreaHeightDp();
					}
					public static int getCaptionAreaHeightPx(){
						return Landscape.SplitScreen.getCaptionAreaHeightPx();
					}
					public static int getCaptionAreaMarginHorizontalDp(){
						return Landscape.SplitScreen.getCaptionAreaMarginHorizontalDp();
					}
					public static int getCaptionAreaMarginHorizontalPx(){
						return Landscape.SplitScreen.getCaptionAreaMarginHorizontalPx();
					}
					public static int getCaptionAreaMarginBottomDp(){
						return Landscape.SplitScreen.getCaptionAreaMarginBottomDp();
					}
					public static int getCaptionAreaMarginBottomPx(){
						return Landscape.SplitScreen.getCaptionAreaMarginBottomPx();
					}
				}
			}
		}
		
		public static final class RightSide {  
			// iplates ...
			public static final class Landscape {
				public static final class SplitScreen {

					public static int getMarginLeftDp(){
						int ret;

						// Same margins as the DVBT right side.
						switch(layoutType){
							case ABOUT_10_INCH: 
								ret = 40;
								break;
							case SMALLER_SIZE: 
								ret = 10;
								break;
							default:
								ret = 20;
						} 
						return ret;
					}
					public static int getMarginLeftPx(){
						return getPxValue(getMarginLeftDp());
					}
					public static int getWidthDp(){
						// Subtracts the OneSegBrazil player width; for the same layoutType it is
						// the same number as in DVBT.
						return getDpValue(screenSizeRefView.getWidth()) - PlayerFragment.Landscape.SplitScreen.getWidthDp() - getMarginLeftDp() ;
					}
					public static int getWidthPx(){
						return screenSizeRefView.getWidth() - PlayerFragment.Landscape.SplitScreen.getWidthPx() - getMarginLeftPx();
					}
				}
				public static final class FullScreen {
					// dont need iplate fragment in full mode
					
				}
			}
			public static final class Portrait {
				public static final class SplitScreen {
					// if screen is wide enough = reduce additional side margins
					
					public static int getMinWidthDp(){
						int ret;

						switch(layoutType){
							case ABOUT_10_INCH: 
								ret = 680;
								break;
							case SMALLER_SIZE: 
								ret = 500;
								break;
							default:
								ret = 520;
						} 
						return ret;
					}
					/**
					 * Same rule as the DVBT version: 0 at or below the minimum width, otherwise 60
					 * or 40, cut down so the width left never drops below the minimum.
					 */
					public static int getMarginSideDp(){
						// no side margin if not wider than min
						if (LayoutManager.getDpValue(screenSizeRefView.getWidth()) <= getMinWidthDp()) // -> never mind if less then min
							return 0;
						// else: check device
						int ret;
						switch(layoutType){
							case ABOUT_10_INCH: 
								ret = 60;
								break;
							case ABOUT_7_INCH: 
								ret = 40;
								break;
							default:
								ret = 40;
						} 

						// check if still less then min size of this 
						if (LayoutManager.getDpValue(screenSizeRefView.getWidth()) - ret*2 < getMinWidthDp()) // if just min is the case
							ret = (int) Math.floor((LayoutManager.getDpValue(screenSizeRefView.getWidth()) - getMinWidthDp())/2);
						
						return ret;
					}
					
					public static int getWidthDp(){
						// The width left over after both side margins.
						return getDpValue(screenSizeRefView.getWidth()) - getMarginSideDp()*2;
					}
					public static int getWidthPx(){
						return getPxValue(getWidthDp());
					}
					public static int getHeightDp(){
						int ret;
						switch(layoutType){
							case SMALLER_SIZE: 
								// Action bar pixels are removed before the dp conversion, then 35%
								// or 40% is taken and floored.
								ret = (int) Math.floor( (getDpValue(screenSizeRefView.getHeight() - actionBarHeightPx)) * 0.35 );
								break;
							default:
								ret = (int) Math.floor( (getDpValue(screenSizeRefView.getHeight() - actionBarHeightPx)) * 0.4 );
						} 
						return ret;
					}
					public static int getHeightPx(){
						int ret;
						switch(layoutType){
							case SMALLER_SIZE: 
								ret = (int) Math.floor( (screenSizeRefView.getHeight() - actionBarHeightPx) * 0.35 );
								break;
							default:
								ret = (int) Math.floor( (screenSizeRefView.getHeight() - actionBarHeightPx) * 0.4 );
						} 
						return ret;
					}
				}
			}
		}
		
		public static final class IPlateFragment {
			public static final class Landscape {
				public static final class SplitScreen {

					///////////////////////////////
					// horizontal position: right
					public static int getMarginLeftDp(){
						int ret;
						
						// Same margins as the DVBT iplate.
						switch(layoutType){
							case ABOUT_10_INCH: 
								ret = 20;
								break;
							case SMALLER_SIZE: 
								ret = 5;
								break;
							default:
								ret = 10;
						} 
						return ret;
					}
					public static int getMarginLeftPx(){
						return getPxValue(getMarginLeftDp());
					}

					public static int getWidthDp(){
						return PlayerFragment.Landscape.SplitScreen.getWidthDp() - getMarginLeftDp();
					}
					public static int getWidthPx(){
						return getPxValue(getWidthDp());
					}
										
					///////////////////////////////
					// vertical = use remaining height and keep position
					public static int getHeightDp(){
						// Remaining height under the action bar and the OneSegBrazil player;
						// negative if the view is shorter than both.
						return LayoutManager.getDpValue(screenSizeRefView.getHeight()) - actionBarHeightDp - PlayerFragment.Landscape.SplitScreen.getHeightDp();
					}
					public static int getHeightPx(){
						return screenSizeRefView.getHeight() - actionBarHeightPx - PlayerFragment.Landscape.SplitScreen.getHeightPx();
					}
				}
			}
			public static final class Portrait {
				public static final class SplitScreen {
					///////////////////////////////
					// horizontal position and size
					public static int getWidthDp(){
						return PlayerFragment.Landscape.SplitScreen.getWidthDp();
					}
					public static int getWidthPx(){
						return getPxValue(getWidthDp());
					}

					///////////////////////////////
					// vertical size
					public static int getHeightDp(){
						// Height left after the player, the right side and the action bar, all
						// taken from the OneSegBrazil classes.
						return LayoutManager.getDpValue(screenSizeRefView.getHeight()) - PlayerFragment.Portrait.SplitScreen.getHeightDp() - RightSide.Portrait.SplitScreen.getHeightDp()- actionBarHeightDp;
					}
					public static int getHeightPx(){
						return screenSizeRefView.getHeight() - PlayerFragment.Portrait.SplitScreen.getHeightPx() - RightSide.Portrait.SplitScreen.getHeightPx() - actionBarHeightPx;
					}

					////////////////////
					// vertical position
					public static int getMarginTopDp(){
						// Top offset: the action bar plus the player height.
						return actionBarHeightDp + PlayerFragment.Portrait.SplitScreen.getHeightDp();
					}
					public static int getMarginTopPx(){
						return actionBarHeightPx + PlayerFragment.Portrait.SplitScreen.getHeightPx();
					}
				}
			}
		}
		
		public static final class LeftSideShield {
			// iplates ...
			public static final class Landscape {
				public static final class SplitScreen {
					///////////////////////////////
					// horizontal position and size
					public static int getWidthDp(){
						return PlayerFragment.Landscape.SplitScreen.getWidthDp();
					}
					public static int getWidthPx(){
						return getPxValue(getWidthDp());
					}
				}
			}
			public static final class Portrait {
				public static final class SplitScreen {
					///////////////////////////////
					// vertical position and size
					public static int getHeightDp(){
						// Sum of the player and iplate portrait heights. Since the iplate height
						// already subtracts the player, this works out to the view height minus
						// the right side area and the action bar.
						return PlayerFragment.Portrait.SplitScreen.getHeightDp() + IPlateFragment.Portrait.SplitScreen.getHeightDp();
					}
					public static int getHeightPx(){
						return PlayerFragment.Portrait.SplitScreen.getHeightPx() + IPlateFragment.Portrait.SplitScreen.getHeightPx();
					}
				}
			}
		}
	}
}
