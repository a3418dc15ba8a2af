/*
 * Dialog that lets the user pick a country before a channel scan. onCreate sets up the window,
 * then posts a 500 ms delayed message whose handler builds the single-choice country list and
 * wires the buttons. The initial check comes from the stored preference or, failing that, the
 * system locale's country name. Pressing scan stores the checked index in
 * CountryFrequencyInfo.selectedCountry and in the preference, switches the character set by
 * country name, and starts AutoScanDlgActivity for a result. That result is passed on to this
 * dialog's caller as a data extra, and the dialog then finishes.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi.ChannelScan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.Locale;

import com.fenlavo.T1Honeycomb.core.ChracterSetManager;

import kr.co.brivivex.tivizen.DvbtEuWifi.ActivityToFinishListManager;
import kr.co.brivivex.tivizen.DvbtEuWifi.CentralizedActivityFinish;
import kr.co.brivivex.tivizen.DvbtEuWifi.EnvMgr.TivizenPreference;
import kr.co.brivivex.tivizen.DvbtEuWifi.NotVisibleSensingActivity;
import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class SelectCountryTypeDlgActivity extends NotVisibleSensingActivity implements CentralizedActivityFinish 
{
	
	private final static String TAG = "SelectCountryTypeDlgActivity";
	
	private ListView countryList;

	private Button scanBtn;
	private Button cancelBtn;

	/**
	 * Built in initMyComponent and reused to return the scan outcome to this dialog's caller.
	 */
	private Intent childIntent;
	private Bundle extra;

	private ArrayAdapter<String> countryAdapter;
	
	private ResourceFinder		resFinder = ResourceFinder.getInstance();

	/**
	 * Character set in effect before setCharacterSet changed it. restoreCharacterSet puts it back
	 * when the scan reports data other than 1.
	 */
	private String previousCS;
	
	/**
	 * Hints a garbage collection, then adds the dither, full-screen and keep-screen-on window
	 * flags.
	 */
	private void setPowerSavingOff(){
		System.gc();
		
		{
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		}
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // Full screen		

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
	}
	
	/**
	 * Called through CentralizedActivityFinish, since onCreate registers this activity with
	 * ActivityToFinishListManager.
	 */
	@Override
	public void finishActivity() {
		SelectCountryTypeDlgActivity.this.finish();
		
	}

	/**
	 * Reads CountryFrequencyInfo.selectedCountry, so it must run after that field is set. Only the
	 * upper bound is checked. On an out-of-range index it logs and returns without changing the
	 * character set or previousCS.
	 */
	private void setCharacterSet() {
		String[] countryNameList = resFinder.getStringArray("channel_country_name");
		if (CountryFrequencyInfo.selectedCountry >= countryNameList.length) {
			UniLog.e(TAG,"Selected Country name is out of bound");
			return;
		}
		String countryName = countryNameList[CountryFrequencyInfo.selectedCountry];
		ChracterSetManager csManager = ChracterSetManager.getInstance();
		previousCS = csManager.getCharacterSetByDefault();
		csManager.setCharacterSetByCountryName(countryName);
	}
	private void restoreCharacterSet() {
		ChracterSetManager csManager = ChracterSetManager.getInstance();
		csManager.setCharacterSet(previousCS);
	}

	/**
	 * The preference is tried first and the system locale second. If both give a negative index,
	 * nothing is checked and the scan button stays disabled until the user taps a row.
	 */
	private void selectDefaultCountry() {
		String[] countryArray = resFinder.getStringArray("channel_country_name");
		
		int nSelectedCountry = TivizenPreference.getSelectedCountry();

		
		if (nSelectedCountry < 0) {
			nSelectedCountry = getSelectedCountryFromSystem(countryArray);
		}
		
		
		if (nSelectedCountry >= 0) {
			countryList.setSelection(nSelectedCountry);
			countryList.setItemChecked(nSelectedCountry, true);	
			

			// getSelectedView can return null before the list has laid out its rows, so it is
			// checked before use.
			if(countryList.getSelectedView() == null)
			{
				UniLog.i(TAG,"CHANNEL S: country is not selected.");
			}
			else
			{
					countryList.getSelectedView().setSelected(true);
			}
			countryList.setSelectionFromTop(nSelectedCountry, 0);
			
			scanBtn.setEnabled(true);
		} else {
			scanBtn.setEnabled(false);
		}
	}
	
	/**
	 * Compares the locale's display country name with each array entry, exactly and with case, and
	 * returns the first matching index or -1. United Kingdom is renamed Britain first, so a UK
	 * locale finds the Britain entry if the array has one. getDisplayCountry names the country in
	 * the default locale's language, so a match also depends on that language agreeing with the
	 * array entries.
	 */
	public int getSelectedCountryFromSystem(String countryArray[]) {
		int nIndex = 0;
		String systemCountry;
		Locale loc= getResources().getConfiguration().locale;
		systemCountry = loc.getDisplayCountry();
		if (systemCountry.equalsIgnoreCase("United Kingdom") == true)
		{
			systemCountry = "Britain";
		}

		
		
		
		for(String country : countryArray) {
			
			if (systemCountry.equals(country)){
				return nIndex;
			}
			nIndex++;
		}
		
		nIndex = -1;		
		
		return nIndex;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		// requestWindowFeature has to come before setContentView, so the title is removed here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		int dwFlags = 0;
		dwFlags |= WindowManager.LayoutParams.FLAG_DITHER;
		
		this.getWindow().addFlags(dwFlags);
		// Taps outside the dialog do not close it.
		this.setFinishOnTouchOutside(false);
		
		setContentView(resFinder.findResourceId("layout","select_country_type_dlg"));
		
		setPowerSavingOff();
		
		// Build the list after a short delay
		Handler handler = new Handler() 
		{
			public void handleMessage(Message msg) 
			{
				try {
					initMyComponent();
					
					initMyComponentAction();
				} catch (Exception e) {
					
				}
				
			}
		};
		// List and button setup run 500 ms later on this thread. An exception there is caught and
		// ignored, which leaves the dialog without a list or working buttons.
		handler.sendEmptyMessageDelayed(0, 500);
		
		// Registered so finishActivity can close it centrally; onDestroy removes it again.
		ActivityToFinishListManager.registerActivityToFinishList(this);
	}
	
	private void initMyComponent()
	{
		extra = new Bundle();
		childIntent = new Intent();
	
        countryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, resFinder.getStringArray("channel_country_name"));
     
		scanBtn = (Button) findViewById(resFinder.findResourceId("id", "btn_con_scan"));
		cancelBtn = (Button) findViewById(resFinder.findResourceId("id", "btn_con_cancel"));
		
		countryList = (ListView) findViewById(resFinder.findResourceId("id", "countryList"));
		countryList.setAdapter(countryAdapter);
		// Single-choice mode is what makes getCheckedItemPosition meaningful for the scan button.
		countryList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Any tap enables scan, because the tap also checks that row.
		countryList.setOnItemClickListener(new OnItemClickListener()
		{
			 public void onItemClick(AdapterView<?> parent, View view,
				        int position, long id) 
				{
					scanBtn.setEnabled(true);
				}
		});

		// Default country selection
		selectDefaultCountry();
		
	}
	
	private void initMyComponentAction()
	{
		scanBtn.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				// -1 means no row is checked. selectedCountry is assigned before setCharacterSet
				// because that method reads it.
				int selected=countryList.getCheckedItemPosition();
				if(selected > -1)
				{
					CountryFrequencyInfo.selectedCountry = selected;
					TivizenPreference.setSelectedCountry(selected);
					setCharacterSet();
					startScan();
				}
			}
		});
		
		
		cancelBtn.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				// Finishes without calling setResult, so the caller receives RESULT_CANCELED.
				SelectCountryTypeDlgActivity.this.finish();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		UniLog.FUNCTION_START(TAG);
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode ==  RESULT_OK)
		{			
			Bundle extras  = intent.getExtras();
			int data = extras.getInt("data");
			UniLog.i(TAG,"requestCode %d, data %d", requestCode, data);
			
			if (data == 1)
			{
				extra.putInt("data", 1);
				childIntent.putExtras(extra);
				setResult(RESULT_OK, childIntent);
			}
			else
			{
				restoreCharacterSet();
				extra.putInt("data", 0);
				childIntent.putExtras(extra);
				setResult(RESULT_OK, childIntent);			
			}
		}
		UniLog.FUNCTION_RETURN(TAG);
		this.finish();
	}
	
	@Override
	protected void onResume()
	{
		UniLog.FUNCTION_START(TAG);
		super.onResume();
		
		UniLog.FUNCTION_RETURN(TAG);
	}

	@Override
	protected void onPause()
	{
		UniLog.FUNCTION_START(TAG);
        		
		super.onPause();	
		UniLog.FUNCTION_RETURN(TAG);
	}

	@Override
	protected void onStop()
	{
		UniLog.FUNCTION_START(TAG);
		
		super.onStop();
		UniLog.FUNCTION_RETURN(TAG);
	}
	
	@Override
	protected void onDestroy() {
		UniLog.FUNCTION_START(TAG);
		super.onDestroy();
		
		ActivityToFinishListManager.unregisterActivityFromFinishList(this);
		UniLog.FUNCTION_RETURN(TAG);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		UniLog.i(TAG,"onSaveInstanceState");
		super.onSaveInstanceState(outState);
 
		outState.putString("CHMYDUMMY","dummy");
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		UniLog.i(TAG,"onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		UniLog.FUNCTION_START(TAG);
		// Back finishes the dialog without a result, and the key event is still passed to the
		// superclass.
		if ( keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		
		boolean res = super.onKeyDown(keyCode,event);
		
		UniLog.FUNCTION_RETURN(TAG,res);
		return res;
	}
	
	protected void startScan()
	{
		Intent scanIntent = new Intent(this, AutoScanDlgActivity.class);
		// The dialog is hidden rather than finished, so it stays alive to receive the scan result
		// in onActivityResult, which does not check request code 1.
		setVisible(false);
		startActivityForResult(scanIntent,1);    
	}
}
