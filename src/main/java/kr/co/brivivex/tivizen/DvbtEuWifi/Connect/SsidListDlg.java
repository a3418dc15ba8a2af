/*
 * Lets the user pick one network name (SSID) from a single-choice list, or puts a notice text in
 * the list's place when no device is found or the device is incompatible. The adapter is bound to
 * ssidNameList, so updateSSID refills that same list in place and then notifies the adapter.
 * selectedSSID is set by the internal item click listener and reset to empty on every update and
 * every refresh. OK starts disabled on each show and is enabled once a non-empty name is picked. A
 * caller brackets a scan with beginRefresh and endRefresh and feeds the results through
 * updateSSID.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi.Connect;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class SsidListDlg extends Dialog 
{
	private Context				context;

    private ListView			ssidList;
    private TextView			nodevice_message;
    /**
     * Backing store of adapterSsidList; change it only in place, because the adapter holds this
     * exact instance.
     */
    private ArrayList<String>	ssidNameList;
    private ArrayAdapter<String> adapterSsidList;


	private Button				btnOK;
	private Button				btnRefresh;
	private ProgressBar			pgrRefresh;
	private Button				btnGotoRecordFile;
	
	/**
	 * An empty string means nothing has been chosen yet.
	 */
	private String				selectedSSID;
	
    
	private final String TAG = "tivizen DVB-T";
	
	public String getSelectedSSID()
	{
		return selectedSSID;
	}
	
	public SsidListDlg(Context context)
	{
		super(context);
		ssidNameList = new ArrayList<String>();
		selectedSSID = "";
		this.context = context;
		ssidNameList = new ArrayList<String>();
		setContentView(ResourceFinder.getInstance().findResourceId("layout", "ssid_list_dlg"));
		initComponent();
	}
	
	/**
	 * Kept as a field so that later title and message updates can resolve resource names.
	 */
	ResourceFinder resFinder;
	public void initComponent()
	{
		resFinder = ResourceFinder.getInstance();
		adapterSsidList = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, ssidNameList);
		ssidList = (ListView) findViewById(resFinder.findResourceId("id", "list_ssid"));
		nodevice_message = (TextView) findViewById(resFinder.findResourceId("id", "text_nodevice_message"));
		ssidList.setAdapter(adapterSsidList);
		ssidList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		btnOK		 	= (Button)  findViewById(resFinder.findResourceId("id", "btn_select_ssid_ok"));
		btnRefresh		= (Button) findViewById(resFinder.findResourceId("id", "btn_select_ssid_refresh"));
		btnGotoRecordFile = (Button) findViewById(resFinder.findResourceId("id", "btn_goto_record_file"));
		pgrRefresh		= (ProgressBar) findViewById(resFinder.findResourceId("id", "pgr_refresh"));
		
	
		setTitle(resFinder.findResourceId("string", "caption_choose_device"));
		
	    ssidList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UniLog.FUNCTION_CALL(TAG, "showAccessarySelectDlg - Select SsidList");
				// Reads the name by position from the backing list, which has the same order as
				// the adapter; a null or empty entry leaves OK as it was.
				selectedSSID = ssidNameList.get(position);
				if(selectedSSID != null && selectedSSID.length() > 0)
					btnOK.setEnabled(true);
			}
		});
	    // show the SSID list and hide the "no device" message
	    ssidList.setVisibility(View.VISIBLE);
	    nodevice_message.setVisibility(View.GONE);
	}
	
	public void setOKButtonListener(View.OnClickListener onClickListener)
	{
		btnOK.setOnClickListener(onClickListener);
	}
	
	public void setRefreshButtonListener(View.OnClickListener onClickListener)
	{
		btnRefresh.setOnClickListener(onClickListener);
	}

	public void setGotoRecordFileButtonListener(View.OnClickListener onClickListener)
	{
		btnGotoRecordFile.setOnClickListener(onClickListener);
	}
	
	public void setBackButtonListener(DialogInterface.OnKeyListener onKeyListener)
	{
		setOnKeyListener(onKeyListener);
	}

	/**
	 * Replaces the listener set in initComponent, so item clicks no longer update selectedSSID or
	 * enable OK unless the new listener does so itself.
	 */
	public void setOnSSIDClickListener(AdapterView.OnItemClickListener onItemClick)
	{
	    ssidList.setOnItemClickListener(onItemClick);
	}    

	@Override
	public void show()
	{
		super.show();
		// Disabled after super.show() so that every showing, including one through showDialog,
		// starts with OK off until a pick is made.
		btnOK.setEnabled(false);
	}
	
	public void dissmissDialog()
	{
		dismiss();
	}
	
	
	public void updateSSID(ArrayList<String> ssidNames)
	{
		// Clears the checked row and the pick before refilling, so a stale position cannot point
		// at a different name in the new list; OK is not re-enabled here.
		ssidList.clearChoices();
		ssidNameList.clear();
		selectedSSID = "";

		ssidNameList.addAll(ssidNames);
		adapterSsidList.notifyDataSetChanged();

		// Restores the title and the list in case a notice method had swapped them for the message
		// text.
		setTitle(resFinder.findResourceId("string", "caption_choose_device"));
		ssidList.setVisibility(View.VISIBLE);
		nodevice_message.setVisibility(View.GONE);
		
	}
	
	//device not found message변경시 listview visibility 제어
	public void setNoDeviceMessage(){
		setTitle(resFinder.findResourceId("string", "caption_notice"));
		nodevice_message.setText(resFinder.getString("message_medion_not_found"));
		
		ssidList.setVisibility(View.GONE);
		nodevice_message.setVisibility(View.VISIBLE);
	}
	public void setDeviceIncompatibilityMessage(){
		setTitle(resFinder.findResourceId("string", "caption_notice"));
		// The incompatibility string is a format pattern, and its placeholder receives the store
		// title string.
		nodevice_message.setText(String.format(resFinder.getString("message_device_incompatibility"), resFinder.getString("properties_googleplay_title")));
		
		ssidList.setVisibility(View.GONE);
		nodevice_message.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Copies the concurrent list into a plain ArrayList by iterating its snapshot, then reuses the
	 * ArrayList overload.
	 */
	public void updateSSID(CopyOnWriteArrayList<String> ssidNames)
	{
		ArrayList<String> tmpList = new ArrayList<String>();
		for(String ssid : ssidNames)
				tmpList.add(ssid);
		updateSSID(tmpList);
	}
	
	public void setOKBtnEnabled(boolean val)
	{
		btnOK.setEnabled(val);
	}
	
	public void setRefreshBtnEnabled(boolean val)
	{
		// Shows either the refresh button or the progress spinner, never both; INVISIBLE keeps the
		// hidden one's layout space.
		btnRefresh.setVisibility(val? View.VISIBLE : View.INVISIBLE);
		pgrRefresh.setVisibility(!val? View.VISIBLE : View.INVISIBLE);
	}
	
	public void setGotoRecordFileBtnVisibility(int val)
	{
		btnGotoRecordFile.setVisibility(val);
	}
	
	/**
	 * Locks the list, OK, refresh and the record-file button while a scan runs, and drops the
	 * pick. endRefresh re-enables only the list and refresh, so OK waits for a new pick and the
	 * record-file button stays disabled until a caller enables it again.
	 */
	public void beginRefresh() 
	{
		ssidList.setEnabled(false);
		btnOK.setEnabled(false);
		setRefreshBtnEnabled(false);
		btnGotoRecordFile.setEnabled(false);
		selectedSSID = "";
	}

	public void endRefresh() 
	{
		ssidList.setEnabled(true);
		setRefreshBtnEnabled(true);
	}

	public void beginUsingGotoRecordFilesButton() 
	{
		btnGotoRecordFile.setVisibility(View.VISIBLE);
		btnGotoRecordFile.setEnabled(true);
	}

	public void showDialog() 
	{
		show();
	}
	
	
	public void setOKButtonEnable()
	{
		btnOK.setEnabled(true);
	}
	public void setOKButtonDisable()
	{
		btnOK.setEnabled(false);
	}
	
	public void setRefreshButtonEnable()
	{
		btnRefresh.setEnabled(true);
	}
	public void setRefreshButtonDisable()
	{
		btnRefresh.setEnabled(false);
	}
	
	public void setGotoRecordFileButtonInvisible()
	{
		btnGotoRecordFile.setVisibility(View.GONE);
	}
	public void setGotoRecordFileButtonVisible()
	{
		btnGotoRecordFile.setVisibility(View.VISIBLE);
		// Making the button visible also enables it, which undoes the disable left by
		// beginRefresh.
		setGotoRecrodFileButtonEnable();
	}

	public void setGotoRecrodFileButtonEnable()
	{
		btnGotoRecordFile.setEnabled(true);
	}
	public void setGotoRecrodFileButtonDisable()
	{
		btnGotoRecordFile.setEnabled(false);
	}
}
