package kr.co.brivivex.tivizen.DvbtEuWifi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fenlavo.T1Honeycomb.core.ChannelListAdapterCore;
import com.fenlavo.T1Honeycomb.core.CoreAccessible;
import com.fenlavo.t1data.Channel;

import java.util.List;

import kr.co.brivivex.tivizen.DvbtEuWifi.skin.CustomStyleManager;
import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

/**
 * Adapter for the channel list view.<br>
 * The item views are built by ChannelListAdapterCore; this class applies the custom styles
 * and the selection background.<br>
 */
public class ChannelListAdapter extends ArrayAdapter<Channel> implements
		CoreAccessible {
	/** Tag used at the common log */
	private final String TAG = "tivizen DVB-T";

	private ChannelListAdapterCore core;  

	/**
	 * It is under selection list background.<br>
	 */
	private int list_01_hl_now;

	/**
	 * This method is the constructor for the ChannelList.<br>
	 * 
	 * @param context
	 *            ChannelList Activity
	 * @param listName
	 *            name of the list
	 * @param channelList
	 *            channel list to show
	 * @param hideFilter
	 *            hide-filter list to reflect / current hide filter
	 */
	protected ChannelListAdapter(Context context, String listName,
			List<Channel> channelList, List<Boolean> hideFilter) {
		super(context, ResourceFinder.getInstance().findResourceId("layout",
				"channel_list_item"), channelList);
		UniLog.FUNCTION_START(TAG);
		// Resolved once so rows do not look it up on each getView.
		list_01_hl_now = ResourceFinder.getInstance().findResourceId(
				"drawable", "list_01_hl_now");

		ChannelListAdapterCore.Parameter param = new ChannelListAdapterCore.Parameter();
		param.context = context;
		// The core keeps a reference back to this adapter.
		param.parentAdapter = this;
		param.channelList = channelList;
		param.hideFilter = hideFilter;
		param.listName = listName;

		core = new ChannelListAdapterCore(param);
		UniLog.FUNCTION_RETURN(TAG);
	}

	@Override
	public Object getCore() {
		return this.core;
	}

	/**
	 * Returns the item view built by the core, with the custom styles applied
	 * and the background marking the selected channel.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChannelListAdapterCore.GetViewRes res = core.getView(position,
				convertView, parent);
		// A missing row from the core is logged and passed on as null.
		if (res == null) {
			UniLog.e(TAG, "core getView() returns null");
			return null;
		}

		// Styles are set on every call, since the core may hand back a reused row view.
		CustomStyleManager.ApplyChannelListChName(res.holder.text_ChListChannelName);
		CustomStyleManager.ApplyChannelListPresentTime(res.holder.text_ChListPresentEventStart);
		CustomStyleManager.ApplyChannelListPresent(res.holder.text_ChListPresentEvent);
		CustomStyleManager.ApplyChannelListFollowTime(res.holder.text_ChListFollowEventStart);
		CustomStyleManager.ApplyChannelListFollow(res.holder.text_ChListFollowEvent);
		
		// Both branches set the background so a reused row never keeps an old highlight.
		if (res.isSelected == false) {
			res.viewListItem.setBackgroundResource(0);
		} else {
			res.viewListItem.setBackgroundResource(list_01_hl_now);
		}

		return res.viewListItem;
	}	
}
