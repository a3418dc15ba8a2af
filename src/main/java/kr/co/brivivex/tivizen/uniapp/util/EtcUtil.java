/*
 * Collects unrelated static helpers: window and display settings, process shutdown, time and
 * duration formatting, reflection-based object dumps, device and OS identification strings,
 * Bluetooth and Wi-Fi queries, CPU load sampling, and Java-serialization file storage. The methods
 * share no state and need no call order. Several of them catch their own exceptions and fall back
 * to a default value instead of throwing.
 */
package kr.co.brivivex.tivizen.uniapp.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Random;

public final class EtcUtil {

	/**
	 * Keeps the display on while this activity's window is shown, so the window must already
	 * exist; the flag stays until it is cleared.
	 */
	public static void disableScreenOff(Activity activity) {
		System.gc();
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public static Point getDisplayResolution(Activity activity) {
		Point resolution = new Point();
		Display disp = activity.getWindowManager().getDefaultDisplay();
		resolution.x = disp.getWidth();
		resolution.y = disp.getHeight();
		return resolution;
	}

	/**
	 * Moves the task to the background and finishes the activity before killing its own process,
	 * so code after this call does not run.
	 */
	public static void forceKillApplication(Activity activity) {
		// Kill itself
		activity.moveTaskToBack(true);
		activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * An interrupt is only printed, and because Thread.sleep clears the interrupted status when it
	 * throws, that status stays cleared.
	 */
	public static void Sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Reads hour and minute in the device's local time zone, e.g. 9:05 gives "09:05"; null gives
	 * "00:00".
	 */
	public static String getHMString(Date time) {
		String rtnVal = "00:00";
		if (time != null) {
			rtnVal = String.format("%02d:%02d", time.getHours(), time.getMinutes());
		}
		return rtnVal;
	}

	/**
	 * Treats millis as a time since the epoch, not as a duration; getDurationHMSString handles
	 * elapsed time.
	 */
	public static String getHMString(long millis) {
		Date time = new Date(millis);
		return getHMString(time);
	}

	/**
	 * Splits into whole hours, minutes and seconds and drops leftover milliseconds: 3,723,500 ms
	 * gives 1 h, 2 min, 3 s, so "01:02:03". From 100 hours on the hour field has three digits,
	 * e.g. 360,000,000 ms gives "100:00:00".
	 */
	public static String getDurationHMSString(long millis) {
		String rtnVal;
		long hour = millis / (60 * 60 * 1000);
		long min = (millis % (60 * 60 * 1000)) / (60 * 1000);
		long sec = ((millis % (60 * 60 * 1000)) % (60 * 1000)) / 1000;
		if (99 < hour) {
			rtnVal = String.format("%03d:%02d:%02d", hour, min, sec);
		} else {
			rtnVal = String.format("%02d:%02d:%02d", hour, min, sec);
		}
		return rtnVal;
	}

	/**
	 * Invokes every public method, inherited ones included, whose name starts with get or is, and
	 * appends the name without that prefix and the result; a getName returning "a" adds "Name: a".
	 * Order follows getMethods, which Java leaves unspecified. obj must not be null, since
	 * getClass runs before the try. Any exception from invoke, such as a method needing arguments,
	 * ends the loop, and the text so far is still closed with ")".
	 */
	public static String getAllFieldValueString(Object obj) {

		String rtnVal = null;

		Class<?> objClass = obj.getClass();
		Method[] methods = objClass.getMethods();

		StringBuffer valBuf = new StringBuffer(200);
		valBuf.append(objClass.getSimpleName()).append("(");
		try {
			boolean firstField = true;
			for (Method m : methods) {
				if (m.getName().equals("getClass"))
					continue;
				if (m.getName().startsWith("get")) {
					if (firstField) {
						firstField = false;
					} else {
						valBuf.append(", ");
					}
					valBuf.append(m.getName().substring(3)).append(": ").append(m.invoke(obj));
				} else if (m.getName().startsWith("is")) {
					if (firstField) {
						firstField = false;
					} else {
						valBuf.append(", ");
					}
					valBuf.append(m.getName().substring(2)).append(": ").append(m.invoke(obj));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		valBuf.append(")");
		rtnVal = valBuf.toString();

		return rtnVal;
	}

	/**
	 * A square display counts as landscape, because equal height and width return true.
	 */
	public static boolean isDeviceUnderLandscapeMode(Activity activity) {
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getHeight() <= display.getWidth();
	}

	/**
	 * Removes spaces and underscores so each value fits into the underscore-separated client type
	 * string without adding separators.
	 */
	private static String elimnateUnsupportedCharacters(String original) {
		original = original.replace(" ", "");
		original = original.replace("_", "");
		return original;
	}

	/**
	 * Any exception while building the text, such as a null field, leaves "UnknownModel".
	 */
	public static String getHostDeviceModelString() {
		String rst = "UnknownModel";
		try {
			rst = elimnateUnsupportedCharacters(android.os.Build.MANUFACTURER) + "-" + elimnateUnsupportedCharacters(android.os.Build.MODEL);
		} catch (Exception e) {
		}
		return rst;
	}

	public static String getOSVersionString() {
		String rst = "00.00.00";
		try {
			rst = elimnateUnsupportedCharacters(android.os.Build.VERSION.RELEASE);
		} catch (Exception e) {
		}
		return rst;
	}

	/**
	 * Produces "clientType=Android_<maker>-<model>_<release>_<appVersion>; "; appVersion is
	 * inserted as given, without removing its spaces or underscores.
	 */
	public static String getWifiDeviceClientTypeString(String appVersion) {
		String rst = "";
		String clientType = "Android";
		rst = "clientType=" + clientType + "_" + getHostDeviceModelString() + "_" + getOSVersionString() + "_" + appVersion + "; ";
		return rst;
	}

	/**
	 * True only when the package manager exists, the device reports Bluetooth, a default adapter
	 * exists and that adapter is switched on.
	 */
	public static boolean isBluetoothAdapterEnabled(Context ctx) {
		boolean rst = false;
		BluetoothAdapter btAdapter;
		PackageManager pkgManager = ctx.getPackageManager();
		if (pkgManager != null) {
			if (pkgManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
				btAdapter = BluetoothAdapter.getDefaultAdapter();
				if (btAdapter != null && btAdapter.isEnabled()) {
					rst = true;
				}
			}
		}
		return rst;
	}

	/**
	 * Encodes the bytes in the platform default charset as one Base64 line without line breaks;
	 * null input throws.
	 */
	public static String getBase64EncodedString(String raw) {
		String rst = "";

		byte[] btr = raw.getBytes();
		rst = Base64.encodeToString(btr, Base64.NO_WRAP);
		return rst;
	}

	public static void popupScreenKeyboard(EditText et) {
		et.requestFocus();
		InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, 0);
	}

	/**
	 * Samples the first line of /proc/stat twice, 360 ms apart, and returns the busy share of the
	 * time in between as a whole percent. That line starts with "cpu" and two spaces, so splitting
	 * on one space leaves an empty token at index 1: user, nice and system land at 2 to 4, idle at
	 * 5, and iowait, irq and softirq at 6 to 8. An I/O error returns 0.
	 */
	public static int getCPUUsage() {
		int usage = 0;
		try {
			RandomAccessFile procStat = new RandomAccessFile("/proc/stat", "r");
			String[] toks = procStat.readLine().split(" ");

			long idle1 = Long.parseLong(toks[5]);
			long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7])
					+ Long.parseLong(toks[8]);

			try {
				Thread.sleep(360);
			} catch (Exception e) {
			}

			procStat.seek(0);

			String load = procStat.readLine();
			procStat.close();

			toks = load.split(" ");

			long idle2 = Long.parseLong(toks[5]);
			long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7])
					+ Long.parseLong(toks[8]);

			// Example: busy time rising by 30 and idle by 90 gives 30 / 120 * 100 = 25; the int
			// cast truncates any fraction.
			usage = (int) ((float) (cpu2 - cpu1) / (cpu2 + idle2 - (cpu1 + idle1)) * 100);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return usage;
	}

	public static boolean isFileExist(String fullFilePath) {
		File file = new File(fullFilePath);
		return file.exists();
	}

	/**
	 * Includes both ends: min 3 and max 5 gives nextInt(3), which is 0 to 2, plus 3. max must not
	 * be below min, since a bound under 1 makes nextInt throw.
	 */
	public static int getRandomBetween(int min, int max) {
		Random rand = new Random();
		return rand.nextInt((max - min + 1)) + min;
	}

	/**
	 * Returns an empty string when the Wi-Fi manager gives no connection info.
	 */
	public static String getConnectedSSID(Context ctx) {
		String rst = "";
		WifiManager wifiMan = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		if (wifiInfo != null) {
			rst = wifiInfo.getSSID();
		}
		return rst;
	}

	/**
	 * Replaces any file at filePath; failures, such as obj not being serializable, are only
	 * printed. Both streams are closed, the object stream first.
	 */
	public static void saveToFile(String filePath, Object obj) {
		FileOutputStream outStream = null;
		ObjectOutputStream fileOut = null;
		try {
			outStream = new FileOutputStream(filePath);
			fileOut = new ObjectOutputStream(outStream);
			fileOut.writeObject(obj);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (Exception e) {
				}
			}

			if (outStream != null) {
				try {
					outStream.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Reads back one object written by saveToFile; a missing file, unknown class or other failure
	 * is printed and yields null, so callers must cast and check for null.
	 */
	public static Object loadFromFile(String filePath) {
		Object result = null;
		FileInputStream inStream = null;
		ObjectInputStream fileIn = null;

		try {
			inStream = new FileInputStream(filePath);
			fileIn = new ObjectInputStream(inStream);
			result = fileIn.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileIn != null) {
				try {
					fileIn.close();
				} catch (IOException e) {
				}
			}

			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
				}
			}
		}

		return result;
	}
}
