/*
 * Wraps a T1ChannelInfo record as a selectable channel-list entry that also holds the current and
 * next Program for that channel. Most getters read through to the wrapped record and return a
 * fallback value when it is null. The setters for logical number, hidden and HD write straight
 * into that shared record. Selecting a channel notifies its one registered listener, which
 * ChannelList uses to keep a single channel selected.
 */
package com.fenlavo.t1data;

import com.fenlavo.brengine.channellist.T1ChannelInfo;
import com.fenlavo.brengine.channellist.T1ChannelKey;

public class Channel {
	/**
	 * There is one listener slot, and ChannelList.add replaces it, so a Channel reports selection
	 * only to the list that added it last.
	 */
	private ListItemSelectedListener selectedListner;
	protected T1ChannelInfo channelInfo;
	protected boolean selected = false;
	protected Program currentProgram = null;
	protected Program nextProgram = null;
	/**
	 * Marks a copy made from another channel record; it changes getName and getUniqueIdentifier so
	 * copies sharing a key stay distinguishable.
	 */
	protected boolean duplicated = false;
	
	public void setOnSelectionChanged(ListItemSelectedListener l){
		selectedListner = l;
	}
	
	public Channel(){
	}

	public Channel(T1ChannelInfo ch){
		channelInfo = ch;
		duplicated = false;			
	}
	
	public Channel(T1ChannelInfo ch, boolean isDupeChannel){
		channelInfo = ch;
		duplicated = isDupeChannel;			
	}
	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		// Only a true selection notifies. The listener runs before the field is set, and its
		// setSelected(false) calls on other channels do not call back, so no recursion occurs.
		if (selected && selectedListner != null)
			selectedListner.onSelected(this);
		this.selected = selected;
	}

	public Program getCurrentProgram() {
		return currentProgram;
	}
	public void setCurrentProgram(Program pg) {
		this.currentProgram = pg;
	}
	
	public Program getNextProgram() {
		return nextProgram;
	}
	public void setNextProgram(Program pg) {
		this.nextProgram = pg;
	}
	
	/**
	 * Returns the next time this channel's schedule changes: the current program's end if one is
	 * set, else the next program's start, else 0 meaning no known edge.
	 */
	public long getEarliestProgramEdgeTimeMilli() {
		return currentProgram != null ? currentProgram.getEndTimeInMilli() : (nextProgram  != null ? nextProgram.getStartTimeInMilli(): 0);		
	}
	
	public boolean isAnyProgramExists() {
		return currentProgram != null || nextProgram != null;
	}
	
	public boolean isDuplicated() {
		return duplicated;
	}
	
	public T1ChannelInfo getT1ChannelInfo() {
		return channelInfo;
	}
	
	/**
	 * A duplicated channel shows its number first, e.g. number 107 and name "News" give "[107]
	 * News"; a null record yields a single space.
	 */
	public String getName(){
		return 
			channelInfo == null ? " " : 
			(duplicated ? String.format("[%d] %s",
				channelInfo.logicalChannelNumber, 
				channelInfo.name) : channelInfo.name);
	}
	
	public boolean isAudioChannel(){
		return channelInfo == null ? false : channelInfo.isAudioOnly;
	}
	
	public T1ChannelKey getKey(){
		return channelInfo == null ? null : channelInfo.key;
	}
	
	public int getLogicalChannelNumber(){
		return channelInfo == null ? T1ChannelInfo.InvalidLogicalChNumber : channelInfo.logicalChannelNumber;
	}
	
	public void setLogicalChannelNumber(int number){
		if (channelInfo != null)
			channelInfo.logicalChannelNumber = number; 
	}
	
	public boolean isLogicalChannelNumberExists(){
		return getLogicalChannelNumber() != T1ChannelInfo.InvalidLogicalChNumber;
	}
	
	public String getLogicalChannelNumberString(){
		int lcn = getLogicalChannelNumber();
		return lcn == T1ChannelInfo.InvalidLogicalChNumber ? " " : Integer.toString(lcn); 
	}
	
	public int getVendorLogicalChannelNumber(){
		return channelInfo == null ? T1ChannelInfo.InvalidLogicalChNumber : channelInfo.vendorLogicalChannelNumber;
	}
	
	public boolean isVendorLogicalChannelNumberExists(){
		return getVendorLogicalChannelNumber() != T1ChannelInfo.InvalidLogicalChNumber;
	}
	
	public int getVendorSeviceType(){
		return channelInfo == null ? -1 : channelInfo.vendorServiceType;
	}
	
	/**
	 * Appending the logical number keeps duplicates unique, since they share the key of the
	 * channel they were copied from.
	 */
	public String getUniqueIdentifier(){
		return duplicated ? channelInfo.key.toString() + channelInfo.logicalChannelNumber : channelInfo.key.toString();
	}
	
	public boolean isHidden() {
		return channelInfo == null ? true : channelInfo.isHidden;
	}
	
	public void setHidden(boolean hide) {
		if (channelInfo != null)
			channelInfo.isHidden = hide;
	}	
	
	public boolean isHdChannel() {
		return channelInfo == null ? false : channelInfo.isHDChannel;
	}
	public void setHdChannel(boolean hd) {
		if (channelInfo != null)
			channelInfo.isHDChannel = hd;
	}
	
	public boolean isCASChannel() {
		return channelInfo == null ? false : channelInfo.isCasChannel;
	}

}
