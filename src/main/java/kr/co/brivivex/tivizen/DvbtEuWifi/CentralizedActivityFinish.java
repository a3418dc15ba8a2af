package kr.co.brivivex.tivizen.DvbtEuWifi;

/**
 * 
 * Interface for ALL activities that should be centralized finished
 * 
 *	['finishActivity ()']  is for throwing 'activity.finish()' for centralized control 
 * 
 */

public interface CentralizedActivityFinish {
	/**
	 * Implementers must also be Activity subclasses; the manager casts them.
	 */
	public void finishActivity();	
}
