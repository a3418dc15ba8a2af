/*
 * Scans for Wi-Fi networks, keeps the SSIDs whose upper-cased names start with a given prefix,
 * joins an open network and tracks when that join completes. The constructor registers a receiver
 * on the application context, and release() unregisters it. startSSIDScan() marks a scan as
 * pending. The scan-results broadcast then refills ssidList and sets scanSSIDFinished, which
 * callers poll. acquireConnectSSID() records ssidToConnect and clears currentSSID. A later
 * network-state broadcast sets currentSSID once the connected SSID matches.
 */
package kr.co.brivivex.tivizen.uniapp.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WifiProxy {

	private final static String TAG = "WifiProxy";

	private Context context;

	/**
	 * Filled on the receiver's thread and handed out live by getSSIDList(), so readers may iterate
	 * while a later scan result clears and refills it.
	 */
	private CopyOnWriteArrayList<String> ssidList = new CopyOnWriteArrayList<String>();
	private WifiManager wifiMgr;
	private String[] ssidFilters;
	private String[] ssidSubFilters = null;
	/**
	 * True whenever no scan of this class is pending; scan-result broadcasts are ignored while it
	 * is true.
	 */
	private boolean scanSSIDFinished;
	private boolean ssidSubFilterTargetExist = false;
	/**
	 * ssidToConnect is the target of the last accepted connect request; currentSSID stays empty
	 * until a CONNECTED broadcast reports that same SSID.
	 */
	private String ssidToConnect = "";
	private String currentSSID = "";

	public boolean isScanSSIDFinished() {
		return scanSSIDFinished;
	}

	/**
	 * Filters are stored upper-cased so matching ignores case, e.g. "tv" becomes "TV" and then
	 * matches "Tv_Room". The receiver is registered on the application context, so it outlives an
	 * Activity context until release() is called.
	 */
	public WifiProxy(Context mContext, String[] ssidFilters) {
		context = mContext;
		scanSSIDFinished = true;

		this.ssidFilters = new String[ssidFilters.length];
		for (int i = 0; i < ssidFilters.length; i++) {
			this.ssidFilters[i] = ssidFilters[i].toUpperCase();
		}

		wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		IntentFilter filter = new IntentFilter();

		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION); // detected
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION); // connect

		context.getApplicationContext().registerReceiver(
				wifiBroadcastReceiver, filter);
	}

	/**
	 * The sub-filter array must be non-null, since its length is read directly.
	 */
	public WifiProxy(Context mContext, String[] ssidFilters,
			String[] ssidSubFilters) {
		this(mContext, ssidFilters);
		this.ssidSubFilters = new String[ssidSubFilters.length];
		for (int i = 0; i < ssidSubFilters.length; i++) {
			this.ssidSubFilters[i] = ssidSubFilters[i].toUpperCase();
		}
	}

	/**
	 * Pairs with the registration in the constructor; Android throws if a receiver that is not
	 * registered is unregistered.
	 */
	public void release() {
		context.getApplicationContext().unregisterReceiver(wifiBroadcastReceiver);
	}

	public CopyOnWriteArrayList<String> getSSIDList() {
		return ssidList;
	}

	public boolean isSsidSubFilterTargetExist() {
		return ssidSubFilterTargetExist;
	}

	public String getCurrentSSID() {
		return currentSSID;
	}

	public boolean isInterfaceEnabled() {
		return wifiMgr.isWifiEnabled();
	}

	public void setInterfaceEnabled(boolean bEnableWiFi) {
		wifiMgr.setWifiEnabled(bEnableWiFi);
	}

	/**
	 * Flags are reset before requesting the scan. If startScan returns false or throws, no results
	 * broadcast will arrive, so the finished flag is restored and pollers don't wait on it.
	 */
	public void startSSIDScan() {
		scanSSIDFinished = false;
		ssidSubFilterTargetExist = false;

		try {
			if (wifiMgr.startScan() == false) {
				scanSSIDFinished = true;
			}
		} catch (Exception e) {
			scanSSIDFinished = true;
		}
	}

	/**
	 * Matches the quote-stripped SSID exactly and case-sensitively against strSSID, and returns
	 * the first matching access point or null.
	 */
	public ScanResult getScanResultOfSSID(String strSSID) {
		UniLog.FUNCTION_START(TAG);

		List<ScanResult> scannedAPs = wifiMgr.getScanResults();

		if (scannedAPs != null) {
			for (ScanResult scanResult : wifiMgr.getScanResults()) {
				String formattedSSID = "";
				formattedSSID = removeQuotationMarks(scanResult.SSID);

				if (formattedSSID.equals(strSSID)) {
					UniLog.FUNCTION_RETURN(TAG);
					return scanResult;
				}
			}

			UniLog.FUNCTION_RETURN(TAG);
			return null;
		}

		return null;
	}

	/**
	 * True only when the Wi-Fi network reports connected and the current SSID equals the scanned
	 * SSID once quotes are removed from both.
	 */
	public boolean isConnectedSSID(ScanResult scanResult) {
		UniLog.FUNCTION_START(TAG);

		ConnectivityManager connManager = (ConnectivityManager) context
				.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (networkInfo.isConnected()) {
			String connectedSSID = wifiMgr.getConnectionInfo().getSSID();
			String scannedSSID = scanResult.SSID;

			if (removeQuotationMarks(connectedSSID).equals(
					removeQuotationMarks(scannedSSID))) {
				UniLog.FUNCTION_RETURN(TAG, true);
				return true;
			}
		}

		UniLog.FUNCTION_RETURN(TAG, false);
		return false;
	}

	/**
	 * Reuses the first saved network whose quote-stripped SSID matches. Otherwise it adds an open
	 * network (no key management) pinned to the scanned BSSID.
	 */
	private Integer getNetworkIdFromScannedAP(ScanResult scanResult) {
		UniLog.FUNCTION_START(TAG);

		Integer networkId = null;
		WifiConfiguration oldMatchingConfig = null;

		boolean bAlreadyRegitstered = false;

		String formattedSSID = removeQuotationMarks(scanResult.SSID);

		// for Re-Connect (WifiConfig checking)
		for (int i = 0; wifiMgr.getConfiguredNetworks() != null && i < wifiMgr.getConfiguredNetworks().size(); i++) {
			WifiConfiguration configuredNetwork = wifiMgr.getConfiguredNetworks()
					.get(i);
			String tempSSID = removeQuotationMarks(configuredNetwork.SSID);

			if (tempSSID.equals(formattedSSID)) {
				bAlreadyRegitstered = true;
				oldMatchingConfig = wifiMgr.getConfiguredNetworks().get(i);
				break;
			}
		}

		if (bAlreadyRegitstered)
			networkId = oldMatchingConfig.networkId;
		else {
			WifiConfiguration config = new WifiConfiguration();
			config.BSSID = scanResult.BSSID;
			// Saved configurations hold the SSID in double quotes, e.g. TV_1 is stored as "TV_1"
			// with the quotes.
			config.SSID = "\"" + formattedSSID + "\"";
			config.allowedAuthAlgorithms.clear();
			config.allowedKeyManagement.clear();
			config.allowedGroupCiphers.clear();
			config.allowedPairwiseCiphers.clear();
			config.allowedProtocols.clear();
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

			networkId = wifiMgr.addNetwork(config);
		}

		UniLog.FUNCTION_RETURN(TAG, "%d", networkId);
		return networkId;
	}

	/**
	 * Success only means the network was enabled with all others disabled, not that it is
	 * connected. currentSSID is cleared so that getCurrentSSID() reads empty until the state
	 * broadcast confirms the connection.
	 */
	public boolean acquireConnectSSID(ScanResult scanResult) {
		boolean bConnected = false;
		Integer networkId = null;

		networkId = getNetworkIdFromScannedAP(scanResult);
		if (networkId != null) {
			if (wifiMgr.enableNetwork(networkId, true) == false)
				UniLog.e(TAG, "Cannot Connect to Selected Device");
			else {
				ssidToConnect = removeQuotationMarks(scanResult.SSID);
				currentSSID = "";
				bConnected = true;
			}

			return bConnected;
		}

		return false;
	}

	BroadcastReceiver wifiBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			UniLog.FUNCTION_CALL(TAG,
					"WifiProxy - Broadcast Receiver : %s", action);

			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				processScanResultActionBroadcast();
			} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				processNetworkStateChangedActionBroadcast(intent);
			}
		}
	};

	private void processScanResultActionBroadcast() {
		String formattedSSID = "";

		UniLog.i(TAG, "SCAN RESULT BROADCAST MESSAGE DETECTED");
		// Scans not started through startSSIDScan() leave the list and flags untouched.
		if (!scanSSIDFinished) {
			ssidList.clear();

			for (ScanResult scanResult : wifiMgr.getScanResults()) {
				if (scanResult.SSID != null) {
					formattedSSID = removeQuotationMarks(scanResult.SSID);

					// An SSID that matches a main filter is listed and is never checked against
					// the sub-filters. With filters {"TV"} and sub-filters {"TVX"}, "TVX_1" is
					// added to the list and the flag stays false.
					if (isFilteredSSID(formattedSSID)) {
						ssidList.add(formattedSSID);
					} else if (isSubFilteredSSID(formattedSSID)) {
						ssidSubFilterTargetExist = true;
					}
				}

			}

			// Set only after the list is rebuilt, so a poller that sees true reads a complete
			// list.
			scanSSIDFinished = true;
		}
	}

	/**
	 * Removes every double quote, not just the surrounding pair.
	 */
	private String removeQuotationMarks(String inputSSID) {
		String formattedSSID = inputSSID.replace("\"", "");

		return formattedSSID;
	}

	private boolean isFilteredSSID(String inputSSID) {
		for (int i = 0; i < ssidFilters.length; i++) {
			if (inputSSID.toUpperCase().startsWith(ssidFilters[i]))
				return true;
		}

		return false;
	}

	/**
	 * With the two-argument constructor ssidSubFilters is null, so this always returns false.
	 */
	private boolean isSubFilteredSSID(String inputSSID) {
		if (ssidSubFilters != null) {
			for (int i = 0; i < ssidSubFilters.length; i++) {
				if (inputSSID.toUpperCase().startsWith(ssidSubFilters[i]))
					return true;
			}
		}

		return false;
	}

	/**
	 * Only a CONNECTED state whose supplicant has COMPLETED and whose SSID matches ssidToConnect
	 * updates currentSSID. Other states, including a disconnect, leave currentSSID as it was.
	 */
	private void processNetworkStateChangedActionBroadcast(Intent intent) {
		String formattedSSID = "";
		NetworkInfo networkInfo = (NetworkInfo) intent.getExtras().get(
				WifiManager.EXTRA_NETWORK_INFO);

		if (networkInfo != null) {
			NetworkInfo.State networkState = networkInfo.getState();

			switch (networkState) {
			case CONNECTED:

				if (wifiMgr
						.getConnectionInfo()
						.getSupplicantState()
						.equals(SupplicantState.COMPLETED)) {
					formattedSSID = removeQuotationMarks(wifiMgr
							.getConnectionInfo().getSSID());

					if (formattedSSID.equals(ssidToConnect)) {
						UniLog.i(TAG, "Wifi Connect Receiver Connected");
						currentSSID = ssidToConnect;
					}
				}

				break;

			case CONNECTING:
			case DISCONNECTED:
			case DISCONNECTING:
			case SUSPENDED:
			case UNKNOWN:
			default:
				break;
			}
		}
	}

	/**
	 * Get (WifiProxy) WifiManager MAC address
	 */
	public String getWifiMacAddress() {
		// Returns a fixed marker string instead of an address when the manager or its connection
		// info is missing.
		String mac = "";
		if (wifiMgr == null)
			mac = "WifiProxyNotInitialized";
		else {
			WifiInfo info = wifiMgr.getConnectionInfo();
			if (info == null)
				mac = "WifiMgrReturnsNULLInfo";
			else
				mac = wifiMgr.getConnectionInfo().getMacAddress();
		}

		return mac;
	}
}
