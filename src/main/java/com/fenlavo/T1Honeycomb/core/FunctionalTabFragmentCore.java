/*
 * Builds and drives a tabbed list panel inside a Fragment's layout, with a TV tab, an optional
 * radio tab and an optional file tab in a TabHost, each showing a ListView. The lifecycle-named
 * methods must run in order: the constructor checks the parameters, onAttach stores the activity,
 * and onCreateView resolves resource ids by name, inflates the layout, finds the widgets, adds the
 * tabs and wires the listeners. The build*List methods attach adapters only after that, because
 * they use the list views found in onCreateView. Tab switches, item clicks and edit-bar buttons
 * all become messages posted to coreMessageHandler. The changeTo*Mode and show*Tab methods switch
 * the panel between plain list, file edit and channel edit layouts, and change tabs without
 * posting messages. Two flags are shared across these paths: channelEditMode decides what a
 * channel click does, and disableOnTabChange mutes tab events caused by the code itself.
 */
package com.fenlavo.T1Honeycomb.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;

import com.fenlavo.InstanceBowl;

import java.util.List;

import kr.co.brivivex.tivizen.uniapp.reformed.UniAlertDialogBuilder;
import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.SafeCall;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

/**
 * Has no Fragment superclass; its onAttach, onCreate, onCreateView, onPause, onDestroyView and
 * onDestroy take the same arguments as the Fragment callbacks of those names.
 */
public class FunctionalTabFragmentCore {
	/**
	 * CLASS VARS <br>*******************************************************************************************
	 */
	private static final String TAG = "T1Honeycomb.core";
	
	//Tags of Tabspecs. 
	private static final String TAB_TV = "tv";
	private static final String TAB_RADIO = "radio";
	private static final String TAB_FILE = "file";
	
	//resource ID HOLDER*****************************************************************************
	private static class ResourceId {

		// frag_tab_list.xml
		public static int frag_tab_list = 0;

		// Views
		public static int tabhost = 0;
		public static int list_TVChannel = 0;
		public static int list_RadioChannel = 0;
		public static int list_File = 0;
		public static int layLIN_TabListFileEditDoneBtn = 0;
		public static int btn_TabListFileEditDone = 0;
		public static int layLIN_TabListChannelEditApplyCancel = 0;
		public static int btn_TabListChannelEditApply = 0;
		public static int btn_TabListChannelEditCancel = 0;
		
		//Strings
		public static int caption_fail_ch_edit 		= 0;
		public static int message_ch_edit_failed 	= 0;
		public static int caption_ok				= 0;
		
		//Drawables
		public static int custom_tab_indicator = 0;
	}

	//VARS****************************************************************************************************
	//public class's vars.
	public static class Parameter{
		public Fragment fragment;
		public String tabNameTV;
		public String tabNameRadio;
		public String tabNameFile;
		
		public boolean useRadioTab = false;
		public boolean useFileTab = false;
	}
	
	private Parameter param;
	
	//Android UI Objects
	private View				fragmentView;
	private ListView			list_TVChannel;
	private ListView			list_RadioChannel;
	private ListView			list_File;
	private TabHost				tabhost;
	private LinearLayout		layLIN_TabListFileEditDoneBtn;
	private Button			btn_TabListFileEditDone;
	private LinearLayout		layLIN_TabListChannelEditApplyCancel;
	private Button			btn_TabListChannelEditApply;
	private Button			btn_TabListChannelEditCancel;
	
	private Activity			parentActivity;
	private Handler				coreMessageHandler;	///< Handler processing core functionalities.
	/**
	 * Captured once, when the object is built. It is read for the record-file-only mode flag and
	 * for the TV and radio hide-filter lists.
	 */
	private DataManager			dataManager = DataManager.getInstance();

	//DataAdapter list;
	private ChannelListAdapterCore		adapterTVCore;
	private ChannelListAdapterCore		adapterRadioCore;
	private FileListAdapterCore 	    adapterFileCore;

	//Tab Events
	private boolean			disableOnTabChange = false; //will be changed to true when programatically tabs are changed.

	/**
	 * Returns null until onCreateView has run retrieveUIObjRefs.
	 */
	public Button getEditDoneButton(){
		return btn_TabListFileEditDone;
	}

