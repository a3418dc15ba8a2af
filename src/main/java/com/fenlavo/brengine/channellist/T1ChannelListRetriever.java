/*
 * Collects T1ChannelInfo entries in an ArrayList; the BROADCAST constants number the standards 1
 * to 6 for the standard field.
 */
package com.fenlavo.brengine.channellist;

import com.fenlavo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class T1ChannelListRetriever {
	public static final int BROADCAST_DVBT=1;
	public static final int BROADCAST_ISDBT = 2;
	public static final int BROADCAST_ATSC_MH = 3;
	public static final int BROADCAST_TDMB = 4;
	public static final int BROADCAST_CMMB = 5;
	public static final int BROADCAST_DAB = 6;

	public List<T1ChannelInfo> channelList;

	public int standard;

	public int key;
	public int count;
	public int remain;
	public int read;
	

	public T1ChannelListRetriever() {
		channelList = new ArrayList<T1ChannelInfo>();
	}

	/**
	 * Logs the channel's name before appending, so a null channel throws NullPointerException;
	 * ArrayList.add always returns true.
	 */
	public boolean addChannelInfo(T1ChannelInfo channel) {
		Log.i("T1", "addChannel : "+channel.name);
		return channelList.add(channel);
	}

	/**
	 * Returns the live list, not a copy, so changes the caller makes alter this retriever's
	 * contents.
	 */
	public List<T1ChannelInfo> getChannelList() {
		return channelList;
	}
	/**
	 * An index outside 0 to size−1 throws IndexOutOfBoundsException.
	 */
	public T1ChannelInfo getChannelInfo(int i) {
		return channelList.get(i);
	}

}
