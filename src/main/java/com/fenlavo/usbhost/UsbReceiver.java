/*
 * Finds a USB device whose vendor/product pair is in a configured list, picks its bulk and
 * interrupt endpoints, and performs bulk and control transfers on it. initialize must run first:
 * it registers broadcast handling for permission results and attach/detach events, obtains
 * UsbManager, and selects the device and endpoints. connect then requests permission or, once
 * permission is granted, opens the device and claims interfaces. read and write return -1 until a
 * connection exists, and disconnect releases it. deviceType changes endpoint selection and setup,
 * so it must be set before initialize and connect.
 */
package com.fenlavo.usbhost;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.fenlavo.util.Log;

import java.util.HashMap;

public class UsbReceiver {
	static final String TAG="UsbReceiver";
	public static int DEVICE_SIANO=0;
	public static int DEVICE_FENLAVO=1;
	public static int DEVICE_GLOVANE=2;
	public UsbDevice device;
	public UsbDeviceConnection deviceConnection;
	public UsbManager usbManager;
	public UsbEndpoint E_in;
	public UsbEndpoint E_out;
	public UsbEndpoint E_int;
	/**
	 * Fixed capacity of 32 vendor/product pairs; productCount counts the used slots.
	 */
	public int[] vendorIDs=new int[32];
	public int[] productIDs=new int[32];
	public int productCount;
	public int deviceType=DEVICE_SIANO;
	public int getVendorId(){
		if(device != null)
			return device.getVendorId();
		else return -1;
	}
	public int getProductId(){
		if(device != null)
			return device.getProductId();
		else return -1;
	}
	
	
	DeviceEvent deviceEvent;
	
	public void setDeviceEvent(DeviceEvent e){
		deviceEvent=e;
	}
	
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