	/**---------------------------------------------------------------------------------------------\n
	 * @fn getFileListAdapterCore
	 * @brief Returns Reference FileListAdapterCore
	 * @return FileListAdapterCore Reference
	 */
	public FileListAdapterCore getFileListAdapterCore() {
		return adapterFileCore;
	}

	//CHANNEL EDIT FUNCTIONALITY
	private boolean channelEditMode = false;
	
	/**---------------------------------------------------------------------------------------------\n
	 * @fn setCoreMessageHandler
	 * 
	 * @param msgHandler
	 */
	public void setCoreMessageHandler(Handler msgHandler) {

		UniLog.FUNCTION_START(TAG);

		coreMessageHandler = msgHandler;

		if (adapterTVCore != null) {
			adapterTVCore.setCoreMessageHandler(coreMessageHandler);
		}
		
		if (adapterRadioCore != null) {
			adapterRadioCore.setCoreMessageHandler(coreMessageHandler);
		}
		
		UniLog.FUNCTION_RETURN(TAG);
	}//setCoreMessageHandler()

	public void scrollToTVChIdx(int idx) {
		UniLog.FUNCTION_CALL(TAG, idx);
		if (list_TVChannel == null)
			return;

		// Scrolls only when the index is off screen, so the list does not jump when the target is
		// already visible. For example, with rows 3 to 10 visible, idx 12 calls setSelection(12),
		// while idx 5 changes nothing.
		if (idx < list_TVChannel.getFirstVisiblePosition() || list_TVChannel.getLastVisiblePosition() < idx) {
			list_TVChannel.setSelection(idx);
		}
	}//scrollToTVChIdx()

	public void scrollToRadioChIdx(int idx) {
		UniLog.FUNCTION_CALL(TAG, idx);
		if (list_RadioChannel == null)
			return;

		// Uses the same visible-range test as scrollToTVChIdx, applied to the radio list.
		if (idx < list_RadioChannel.getFirstVisiblePosition() || list_RadioChannel.getLastVisiblePosition() < idx) {
			list_RadioChannel.setSelection(idx);
		}
	}//scrollToRadioChIdx()

	/**
	 * MEMBER FUNCS <br>*******************************************************************************************
	 */
	
	/**-----------------------------------------------------------------------------------------------
	 * @fn		FunctionalTabFragmentCore
	 * @brief	Class constructor
	 * @param	param [in] parameters holding the parent fragment and tab settings.
	 * @return	NONE
	 * @sa		NONE
	 * @remarks	NONE
	 */
	public FunctionalTabFragmentCore(Parameter param) throws Exception {
		UniLog.FUNCTION_START(TAG);
		// Both checks throw a plain Exception, so no object is built without a fragment to attach
		// to.
		if(param == null)
		{
			throw new Exception("param is null");			
		}

		if(param.fragment == null)
		{
			throw new Exception("pairFragment is null");
		}

		this.param = param;

		UniLog.FUNCTION_RETURN(TAG);
	}//FunctionalTabFragmentCore()

	/**
	 * @fn		retrieveResourceId
	 * @brief	This function retrieves all UI Res IDs this fragment uses.
	 * @return	NONE
	 * @sa		NONE
	 * @remarks	NONE
	 */
	private void retrieveResourceId() {

		UniLog.FUNCTION_START(TAG);

		ResourceFinder resFinder = ResourceFinder.getInstance();

		//frag_tab_list.xml
		ResourceId.frag_tab_list= resFinder.findResourceId("layout", "frag_tab_list");
	
		//Views
		ResourceId.tabhost = resFinder.findResourceId("id", "tabhost");
		ResourceId.list_TVChannel = resFinder.findResourceId("id", "list_TVChannel");
		ResourceId.list_RadioChannel = resFinder.findResourceId("id", "list_RadioChannel");
		ResourceId.list_File = resFinder.findResourceId("id", "list_File");
		ResourceId.layLIN_TabListFileEditDoneBtn = resFinder.findResourceId("id", "layLIN_TabListFileEditDoneBtn");
		ResourceId.btn_TabListFileEditDone = resFinder.findResourceId("id", "btn_TabListFileEditDone");
		ResourceId.layLIN_TabListChannelEditApplyCancel = resFinder.findResourceId("id", "layLIN_TabListChannelEditApplyCancel");
		ResourceId.btn_TabListChannelEditApply = resFinder.findResourceId("id", "btn_TabListChannelEditApply");
		ResourceId.btn_TabListChannelEditCancel = resFinder.findResourceId("id", "btn_TabListChannelEditCancel");

		//GET STRINGs for UniAlertDialogBuilder, falling back to alternative names
		ResourceId.caption_fail_ch_edit = resFinder.findResourceId("string", "caption_fail_ch_edit");
		// A result of 0 means the first name was not found, so a second name is tried. If both
		// fail the id stays 0.
		if(ResourceId.caption_fail_ch_edit == 0){
			ResourceId.caption_fail_ch_edit = resFinder.findResourceId("string", "fail_ch_edit_apply_title");
		}
		ResourceId.message_ch_edit_failed = resFinder.findResourceId("string", "message_ch_edit_failed");
		if(ResourceId.message_ch_edit_failed == 0){
			ResourceId.message_ch_edit_failed = resFinder.findResourceId("string", "fail_ch_edit_apply_message");
		}
		ResourceId.caption_ok = resFinder.findResourceId("string", "caption_ok");
		if(ResourceId.caption_ok == 0){
			ResourceId.caption_ok = resFinder.findResourceId("string", "fail_ch_edit_apply_ok_btn");
		}

		//GET Drawables
		ResourceId.custom_tab_indicator = resFinder.findResourceId("drawable", "custom_tab_indicator");
		
		UniLog.FUNCTION_RETURN(TAG);
	}//retrieveResourceId()
	
