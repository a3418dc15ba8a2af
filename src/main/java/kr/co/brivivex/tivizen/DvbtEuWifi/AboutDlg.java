/*
 * Shows a small untitled About dialog whose layout and text views are found by name through
 * ResourceFinder. Each showDialog() call fills in the app and firmware versions again, then places
 * the window at the top right without dimming what lies behind it.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;

public class AboutDlg extends Dialog
{
	private ResourceFinder resFinder= ResourceFinder.getInstance();
	
	private TextView valueAppVersion;
	private TextView valueFirmwareVersion;
	private TextView nameFirmwareVersion;
	
	public AboutDlg(Context ctx) {
		super(ctx);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(resFinder.findResourceId("layout", "about_dlg"));
		
		valueAppVersion = (TextView)findViewById(resFinder.findResourceId("id", "text_AboutInfoAppValue"));
		valueFirmwareVersion = (TextView)findViewById(resFinder.findResourceId("id", "text_AboutInfoFirmwareValue"));
		nameFirmwareVersion = (TextView)findViewById(resFinder.findResourceId("id", "text_AboutInfoFirmwareName"));
	}

	public boolean isDlgShowing() {
		return isShowing();
	}
	
	public void dissmissAboutDlg() {
		dismiss();
	}
	
	private void buildInformationToDisplay() {
		setFirmwareVersionInfo();
		setAppVersionInfo();
	}

	private void setFirmwareVersionInfo() {
		// Any exception from BREngine leaves the text as "unknown".
		String firmwareVersion = "unknown";
		try{
			
			firmwareVersion = BREngine.getInstance().getFirmwareVersion();

		} catch(Exception e) {
		}
		valueFirmwareVersion.setText(firmwareVersion);
	}
	
	private void setAppVersionInfo() {
		String appVersion = resFinder.getString("properties_app_version");
		valueAppVersion.setText(appVersion);
	}
	
	public void showDialog() {
		buildInformationToDisplay();
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		window.setGravity(Gravity.TOP | Gravity.RIGHT);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams params = window.getAttributes();
		
		// Pixel offsets from the top-right corner chosen by the gravity above.
		params.x = 5;
		params.y = 60;
		window.setAttributes(params);
		
		show();
	}
}
