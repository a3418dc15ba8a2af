/*
 * Builds and fills the rows of a channel list for an ArrayAdapter held in a Parameter, which also
 * carries the channels and a hide flag for each channel at the same index. The constructor looks
 * up layout and view ids by name into static fields. getView inflates or reuses a row, caches its
 * child views in a ViewHolder kept as the row's tag, fills them from the Channel, and returns the
 * row with the channel's selected state. In edit mode a row shows a checkbox bound to hideFilter;
 * otherwise it shows an EPG button that posts DISPLAY_EPG_DETAIL to the handler from
 * setCoreMessageHandler, so that handler must be set before any click.
 */
package com.fenlavo.T1Honeycomb.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavo.IsolateSelectedLayout;
import com.fenlavo.NonFocusableImageButton;
import com.fenlavo.t1data.Channel;
import com.fenlavo.t1data.Program;

import java.util.List;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.SafeCall;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class ChannelListAdapterCore
{
	private final String TAG = Constant.LogTAG;
	private Parameter param;
	/**
	 * Decides which controls getView shows; a change only reaches rows as they are drawn again.
	 */
	private boolean editMode = false;	
	private Handler coreMessageHandler;
	/**
	 * Supplies the current air time that decides whether the next program is shown.
	 */
	protected DataManager dataMgr;
	
	public ChannelListAdapterCore(Parameter param) 
	{
		UniLog.FUNCTION_CALL(TAG, param);
		this.param = param;
		dataMgr = DataManager.getInstance();
		// The ids go into static fields, so all instances share them and each new instance looks
		// them up again.
		getResourceId();
	}
	
	public void setCoreMessageHandler(Handler handler)
	{
		coreMessageHandler = handler;
	}	
	
	public void setEditMode(boolean isEditMode) 
	{
		// Edit mode reads hideFilter with the same index as channelList, so on a size mismatch the
		// flags are rebuilt from each channel's isHidden; for example, 12 channels and 10 flags
		// give 12 fresh flags and lose any unsaved toggles. When the sizes match, the existing
		// flags are kept as they are.
		if(isEditMode && param.channelList.size() != param.hideFilter.size())
		{
			param.hideFilter.clear();
			UniLog.e(TAG, "!$!$!$!$!!$!$!$!$ missmatch !$!$!$!$!!$!$!$!$");
			UniLog.e(TAG, "!$!$!$!$!!$!$!$!$ missmatch !$!$!$!$!!$!$!$!$");
			UniLog.e(TAG, "!$!$!$!$!!$!$!$!$ missmatch !$!$!$!$!!$!$!$!$");
			UniLog.e(TAG, "!$!$!$!$!!$!$!$!$ missmatch !$!$!$!$!!$!$!$!$");
			
			UniLog.e(TAG, "!$!$!$!$!!$!$!$!$ missmatch !$!$!$!$!!$!$!$!$");
			UniLog.e(TAG, "!$!$!$!$!!$!$!$!$ missmatch !$!$!$!$!!$!$!$!$");
			UniLog.e(TAG, "!$!$!$!$!!$!$!$!$ missmatch !$!$!$!$!!$!$!$!$");
			UniLog.e(TAG, "!$!$!$!$!!$!$!$!$ missmatch !$!$!$!$!!$!$!$!$");
			for(Channel ch:param.channelList)
			{
				param.hideFilter.add(ch.isHidden());
			}
		}
		
		editMode = isEditMode;
	}

	/**
	 * Blanks the four EPG fields with a single space, the same value getView writes when no
	 * program is available.
	 */
	private void clearEpgInfo(ViewHolder holder) 
	{
		holder.text_ChListPresentEventStart.setText(" ");
		holder.text_ChListPresentEvent.setText(" ");
		holder.text_ChListFollowEventStart.setText(" ");
		holder.text_ChListFollowEvent.setText(" ");
	}
	
	public ArrayAdapter<?> getParentAdapter()
	{
		return param.parentAdapter;
	}
	
	/**
	 * Lets the caller style the row by the channel's selection, since getView itself does not.
	 */
	public static class GetViewRes
	{
		public View viewListItem;
		public ViewHolder holder;
		public boolean isSelected;
	}
	
	/**
	 * Filled by the caller; hideFilter must line up with channelList index for index, and true
	 * means hidden.
	 */
	public static class Parameter
	{
		public Context context;
		public List<Channel> channelList;
		public List<Boolean> hideFilter;
		public ArrayAdapter<?> parentAdapter;
		public String listName;
	}

	/* Resource ID */
	private static class ResourceId
	{
		public static int channel_list_item = 0;
		/**
		 * Each id stays 0 until getResourceId runs; getView checks only this one against 0, so a
		 * layout without a channel number view is tolerated.
		 */
		public static int text_ChListChannelNo = 0;
		public static int text_ChListChannelName = 0;
		public static int img_ChListHdChannel = 0;
		public static int img_ChListCASMark = 0;
		public static int text_ChListPresentEventStart = 0;
		public static int text_ChListPresentEvent = 0;
		public static int text_ChListFollowEventStart = 0;
		public static int text_ChListFollowEvent = 0;
		public static int btn_ChListOpenEPG = 0;
		public static int cb_ChListEditShowHide = 0;
		public static int pad_ChListPadding = 0;
		public static int layISO_ChListOpenEPGBtn = 0;
		
	}
	
	/**
	 * Resolves each view id by its type and name, so these names must match the layout's view ids.
	 */
	private void getResourceId()
	{
		ResourceFinder resFinder = ResourceFinder.getInstance();
		
		ResourceId.channel_list_item = resFinder.findResourceId("layout", "channel_list_item");
		ResourceId.text_ChListChannelNo = resFinder.findResourceId("id", "text_ChListChannelNo");
		ResourceId.text_ChListChannelName = resFinder.findResourceId("id", "text_ChListChannelName");
		ResourceId.img_ChListHdChannel = resFinder.findResourceId("id", "img_ChListHdChannel");
		ResourceId.img_ChListCASMark = resFinder.findResourceId("id", "img_ChListCASMark");
		ResourceId.text_ChListPresentEventStart = resFinder.findResourceId("id", "text_ChListPresentEventStart");
		ResourceId.text_ChListPresentEvent = resFinder.findResourceId("id", "text_ChListPresentEvent");
		ResourceId.text_ChListFollowEventStart = resFinder.findResourceId("id", "text_ChListFollowEventStart");
		ResourceId.text_ChListFollowEvent = resFinder.findResourceId("id", "text_ChListFollowEvent");
		ResourceId.btn_ChListOpenEPG = resFinder.findResourceId("id", "btn_ChListOpenEPG");
		ResourceId.cb_ChListEditShowHide = resFinder.findResourceId("id", "cb_ChListEditShowHide");
		ResourceId.pad_ChListPadding = resFinder.findResourceId("id", "pad_ChListPadding");
		ResourceId.layISO_ChListOpenEPGBtn = resFinder.findResourceId("id", "layISO_ChListOpenEPGBtn");
	
	}
	
	/* UI Component Holder */
	public class ViewHolder
	{
		public TextView text_ChListChannelNo;
		public TextView text_ChListChannelName;
		public ImageView img_ChListHdChannel;
		public ImageView img_ChListCASMark;
		public TextView text_ChListPresentEventStart;
		public TextView text_ChListPresentEvent;
		public TextView text_ChListFollowEventStart;
		public TextView text_ChListFollowEvent;
		public NonFocusableImageButton btn_ChListOpenEPG;
		public CheckBox cb_ChListEditShowHide;
		public View pad_ChListPadding;
		public IsolateSelectedLayout layISO_ChListOpenEPGBtn;
	}
	
	/**
	 * Returns null, after the row is already inflated and tagged, when channelList is null or
	 * empty or the entry at position is null.
	 */
	public GetViewRes getView(int position, View view, ViewGroup parent)
	{
		// Declare the holder view of UI component
		ViewHolder holder;
		
		View v = view;
		if (v == null)
		{
			UniLog.i(TAG, "ChannelListAdapterCore - create new viewholder (current Position: %d)", position);

			LayoutInflater li = ((LayoutInflater) param.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			// Inflated with no parent, so the row is not attached here; the adapter returns it to
			// the list.
			v = li.inflate(ResourceId.channel_list_item, null);

			// View holding creation
			holder = new ViewHolder();

			// View holding of components of layout
			holder.cb_ChListEditShowHide = (CheckBox)v.findViewById(ResourceId.cb_ChListEditShowHide);
			holder.pad_ChListPadding = v.findViewById(ResourceId.pad_ChListPadding);
			// When the id resolved to 0 the holder field stays null, and later setText calls
			// receive that null.
			if(ResourceId.text_ChListChannelNo != 0)
				holder.text_ChListChannelNo = (TextView) v.findViewById(ResourceId.text_ChListChannelNo);
			holder.text_ChListChannelName = (TextView) v.findViewById(ResourceId.text_ChListChannelName);
			holder.img_ChListHdChannel = (ImageView) v.findViewById(ResourceId.img_ChListHdChannel);
			holder.img_ChListCASMark = (ImageView) v.findViewById(ResourceId.img_ChListCASMark);
			holder.text_ChListPresentEventStart = (TextView) v.findViewById(ResourceId.text_ChListPresentEventStart);
			holder.text_ChListPresentEvent = (TextView) v.findViewById(ResourceId.text_ChListPresentEvent);
			holder.text_ChListFollowEventStart = (TextView) v.findViewById(ResourceId.text_ChListFollowEventStart);
			holder.text_ChListFollowEvent = (TextView) v.findViewById(ResourceId.text_ChListFollowEvent);
			holder.layISO_ChListOpenEPGBtn = (IsolateSelectedLayout)v.findViewById(ResourceId.layISO_ChListOpenEPGBtn);
			holder.btn_ChListOpenEPG = (NonFocusableImageButton)v.findViewById(ResourceId.btn_ChListOpenEPG);
			// The listener is set once per inflated row and rows are reused, so it reads the
			// position from the button's tag at click time instead of capturing it.
			holder.btn_ChListOpenEPG.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					UniLog.FUNCTION_START(TAG, "btn_ChListOpenEPG Button Click");
					
					Integer position = (Integer)SafeCall.getTag(view);
					// Rejects a missing tag, or a position left over from a list that has since
					// shrunk.
					if(position == null || position < 0 || param.channelList.size() <= position)
					{
						UniLog.e(TAG, "Fail to get valid list position from OpenEPG Button's Tag");
						UniLog.FUNCTION_RETURN(TAG, "btn_ChListOpenEPG Button Click");
						return;
					}
					Channel ch = param.channelList.get(position);
					UniLog.i(TAG, "Channel List Epg Button Clicked - Pos:%d, Name:%s", position, ch.getName());
					
					Message msg = new Message();
					msg.what = CoreMessage.DISPLAY_EPG_DETAIL;
					// arg1 is 0 for a TV channel and 1 for an audio channel; arg2 carries the list
					// position for the receiver to look up.
					if(!ch.isAudioChannel())
						msg.arg1 = 0;
					else
						msg.arg1 = 1;
					msg.arg2 = position;
					coreMessageHandler.sendMessage(msg);
					
					UniLog.FUNCTION_RETURN(TAG, "btn_ChListOpenEPG Button Click");
				}
			});
			
			// View holding tagging
			v.setTag(holder);
		}
		else
		{
			// View holding loading
			holder = (ViewHolder) v.getTag();
		}

		if(param.channelList != null && param.channelList.size() > 0)
		{
			// Get a channel data from the channel list
			Channel ch = param.channelList.get(position);
			if (ch == null)
			{
				UniLog.w(TAG, "Could not find channel match with position %d", position);
				return null;
			}		
			
			if(this.editMode)
			{
				SafeCall.setVisibility(holder.cb_ChListEditShowHide, View.VISIBLE);
				SafeCall.setVisibility(holder.pad_ChListPadding, View.GONE);
				// A checked box means the channel is shown, so the hide flag is negated.
				SafeCall.setChecked(holder.cb_ChListEditShowHide, !param.hideFilter.get(position));
				SafeCall.setVisibility(holder.layISO_ChListOpenEPGBtn, View.GONE);
			}
			else
			{
				SafeCall.setVisibility(holder.cb_ChListEditShowHide, View.GONE);
				SafeCall.setVisibility(holder.pad_ChListPadding, View.VISIBLE);		
				SafeCall.setVisibility(holder.layISO_ChListOpenEPGBtn, View.VISIBLE);		
			}
			
			SafeCall.setText(holder.text_ChListChannelNo, ch.getLogicalChannelNumberString());
			SafeCall.setText(holder.text_ChListChannelName, ch.getName());
	
			if (ch.isHdChannel())
				SafeCall.setVisibility(holder.img_ChListHdChannel, View.VISIBLE);
			else
				SafeCall.setVisibility(holder.img_ChListHdChannel, View.GONE);
			
			if (ch.isCASChannel())
				SafeCall.setVisibility(holder.img_ChListCASMark, View.VISIBLE);
			else
				SafeCall.setVisibility(holder.img_ChListCASMark, View.GONE);
			
			// The tag is written only when programs exist; a disabled button keeps whatever tag an
			// earlier binding left.
			if (ch.isAnyProgramExists())
			{
				SafeCall.setEnabled(holder.btn_ChListOpenEPG, true);
				SafeCall.setTag(holder.btn_ChListOpenEPG, position);
			}
			else
				SafeCall.setEnabled(holder.btn_ChListOpenEPG, false);
			
			Program pgmHolder = ch.getCurrentProgram();
			
			if (pgmHolder != null)
			{
				SafeCall.setText(holder.text_ChListPresentEventStart, pgmHolder.getStartTimeHHMMStr());
				SafeCall.setText(holder.text_ChListPresentEvent, pgmHolder.getName());
			}
			else
			{
				SafeCall.setText(holder.text_ChListPresentEventStart, " ");
				SafeCall.setText(holder.text_ChListPresentEvent, " ");
			}

			pgmHolder = ch.getNextProgram();
			if (pgmHolder != null)
			{
				// An air time of 0 means unknown and blanks the row; with air time t, a program
				// starting at t plus 23 hours is shown and one at t plus 25 hours is blanked (the
				// window is 86,400,000 ms).
				long airTime = dataMgr.getAirTimeMilli();
				// Next program is shown only when air time is known and it starts within a day
				if(airTime == 0 || airTime + 24*60*60*1000 < pgmHolder.getStartTimeInMilli())
				{
					SafeCall.setText(holder.text_ChListFollowEventStart, " ");
					SafeCall.setText(holder.text_ChListFollowEvent, " ");
				}	
				else
				{
					SafeCall.setText(holder.text_ChListFollowEventStart, pgmHolder.getStartTimeHHMMStr());
					SafeCall.setText(holder.text_ChListFollowEvent, pgmHolder.getName());
				}
			}
			else
			{
				SafeCall.setText(holder.text_ChListFollowEventStart, " ");
				SafeCall.setText(holder.text_ChListFollowEvent, " ");
			}
			
			GetViewRes res = new GetViewRes();
			// Read fresh on each bind, so selection changes appear when the row is redrawn.
			res.isSelected = ch.isSelected();
			res.viewListItem = v;
			res.holder = holder;
			return res;
		}
		else
		{
			UniLog.w(TAG, "channel list is empty. %d", position);
			
			return null;
		}
	}
}