	/**---------------------------------------------------------------------------------------------\n
	 * @fn retrieveUIObjRefs
	 * @brief This function looks up the UI widgets by their retrieved res IDs and assigns them to its
	 * UI widget member variables.
	 * 
	 * @return NONE
	 * @sa NONE
	 * @remarks NONE
	 *----------------------------------------------------------------------------------------------*/
	private void retrieveUIObjRefs() {

		UniLog.FUNCTION_START(TAG);

		// List
		list_TVChannel = (ListView) fragmentView.findViewById(ResourceId.list_TVChannel);
		list_RadioChannel = (ListView) fragmentView.findViewById(ResourceId.list_RadioChannel);
		list_File = (ListView) fragmentView.findViewById(ResourceId.list_File);
		layLIN_TabListFileEditDoneBtn = (LinearLayout) fragmentView.findViewById(ResourceId.layLIN_TabListFileEditDoneBtn);
		btn_TabListFileEditDone = (Button) fragmentView.findViewById(ResourceId.btn_TabListFileEditDone);
		layLIN_TabListChannelEditApplyCancel = (LinearLayout) fragmentView.findViewById(ResourceId.layLIN_TabListChannelEditApplyCancel);
		btn_TabListChannelEditApply = (Button) fragmentView.findViewById(ResourceId.btn_TabListChannelEditApply);
		btn_TabListChannelEditCancel = (Button) fragmentView.findViewById(ResourceId.btn_TabListChannelEditCancel);


		UniLog.FUNCTION_RETURN(TAG);
	}//retrieveUIObjRefs()

	/**---------------------------------------------------------------------------------------------\n
	 * @fn createTabHost
	 * 
	 * @brief This functions create tabhost of this Fragment.
	 * 
	 * @return NONE
	 * @sa NONE
	 * @remarks NONE
	 *----------------------------------------------------------------------------------------------*/
	private void createTabHost() {

		UniLog.FUNCTION_START(TAG);

		tabhost = (TabHost) fragmentView.findViewById(ResourceId.tabhost);
		// When the TabHost is not found, the method logs and returns without calling setup(), and
		// the tabhost field stays null.
		if (tabhost == null) {
			UniLog.e(TAG, "tabhost is null");
			UniLog.FUNCTION_RETURN(TAG);
			return;
		}
		// A TabHost found with findViewById must have setup() called before any tab is added.
		tabhost.setup();
	}

