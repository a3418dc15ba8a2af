/*
 * Shows each MyChannelInfo of a list as a row with its channel type and name, inflating the row
 * layout only when no view is recycled. The list is kept by reference, so its changes show once
 * the adapter is refreshed.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi.ChannelScan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;

public class AutoScanChannelListAdapter extends BaseAdapter
{
	
	LayoutInflater inflater;
	int layout;
	ArrayList<MyChannelInfo> channelList;
	
	private int channelType;
	private int channelName;
	
	public AutoScanChannelListAdapter(Context context, int alayout, ArrayList<MyChannelInfo> newInfo)
	{
		inflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		layout = alayout;
		channelList = newInfo;
	
		ResourceFinder resFinder = ResourceFinder.getInstance();
		// The IDs are resolved by name, so the row layout must contain views with both names.
		channelType  = resFinder.findResourceId("id", "text_channel_type");
		channelName  = resFinder.findResourceId("id", "text_channel_name");
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// attachToRoot is false because the ListView adds the row itself.
			convertView = inflater.inflate(layout, parent, false);
		}
		
		MyChannelInfo info = channelList.get(position);
		((TextView)convertView.findViewById(channelType)).setText(info.channelType);
		((TextView)convertView.findViewById(channelName)).setText(info.channelName);
	
		return convertView;
	}
	
	@Override
	public int getCount()
	{
		return channelList.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return channelList.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		// The position doubles as the ID, so IDs are not stable across list changes.
		return position;
	}
	

}
