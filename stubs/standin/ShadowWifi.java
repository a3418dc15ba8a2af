package standin;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.*;
import android.os.Handler;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

/**
 * Stand-in for the tablet OS's WiFi (android.net.wifi.WifiManager, and the WiFi NetworkInfo that
 * ConnectivityManager reports). The application and its activities share one WifiManager, so the
 * state kept here is the device's, new for each test.
 * The access points in range are the lines "ssid <SSID>" of the air file (stubs/air.txt, or the file
 * named by -Dair.file=PATH), read again at every scan and connect.
 * - startScan(): 800 ms later the scan results are the air file's SSIDs, then SCAN_RESULTS_AVAILABLE.
 * - enableNetwork(id, true) of a configured network: 1 s later, if WiFi is on and its SSID is in range,
 *   connects (connection info, WiFi NetworkInfo connected and active), then NETWORK_STATE_CHANGED.
 * - setWifiEnabled(b): flips the state (WIFI_STATE_CHANGED); off disconnects, like disconnect().
 * Delays run on the main looper, so they follow Robolectric's virtual clock. WiFi is on at start.
 */
@Implements(WifiManager.class)
public class ShadowWifi extends ShadowWifiManager {
	private int state = WifiManager.WIFI_STATE_ENABLED;
	private final Map<Integer, WifiConfiguration> networks = new LinkedHashMap<Integer, WifiConfiguration>();
	private List<ScanResult> results = new ArrayList<ScanResult>();
	private String connected; // the SSID connected to, or null
	private int connectedId;

	@Implementation
	protected boolean setWifiEnabled(boolean enabled) {
		int previous = state;
		// The state flips at once and sends at most one WIFI_STATE_CHANGED; a device passes
		// through WIFI_STATE_ENABLING or WIFI_STATE_DISABLING first.
		state = enabled ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED;
		if (!enabled)
			disconnect();
		if (previous != state)
			send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state)
					.putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, previous));
		return true;
	}

	@Implementation
	protected boolean isWifiEnabled() {
		return state == WifiManager.WIFI_STATE_ENABLED;
	}

	@Implementation
	protected int getWifiState() {
		return state;
	}

	@Implementation
	protected boolean startScan() {
		if (!isWifiEnabled())
			return false;
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			List<ScanResult> found = new ArrayList<ScanResult>();
			for (String ssid : air())
				found.add(ShadowScanResult.newInstance(ssid, bssid(ssid), "[ESS]", -50, 2437));
			results = found;
			send(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
		}, 800);
		return true;
	}

	@Implementation
	protected List<ScanResult> getScanResults() {
		return new ArrayList<ScanResult>(results);
	}

	@Implementation
	protected int addNetwork(WifiConfiguration config) {
		WifiConfiguration added = new WifiConfiguration(config);
		// IDs here run 0, 1, 2 in order of adding, and no configuration is refused; a device
		// assigns its own IDs and returns -1 on failure.
		added.networkId = networks.size();
		networks.put(added.networkId, added);
		return added.networkId;
	}

	@Implementation
	protected List<WifiConfiguration> getConfiguredNetworks() {
		return new ArrayList<WifiConfiguration>(networks.values());
	}

	@Implementation
	protected boolean enableNetwork(int netId, boolean attemptConnect) {
		WifiConfiguration config = networks.get(netId);
		if (config == null)
			return false;
		String ssid = config.SSID.replace("\"", "");
		if (attemptConnect)
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				if (isWifiEnabled() && air().contains(ssid)) {
					connected = ssid;
					connectedId = netId;
					network(true);
				}
			}, 1000);
		return true;
	}

	@Implementation
	protected boolean disconnect() {
		if (connected != null) {
			connected = null;
			network(false);
		}
		return true;
	}

	@Implementation
	protected WifiInfo getConnectionInfo() {
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		ShadowWifiInfo shadowInfo = Shadow.extract(wifiInfo);
		shadowInfo.setMacAddress("02:1a:2b:3c:4d:5e");
		shadowInfo.setSupplicantState(connected != null ? SupplicantState.COMPLETED : SupplicantState.DISCONNECTED);
		if (connected != null) {
			shadowInfo.setSSID(connected);
			shadowInfo.setBSSID(bssid(connected));
			shadowInfo.setNetworkId(connectedId);
		}
		return wifiInfo;
	}

	/** The WiFi NetworkInfo of ConnectivityManager follows the connection; then NETWORK_STATE_CHANGED. */
	private static void network(boolean up) {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up);
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		ShadowConnectivityManager shadowCm = Shadow.extract(cm);
		if (up)
			shadowCm.setActiveNetworkInfo(wifi);
		else {
			shadowCm.setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
			shadowCm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		}
		send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
	}

	private static void send(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	/** The SSIDs in range: the "ssid <SSID>" lines of the air file. */
	static List<String> air() {
		List<String> ssids = new ArrayList<String>();
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("air.file", "stubs/air.txt"))))
				if (line.trim().startsWith("ssid "))
					ssids.add(line.trim().substring(5).trim());
		} catch (Exception e) {
			// no air file: nothing in range
		}
		return ssids;
	}

	private static String bssid(String ssid) {
		int h = ssid.hashCode();
		return String.format("02:00:%02x:%02x:%02x:%02x", h >>> 24, (h >> 16) & 255, (h >> 8) & 255, h & 255);
	}
}
