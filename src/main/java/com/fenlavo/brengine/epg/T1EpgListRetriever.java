/*
 * Holds a growable list of T1EventInfo entries, appended by addEventInfo and returned as the live
 * list by getEventList, plus public counters set by callers.
 */
package com.fenlavo.brengine.epg;

import java.util.ArrayList;
import java.util.List;

public class T1EpgListRetriever
{
	public int read;
	public int key;
	public int standard;
	public int count;
	public int remain;
	
	protected List<T1EventInfo> listEvent = new ArrayList<T1EventInfo>();

	public T1EpgListRetriever()
	{
	}

	public boolean addEventInfo(T1EventInfo eventInfo)
	{
		return listEvent.add(eventInfo);
	}

	public List<T1EventInfo> getEventList()
	{
		return listEvent;
	}
}