	private PendingIntent mPermissionIntent;
	private boolean permissionRequested=false;
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "BroadcastReceiver.onReceive");
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				// Locks the anonymous BroadcastReceiver itself, not the enclosing UsbReceiver.
				synchronized (this) {
					UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					
					// The result is only logged; the caller must call connect again to open the
					// device after permission is granted.
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						Log.i(TAG, "permission=true");
					}else{
						Log.i(TAG, "permission=false");
					}
    			}
			} else {
				if(UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
					Log.i(TAG, "USB ATTACHED!");
					UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					// Fires for any attached device; no vendor/product check is made here.
					if (device != null && deviceEvent != null) {
						deviceEvent.onDeviceAttach();
					}
					
				} else if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
					Log.i(TAG, "USB DETACHED!");
					UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (device != null && deviceEvent != null) {
						 deviceEvent.onDeviceDetach();
					}
				}
			}
		}
	};
	
	public void addProduct(int vid, int pid){
		// A 33rd call throws ArrayIndexOutOfBoundsException.
		vendorIDs[productCount]=vid;
		productIDs[productCount]=pid;
		productCount++;
	}
	public UsbReceiver() {
		vendorIDs[0]=0x2483;
		productIDs[0]=0xBEEF;
		productCount=1;
	}

	public UsbReceiver(int vid, int pid) {
		vendorIDs[0]=vid;
		productIDs[0]=pid;
		productCount=1;
	}
	
	public boolean initialize(Context c){
		c = c.getApplicationContext();
		permissionRequested = false;
		mPermissionIntent = PendingIntent.getBroadcast(c, 0, new Intent(ACTION_USB_PERMISSION), 0);
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		// The same BroadcastReceiver object is registered for three filters; onReceive tells them
		// apart by action.
		c.registerReceiver(mUsbReceiver, filter);
		// attach,detach event 처리
		filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		c.registerReceiver(mUsbReceiver, filter);
		filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
		c.registerReceiver(mUsbReceiver, filter);
		usbManager = (UsbManager)c.getSystemService(Context.USB_SERVICE);

		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

		Object[] arrDevices=deviceList.values().toArray();
		for(Object dd:arrDevices){
			// Reset for each device, so device ends up null when nothing matches.
			device=null;
			UsbDevice d=(UsbDevice)dd;
			for(int i=0; i<productCount; i++){
				Log.i(TAG, "USB device check against "+vendorIDs[i]+", "+productIDs[i]);
				// Example: with the default constructor, only vendor 0x2483 with product 0xBEEF
				// matches.
				if((d.getVendorId() == vendorIDs[i])&&
				   (d.getProductId() == productIDs[i])){
					Log.i(TAG, "Device found : "+d.getDeviceName()+" , with vender="+vendorIDs[i]+", product="+productIDs[i]);
					device=d;
					break;
				}else{
					Log.i(TAG, "Not my device vendorId="+d.getVendorId()+", productId="+d.getProductId());
				}
			}
			if(device!=null){
				Log.i(TAG, "Interface count = "+device.getInterfaceCount());
				UsbInterface intf;
				for(int i=0;i<device.getInterfaceCount(); i++){
					intf=device.getInterface(i);
					Log.i(TAG, "EndPoint count = "+intf.getEndpointCount());
					
					UsbEndpoint E;
					for(int j=0;j<intf.getEndpointCount(); j++){
						E=intf.getEndpoint(j);
						// Outside GLOVANE mode, each bulk IN or OUT endpoint on any interface
						// overwrites the one found before it, so the last one found wins; the
						// interrupt endpoint works the same way in every mode.
						switch(E.getType()) {
						case UsbConstants.USB_ENDPOINT_XFER_BULK:
							if(E.getDirection() == UsbConstants.USB_DIR_IN) {
								Log.i(TAG, "INT_BULK IN endpoint");
								if(deviceType == DEVICE_GLOVANE){
									// GLOVANE mode accepts only endpoint 0 of interface 1 as input
									// and endpoint 1 of interface 1 as output.
									if( (i==1) && (j==0) ){
										Log.i(TAG, "Set as INPUT Endpoint GLOVANE");
										E_in = E;
									}
								}else{
									Log.i(TAG, "Set as INPUT Endpoint");
									E_in = E;
								}
								
							} else {
								Log.i(TAG, "INT_BULK OUT endpoint");
								if(deviceType == DEVICE_GLOVANE){
									if( (i==1) && (j==1) ){
										Log.i(TAG, "Set as OUTPUT Endpoint GLOVANE");
										E_out = E;
										// Recorded only together with the output endpoint; in
										// GLOVANE mode, connect claims just this interface.
										glovaneInterface=intf;
									}
								}else{
									Log.i(TAG, "Set as OUTPUT Endpoint");
									E_out = E;
								}
								
							}
							break;
						case UsbConstants.USB_ENDPOINT_XFER_INT:
							Log.i(TAG, "INT_XFER endpoint");
							E_int = E;
							break;
						}
					}
				}
				// Stops at the first matching device; any later matches are ignored.
				break;
			}

		}
		// Returns true even when no device matched, so callers must check device for null.
		return true;
	}

	private UsbInterface glovaneInterface; 
	
	public boolean connect() throws Exception{
		boolean result=false;
		Log.i(TAG, "Checking Permission");
		// Permission is requested once per initialize; further calls only log and return false
		// until permission is granted.
		if(!usbManager.hasPermission(device)){
			if( !permissionRequested ){
				Log.i(TAG, "Has no permission, Requesting permission now");
				usbManager.requestPermission(device, mPermissionIntent);
				permissionRequested = true;
			}else{
				Log.i(TAG, "Permission already requested wait a moment");
			}
		}else{
			Log.i(TAG, "open Device");
			deviceConnection = usbManager.openDevice(device);
			if(deviceType != DEVICE_GLOVANE) {
				// Standard USB request (host-to-device, SET_CONFIGURATION 0x09) selecting
				// configuration 2; it is sent before the interfaces are claimed.
				controlTransfer(0x00, 0x09, 2, 0x00, null, 0, 500);

				for (int i = 0; i < device.getInterfaceCount(); i++) {
					Log.i(TAG, "Claim interface " + i);
					// force=true detaches a kernel driver if one holds the interface.
					deviceConnection.claimInterface(device.getInterface(i), true);
				}

				// Standard SET_INTERFACE (0x0B) with an interface recipient: alternate setting 2
				// for interface 1, then for interface 0.
				controlTransfer(0x01, 0x0b, 2, 0x01, null, 0, 500);
				controlTransfer(0x01, 0x0b, 2, 0x00, null, 0, 500);
			} else {
				Log.i(TAG, "Claim glovane interface");
				deviceConnection.claimInterface(glovaneInterface, true);
			}
			// true means the device was opened and claimed; false means permission is still
			// pending.
			result=true;
		}
		return result;
	}

	public void disconnect(){
		Log.i(TAG, "disconnect");
		// Also does nothing when connect never opened the device.
		if(device == null || deviceConnection == null) return;
		for(int i=0; i<device.getInterfaceCount();i++) {
			Log.i(TAG, "Release interface " + i);
			deviceConnection.releaseInterface(device.getInterface(i));
		}
		if(deviceConnection != null){
			deviceConnection.close();
			// Clearing the connection makes read and write return -1 afterwards.
			deviceConnection=null;
		}
	}
	
	public int read(byte[] buf){
		if(deviceConnection == null) return -1;
		// Reads up to buf.length bytes with a 200 ms timeout and returns the byte count, or a
		// negative value on timeout or error.
		return deviceConnection.bulkTransfer(E_in, buf, buf.length, 200);	
	}
	
	public int write(byte[] buf){
		if(deviceConnection == null) return -1;

		// Uses a 500 ms timeout; a short write is logged but still returned, and the streams treat
		// only negative values as failure.
		int len = deviceConnection.bulkTransfer(E_out, buf, buf.length, 500);
		if (buf.length != len){
			Log.w(TAG, "Cannot write fully " + buf.length + " bytes should be written, but only " + len + " bytes");
		}

		return len;
	}

	public boolean controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout){
		// Reports true when the transfer returns a non-negative length; deviceConnection must
		// already be open.
		return deviceConnection.controlTransfer(requestType, request, value, index, buffer, length, timeout) >= 0;
	}

}
