/*
 * List adapter that shows each country name beside a radio button, with at most one row checked:
 * the one whose position equals selectedPosition. The constructor resolves the row's text and
 * radio ids by name through ResourceFinder, so the supplied layout must contain views named
 * countryName and countrySelected.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi.ChannelScan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;

public class SelectCountryListAdapter extends BaseAdapter
{
	
	LayoutInflater inflater;
	int layout;
	String[] countryList;
	
	private int countryName;
	private int countrySelected;
	/**
	 * -1 leaves every row unchecked until setSelectedPosition is called.
	 */
	int selectedPosition = -1;
	
	public SelectCountryListAdapter(Context context, int alayout, String[] newInfo)
	{
		inflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		layout = alayout;
		countryList = newInfo;
	
		ResourceFinder resFinder = ResourceFinder.getInstance();
		countryName  = resFinder.findResourceId("id", "countryName");
		countrySelected  = resFinder.findResourceId("id", "countrySelected");
	}
	
	public void setSelectedPosition(int position)
	{
		selectedPosition = position;
	}
	
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate(layout, parent, false);
		}
		
		TextView text = (TextView)convertView.findViewById(countryName);
		RadioButton selectedBtn = (RadioButton)convertView.findViewById(countrySelected);
		text.setText((String)getItem(position));
		// Recycled rows keep their old radio state, so both branches set it explicitly.
		if(position == selectedPosition)
		{     
			selectedBtn.setChecked(true);

		}
		else
		{
			selectedBtn.setChecked(false);
		}
	
		return convertView;
	}
	
	@Override
	public int getCount()
	{
		if(countryList != null)
		{
			return countryList.length;
		}
		
		return 0;
	}
	
	@Override
	public Object getItem(int position)
	{
		// Positions past the end give null rather than throwing.
		if(countryList != null && countryList.length > position)
		{
			return countryList[position];
		}
		
		return null;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	

}