	/**---------------------------------------------------------------------------------------------\n
	 * @fn createChannelTab
	 * @brief This function creates channel tab in the tabhost.
	 * 
	 * @return NONE
	 * @sa NONE
	 * @remarks NONE
	 *----------------------------------------------------------------------------------------------*/
	private void createChannelTab() {

		UniLog.FUNCTION_START(TAG);
		TabSpec spec;
		
		// The tab content is given as a view id, so the TV ListView must sit inside the TabHost's
		// content frame.
		spec = tabhost.newTabSpec(TAB_TV);
		spec.setIndicator(param.tabNameTV);
		spec.setContent(ResourceId.list_TVChannel);
		tabhost.addTab(spec);

		// The radio tab is added only when the parameters ask for it. When it is missing,
		// selecting it by tag in showRadioChannelListTab has no matching tab.
		if(param.useRadioTab == true)
		{
			spec = tabhost.newTabSpec(TAB_RADIO);
			spec.setIndicator(param.tabNameRadio);
			spec.setContent(ResourceId.list_RadioChannel);
			tabhost.addTab(spec);
		}

		UniLog.FUNCTION_RETURN(TAG);
	}//createChannelTab()

	/**---------------------------------------------------------------------------------------------\n
	 * @fn createFileTab
	 * @brief This function creates file tab in the tabhost.
	 * @return NONE
	 * @sa NONE
	 * @remarks NONE
	 *----------------------------------------------------------------------------------------------*/
	private void createFileTab() {

		UniLog.FUNCTION_START(TAG);

		// The file tab is added after the channel tabs, so it is always the last tab.
		if (param.useFileTab == true) 
		{
			TabSpec spec = tabhost.newTabSpec(TAB_FILE);
			spec.setIndicator(param.tabNameFile);
			spec.setContent(ResourceId.list_File);
			tabhost.addTab(spec);
		}//HasFileList

		UniLog.FUNCTION_RETURN(TAG);
	}//createFileTab()
	/**---------------------------------------------------------------------------------------------\n
	 * @fn applyTabIndicatorDrawable
	 * @brief This function applies `custom_tab_indicator` file as the tabhost's tab indicator. 

	 * @return NONE
	 * @sa NONE
	 * @remarks NONE
	 *----------------------------------------------------------------------------------------------*/
	private void applyTabIndicatorDrawable() {

		UniLog.FUNCTION_START(TAG);

		if (ResourceId.custom_tab_indicator != 0) {
			UniLog.i(TAG, "custom_tab_indicator founded. set to tab indicator");
			// Runs over every tab indicator child that was added. For example, TV, radio and file
			// tabs give three children, each getting the same background.
			for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
				tabhost.getTabWidget().getChildAt(i).setBackgroundResource(ResourceId.custom_tab_indicator);
			}
		}

