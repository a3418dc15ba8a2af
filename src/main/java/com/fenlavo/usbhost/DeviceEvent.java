/*
 * Callbacks that UsbReceiver invokes when the system reports any USB device attaching or
 * detaching.
 */
package com.fenlavo.usbhost;

public interface DeviceEvent {
	public void onDeviceAttach();
	public void onDeviceDetach();
}
