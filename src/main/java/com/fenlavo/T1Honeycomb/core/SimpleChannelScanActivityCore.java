/*
 * Drives a simple channel scan screen for a host activity. The constructor checks the Parameter
 * bundle, and onCreate inflates the layout, takes an engine reference, waits for playback to stop,
 * starts the scan and installs a handler that turns engine scan events into progress text. The
 * scaned and found counters change only inside that handler, and progress is scaned divided by
 * engeinScanTotalStep. onDestroy relies on onCreate having run, since it removes that handler and
 * releases the engine reference taken there.
 */
package com.fenlavo.T1Honeycomb.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Message;
import com.fenlavo.brengine.T1Status;

import kr.co.brivivex.tivizen.uniapp.util.EtcUtil;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class SimpleChannelScanActivityCore {
	private static final String TAG = "T1Honeycomb.core";

	/**
	 * Settings supplied by the host activity; view ids default to -1, and the constructor checks
	 * only the activity and the layout id.
	 */
	public static class Parameter {
		// - MANDATORY
		public Activity activity=null;
		public int simple_channelscan_activity_layout = -1;
		public int text_ScanResult = -1;
		public int btn_Stop = -1;
		public int btn_Ok = -1;
		
		//- ENDGINE INIT
		public String engeinScanString;
		/**
		 * Number of SCAN_PROGRESS events expected for a full scan, used as the progress
		 * denominator.
		 */
		public int engeinScanTotalStep;

		//- ETC
		public Class<?> MainScreenClass;
	}

	private Parameter param;
	private Integer total;
	private Integer scaned=0;
	private Integer found=0;
	
	// Views
	private TextView text_ScanResult;
	private Button btn_Stop;
	private Button btn_Ok;

	// Objects
	private BREngine engine;
	private Handler engineEventHandler;
	
	/**
	 * Throws when param, its activity or its layout id is missing, so later methods use them
	 * without checks.
	 */
	public SimpleChannelScanActivityCore(Parameter param) throws Exception {
		UniLog.FUNCTION_CALL(TAG);
		if (param == null) 	throw new Exception("Constructor - param is null");
		if (param.activity == null) 	throw new Exception("Constructor - activity is null");
		if (param.simple_channelscan_activity_layout == -1)	throw new Exception("Constructor - param.simple_channelscan_activity_layout is -1");
		this.param = param;
	};
	

	/**
	 * Must run after setContentView, since the views are looked up in the inflated layout.
	 */
	private void retriveUIObjRefs() {
		UniLog.FUNCTION_CALL(TAG);
		text_ScanResult = (TextView) param.activity.findViewById(param.text_ScanResult);
		btn_Stop = (Button) param.activity.findViewById(param.btn_Stop);
		btn_Ok = (Button) param.activity.findViewById(param.btn_Ok);
	}

	public void onCreate(Bundle savedInstanceState){
		UniLog.FUNCTION_CALL(TAG, savedInstanceState);
		EtcUtil.disableScreenOff(param.activity);
		
		param.activity.setContentView(param.simple_channelscan_activity_layout);
		retriveUIObjRefs();
		
		engine = BREngine.getInstance();
		engine.incRefCount();
		btn_Stop.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				UniLog.FUNCTION_CALL(TAG, "btn_Stop");
				// Blocks the calling thread for one second after asking the engine to stop.
				engine.stopScan(false);
				EtcUtil.Sleep(1000);
			}
		});
		
		btn_Ok.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				UniLog.FUNCTION_CALL(TAG, "btn_Ok");
				// Stops the scan, waits two seconds, then closes this screen and opens the main
				// screen class given in the parameters.
				engine.stopScan(false);
				EtcUtil.Sleep(2000);
				param.activity.finish();
				param.activity.startActivity(new Intent(param.activity, param.MainScreenClass));
			}
		});
		
		T1Status st = new T1Status();
		
		// wait until playback has stopped before scanning
		do {
			engine.getStatus(st);
			EtcUtil.Sleep(100);
		} while(st.isPlaying);
		
		
		engine.startScan(param.engeinScanString);
		// Set before the handler is installed, so the first progress event divides by the
		// configured step count.
		total = param.engeinScanTotalStep;
		text_ScanResult.setText("Scan Start");
		engine.setEventHandler(engineEventHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				UniLog.FUNCTION_CALL(TAG, "engine event handler");
				String status;
				switch(msg.what) {					
				case T1Message.Engine.SCAN_PROGRESS: // scan progress
					UniLog.i(TAG, "SCAN_PROGRESS");
					// For example, arg2 0x00010003 masks to 0x00010000, which is positive, so 3
					// channels are added; arg2 3 alone masks to 0 and adds nothing.
					scaned++;
					// upper 16 bits set: lower 16 bits hold the number of channels found
					if ((msg.arg2 & (0xffffffff << 16))> 0)
						found += (msg.arg2 & 0x0000ffff);
					status = "Scanning...\n";
					status += "\n";
					// Float division avoids integer truncation before the percentage is cut to an
					// int; for example, 7 of 28 steps shows 25%.
					status += "Progress : "+ ((int)(scaned * 100.0F / total))+"%"+"\n";
					status += "Found : "+ found.toString()+"\n";
					text_ScanResult.setText(status);
					break;
				case T1Message.Engine.SCAN_DONE: // scan done
					UniLog.i(TAG, "SCAN_DONE");
					status = "Scan done\n";
					status += "Found : "+ found.toString()+" Channels"+"\n";
					text_ScanResult.setText(status);
					status = "Scan Result - "+ found.toString()+" Channels found.";
					Toast.makeText(param.activity, status, Toast.LENGTH_SHORT).show();
					break;
				
				}
			}
		});
		
	}
	
	public void onDestroy() {
		// Removes the same handler instance that onCreate installed, then drops the engine
		// reference.
		engine.removeEventHandler(engineEventHandler);
		engine.decRefCount();
	}
	
	public void onKeyDown(int keyCode, KeyEvent event){
	}

}