		UniLog.FUNCTION_RETURN(TAG);
	}//applyTabIndicatorDrawable()

	/**---------------------------------------------------------------------------------------------\n
	 * @fn getCurrentTabsShowCount
	 * @return number of channels not hidden in the current tab, -1 if the hide filter list is null or empty.
	 *----------------------------------------------------------------------------------------------*/
	private int getCurrentTabsShowCount(){
		// Only the TV tag selects the TV filter. Every other current tab, including the file tab,
		// reads the radio filter. Each true entry means that channel is hidden.
		List<Boolean> filterList;
		if(tabhost.getCurrentTabTag().equalsIgnoreCase(TAB_TV)){
			filterList = dataManager.getChannelList().getTVListHideFilter();
		}else{
			filterList = dataManager.getChannelList().getRadioListHideFilter();
		}

		// Returns -1 for a null or empty filter so callers can tell "nothing to check" apart from
		// "everything hidden" (0). For example, [true, false, false] returns 2.
		if(filterList == null || filterList.size() == 0){
			return -1;
		}
		
		
		int ret = 0;
		for(Boolean isHide : filterList ){
			if(!isHide){
				ret++;
			}
		}
		return ret;
	}//getCurrentTabsShowCount()

	
	/**---------------------------------------------------------------------------------------------\n
	 * @fn registerUIActionHandler
	 * @brief This function registers UI Action Handlers to its UI Action provider.
	 * 
	 * @return NONE
	 * @sa NONE
	 * @remarks NONE
	 *----------------------------------------------------------------------------------------------*/
	private void registerUIActionHandler() {

		OnTabChangeListener onTabChangeListener = new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Set by the show*Tab methods, so a tab change made by the code itself posts no
				// engine mode change.
				if (disableOnTabChange) {
					return;
				}

				if (tabId.equalsIgnoreCase(TAB_FILE)) {
					coreMessageHandler.sendEmptyMessage(CoreMessage.CHANGE_ENGINE_MODE_FILE);
				} else if (tabId.equalsIgnoreCase(TAB_TV)) {
					coreMessageHandler.sendEmptyMessage(CoreMessage.CHANGE_ENGINE_MODE_AIR_TV);
				} else if (tabId.equalsIgnoreCase(TAB_RADIO)) {
					coreMessageHandler.sendEmptyMessage(CoreMessage.CHANGE_ENGINE_MODE_AIR_RADIO);
				}
			}
		};

		tabhost.setOnTabChangedListener(onTabChangeListener);
		
		// Sends only the message. Leaving file edit mode is done by whoever handles
		// FILE_EDIT_DONE.
		SafeCall.setOnClickListener(btn_TabListFileEditDone, new OnClickListener() {
			@Override
			public void onClick(View viewBtn) {
				coreMessageHandler.sendEmptyMessage(CoreMessage.FILE_EDIT_DONE);
			}
		});
		
		SafeCall.setOnClickListener(btn_TabListChannelEditApply, new OnClickListener() {
			@Override
			public void onClick(View viewBtn) {
				//show alert dialog with fail message when every channel is hidden
				//check current tab
				
				int showCount;
				// With -1 there is nothing to check, so the edit is cancelled. With 0 every
				// channel would be hidden, so a dialog is shown, no message is sent and edit mode
				// stays on. With any positive count the edit is applied.
				showCount = getCurrentTabsShowCount();
				if(showCount == -1){
					coreMessageHandler.sendEmptyMessage(CoreMessage.CHANNEL_EDIT_CANCEL);
				}else if(showCount == 0){
					AlertDialog.Builder dlgBuilder = new UniAlertDialogBuilder(parentActivity);
					dlgBuilder.setTitle(ResourceId.caption_fail_ch_edit);
					dlgBuilder.setMessage(ResourceId.message_ch_edit_failed);
					dlgBuilder.setPositiveButton(ResourceId.caption_ok, null);
					// The positive button has no listener, so it only dismisses the dialog.
					// Touching outside the dialog does not close it.
					dlgBuilder.show().setCanceledOnTouchOutside(false);
				}else{
					coreMessageHandler.sendEmptyMessage(CoreMessage.CHANNEL_EDIT_APPLY);
				}
			}
		});

		SafeCall.setOnClickListener(btn_TabListChannelEditCancel, new OnClickListener() {
			@Override
			public void onClick(View viewBtn) {
				coreMessageHandler.sendEmptyMessage(CoreMessage.CHANNEL_EDIT_CANCEL);
			}
		});
		
		
	}//registerUIActionHandler()

	/**
	 * @fn onAttach
	 * 
	 * @param activity
	 */
	public void onAttach(Activity activity) {

		UniLog.FUNCTION_CALL(TAG);

		// Stored as the context for the edit-failure dialog in the apply button handler.
		parentActivity = activity;

	}//onAttach()

	/**
	 * @fn onCreate
	 * 
	 * @param savedInstanceState
	 */
	public void onCreate(Bundle savedInstanceState) {

		UniLog.FUNCTION_CALL(TAG);

		// Registers this object under a fixed key so other components can find it. onDestroy
		// removes the same key.
		InstanceBowl.getInstance().put("core.FunctionalTabFragmentCore", this);
	}//onCreate()

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		UniLog.FUNCTION_START(TAG);

		// Must run before inflate, because the layout id itself is one of the values it resolves.
		retrieveResourceId();

		fragmentView = inflater.inflate(ResourceId.frag_tab_list, container, false);

		retrieveUIObjRefs();
		createTabHost();
		// In record-file-only mode no channel tabs are created, so the file tab, if enabled, is
		// the only tab.
		if(!dataManager.isRecordFileOnlyMode()){
			createChannelTab();
		}
		createFileTab();
		applyTabIndicatorDrawable();
		registerUIActionHandler();

		// The listeners registered above read coreMessageHandler when an event fires, not when
		// they are registered, so assigning it last still reaches them.
		coreMessageHandler = (Handler) InstanceBowl.getInstance().find("core.CoreMessageHandler");

		UniLog.FUNCTION_RETURN(TAG, fragmentView);
		return fragmentView;
	}//onCreateView

	/**
	 * @fn onPause
	 */
	public void onPause() {

		UniLog.FUNCTION_CALL(TAG);
	}//onPause()

	/**
	 * @fn onDestroyView
	 */
	public void onDestroyView() {

		UniLog.FUNCTION_CALL(TAG);
	}//onDestroyView()

	/**
	 * @fn onDestroy
	 */
	public void onDestroy() {

		UniLog.FUNCTION_CALL(TAG);

		InstanceBowl.getInstance().remove("core.FunctionalTabFragmentCore");

		
	}//onDestroy()

	public void showTVChannelListTab() {

		// TabHost calls the change listener synchronously inside setCurrentTabByTag, so setting
		// the flag just before and clearing it just after is enough to mute that one event.
		disableOnTabChange = true;
		tabhost.setCurrentTabByTag(TAB_TV);
		disableOnTabChange = false;
	}

	public void showRadioChannelListTab() {

		disableOnTabChange = true;
		tabhost.setCurrentTabByTag(TAB_RADIO);
		disableOnTabChange = false;
	}

	public void showFileListTab() {

		disableOnTabChange = true;
		tabhost.setCurrentTabByTag(TAB_FILE);
		disableOnTabChange = false;
	}

	/**---------------------------------------------------------------------------------------------\n
	 * @fn buildTVChannelList
	 * @brief This function inserts and displays the given Parameter arg (ListAdapter), to display
	 * tv channel list in tab.
	 * 
	 * @return NONE
	 * @sa buildRadioChannelList()
	 * @sa buildFileList()
	 * @remarks NONE
	 *----------------------------------------------------------------------------------------------*/
	public void buildTVChannelList(ArrayAdapter<?> arg) {

		UniLog.FUNCTION_START(TAG);

		// In this mode the list is hidden and no adapter core is stored. adapterTVCore stays null,
		// and the edit-mode helpers and notifyDataChangedAll skip it.
		if(dataManager.isRecordFileOnlyMode()){
			UniLog.w(TAG, "Currently under fileplay only mode. ignore build tv channel list");
			SafeCall.setVisibility(list_TVChannel, View.GONE);			
			return;
		}
		//Save TVChannelListViewAdapterCoreReference to Adapter Reference Holder.
		adapterTVCore = (ChannelListAdapterCore) (((CoreAccessible) arg).getCore());

		list_TVChannel.setAdapter(arg);
		list_TVChannel.setDividerHeight(0);
		list_TVChannel.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				UniLog.FUNCTION_START(TAG, "TV Channel List Item - onItemClick");

				// In normal mode a click posts a tune request. In edit mode the click flips the
				// hide flag at the same index, for example false becomes true, and the adapter
				// redraws. The filter list must therefore line up with the adapter rows.
				if (!channelEditMode) {
					UniLog.i(TAG, "%d index TV Channel Clicked", position);

					Message msg = new Message();

					msg.what = CoreMessage.CHANNEL_TUNE_REQUEST; // channel list item clicked
					msg.arg1 = 0; // 0 for tv, 1 for radio
					msg.arg2 = position;

					coreMessageHandler.sendMessage(msg);
				} else {
					
					List<Boolean> filterList = dataManager.getChannelList().getTVListHideFilter();
					filterList.set(position, !filterList.get(position));
					FunctionalTabFragmentCore.this.adapterTVCore.getParentAdapter().notifyDataSetChanged();
				}
				UniLog.FUNCTION_RETURN(TAG, "TV Channel List Item - onItemClick");
			}//onItemclick()
		});//setOnItemClickListener
		
		UniLog.FUNCTION_RETURN(TAG);
	}//buildTVChannelList

	/**---------------------------------------------------------------------------------------------\n
	 * @fn buildRadioChannelList
	 * @brief This function inserts and displays the given Parameter arg (ListAdapter), to display
	 * radio channel list in tab.
	 * 
	 * @return NONE
	 * @sa buildTVChannelList()
	 * @sa buildFileList()
	 * @remarks NONE
	 *----------------------------------------------------------------------------------------------*/
	public void buildRadioChannelList(ArrayAdapter<?> arg) {

		UniLog.FUNCTION_START(TAG);
		
		// Same file-only guard as the TV list: the radio list is hidden and adapterRadioCore stays
		// null.
		if(dataManager.isRecordFileOnlyMode()){
			UniLog.w(TAG, "Currently under fileplay only mode. ignore build tv channel list");
			SafeCall.setVisibility(list_RadioChannel, View.GONE);			
			return;
		}
		
		//Save RadioChannelListViewAdapterCoreReference to Adapter Reference Holder.
		adapterRadioCore = (ChannelListAdapterCore) (((CoreAccessible) arg).getCore());
		list_RadioChannel.setAdapter(arg);
		list_RadioChannel.setDividerHeight(0);
		list_RadioChannel.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				UniLog.FUNCTION_START(TAG, "Radio Channel List Item - onItemClick");

				if (!channelEditMode) {
					UniLog.i(TAG, "%d index Radio Channel Clicked", position);

					Message msg = new Message();

					msg.what = CoreMessage.CHANNEL_TUNE_REQUEST; // channel list item clicked
					msg.arg1 = 1; // 0 for tv, 1 for radio
					msg.arg2 = position;

					coreMessageHandler.sendMessage(msg);
				} else {
					// Flips the radio hide flag in place. getCurrentTabsShowCount reads these
					// flags when Apply is pressed.
					List<Boolean> filterList = dataManager.getChannelList().getRadioListHideFilter();
					filterList.set(position, !filterList.get(position));
					FunctionalTabFragmentCore.this.adapterRadioCore.getParentAdapter().notifyDataSetChanged();
				}
				UniLog.FUNCTION_RETURN(TAG, "Radio Channel List Item - onItemClick");
			}//onItemClick()
		});//setOnItemClickListener
		UniLog.FUNCTION_RETURN(TAG);

	}//buildRadioChannelList()

	/**---------------------------------------------------------------------------------------------\n
	 * @fn buildFileList
	 * @param arg
	 *----------------------------------------------------------------------------------------------*/
	public void buildFileList(ArrayAdapter<?> arg) {

		UniLog.FUNCTION_START(TAG);

		//Save FileListAdapterCoreReference to Adapter Reference Holder.
		adapterFileCore = (FileListAdapterCore) (((CoreAccessible) arg).getCore());
		list_File.setAdapter(arg);
		list_File.setDividerHeight(0);

		list_File.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				UniLog.FUNCTION_START(TAG, "File List Item - onItemClick");

				UniLog.i(TAG, "%d index File Clicked", position);
				Message msg = new Message();

				// Unlike channel clicks, the file position goes in arg1, and no tab or edit mode
				// check is made.
				msg.what = CoreMessage.PLAY_RECORDED_FILE; // file list item clicked
				msg.arg1 = position;
				coreMessageHandler.sendMessage(msg);

				UniLog.FUNCTION_RETURN(TAG, "File List Item - onItemClick");
			}
		});
		UniLog.FUNCTION_RETURN(TAG);
	}//buildFileList()
	
	/**---------------------------------------------------------------------------------------------\n
	 * @fn hide
	 * @brief This function hides current Fragment from the screen. While hiding from UI, objects are not
	 * destroyed for future show usage.
	 * 
	 * @return NONE
	 * @sa show()
	 *----------------------------------------------------------------------------------------------*/
	public void hide() {
		UniLog.FUNCTION_START(TAG);
		// Changes visibility only. Views, adapters and listeners stay in place, so show() can
		// bring the panel back as it was.
		SafeCall.setVisibility(fragmentView, View.GONE);
		UniLog.FUNCTION_RETURN(TAG);
	}

	/**---------------------------------------------------------------------------------------------\n
	 * @fn show
	 * @brief This function shows current Fragment on the screen.
	 * 
	 * @return NONE
	 * @sa hide()
	 *----------------------------------------------------------------------------------------------*/
	public void show() {
		UniLog.FUNCTION_START(TAG);
		
		SafeCall.setVisibility(fragmentView, View.VISIBLE);
		
		UniLog.FUNCTION_RETURN(TAG);
	}

	/**---------------------------------------------------------------------------------------------\n
	 * @fn setTVCoreAdapterEditMode
	 * @param val
	 *----------------------------------------------------------------------------------------------*/
	private void setTVCoreAdapterEditMode(boolean val){
		// Skipped when the TV list was never built, for example in record-file-only mode. The
		// redraw lets the rows reflect the new mode.
		if(adapterTVCore != null){
			adapterTVCore.setEditMode(val);
			adapterTVCore.getParentAdapter().notifyDataSetChanged();
		}
	}

	/**---------------------------------------------------------------------------------------------\n
	 * @fn setRadioCoreAdapterEditMode
	 * @param val
	 *----------------------------------------------------------------------------------------------*/
	private void setRadioCoreAdapterEditMode(boolean val){
		if(adapterRadioCore != null){
			adapterRadioCore.setEditMode(val);
			adapterRadioCore.getParentAdapter().notifyDataSetChanged();
		}
	}
	/**---------------------------------------------------------------------------------------------\n
	 * @fn setFileCoreAdapterEditMode
	 * @param val
	 *----------------------------------------------------------------------------------------------*/
	private void setFileCoreAdapterEditMode(boolean val){
		if(adapterFileCore != null){
			adapterFileCore.setEditMode(val);
			adapterFileCore.getParentAdapter().notifyDataSetChanged();
		}
	}
	
	/**---------------------------------------------------------------------------------------------\n
	 * @fn changeToTabListMode
	 *----------------------------------------------------------------------------------------------*/
	public void changeToTabListMode(){
		// Turns off edit mode on all three adapters, brings back the tab strip and hides both
		// button bars. This is the common way out of either edit mode.
		channelEditMode = false;
		SafeCall.setVisibility(tabhost.getTabWidget(), View.VISIBLE);
		SafeCall.setVisibility(layLIN_TabListFileEditDoneBtn, View.GONE);
		SafeCall.setVisibility(layLIN_TabListChannelEditApplyCancel, View.GONE);
		setFileCoreAdapterEditMode(false);
		setTVCoreAdapterEditMode(false);
		setRadioCoreAdapterEditMode(false);
	}
	
	public void changeToFileEditMode(){
		channelEditMode = false;
		// Hiding the tab strip keeps the user on the file tab while editing. Only the file adapter
		// changes mode, and channel edit mode is forced off.
		SafeCall.setVisibility(tabhost.getTabWidget(), View.GONE);
		SafeCall.setVisibility(layLIN_TabListFileEditDoneBtn, View.VISIBLE);
		SafeCall.setVisibility(layLIN_TabListChannelEditApplyCancel, View.GONE);
		setFileCoreAdapterEditMode(true);
	}

	
	public void changeToChannelEditMode(){
		// The flag is set before the adapters switch, so channel clicks toggle hide flags as soon
		// as the Apply/Cancel bar appears.
		channelEditMode = true;
		SafeCall.setVisibility(tabhost.getTabWidget(), View.GONE);
		SafeCall.setVisibility(layLIN_TabListFileEditDoneBtn, View.GONE);
		SafeCall.setVisibility(layLIN_TabListChannelEditApplyCancel, View.VISIBLE);
		setTVCoreAdapterEditMode(true);
		setRadioCoreAdapterEditMode(true);
	}
	
	/**---------------------------------------------------------------------------------------------\n
	 * @fn notifyDataChangedAll
	 *----------------------------------------------------------------------------------------------*/
	public void notifyDataChangedAll(){
		
		UniLog.FUNCTION_START(TAG);
		// Each adapter core is null-checked, since any of them may not have been built yet.
		if(adapterTVCore != null)
			adapterTVCore.getParentAdapter().notifyDataSetChanged();
		
		if(adapterRadioCore != null)
			adapterRadioCore.getParentAdapter().notifyDataSetChanged();
		
		if(adapterFileCore != null)
			adapterFileCore.getParentAdapter().notifyDataSetChanged();
		
		UniLog.FUNCTION_RETURN(TAG);
	}
	
	/**---------------------------------------------------------------------------------------------\n
	 * @fn changeToFileOnlyMode
	 *----------------------------------------------------------------------------------------------*/
	public void changeToFileOnlyMode(){
		
		// Acts only in record-file-only mode. It brings the panel back to a plain file list, with
		// the tab strip shown and both edit bars hidden.
		if(!dataManager.isRecordFileOnlyMode())	{
			UniLog.w(TAG, "Currently not under fileplay only mode.");
			return;
		}

		//show tab widget
		SafeCall.setVisibility(tabhost.getTabWidget(), View.VISIBLE);
		SafeCall.setVisibility(layLIN_TabListFileEditDoneBtn, View.GONE);
		SafeCall.setVisibility(layLIN_TabListChannelEditApplyCancel, View.GONE);
		
		//disable channel tab
		SafeCall.setVisibility(list_TVChannel, View.GONE);
		SafeCall.setVisibility(list_RadioChannel, View.GONE);
		
		//disable file list edit
		setFileCoreAdapterEditMode(false);
	}
}//class FunctionalTabFragmentCore
