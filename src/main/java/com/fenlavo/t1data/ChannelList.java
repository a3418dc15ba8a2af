/*
 * Holds the full channel sequence plus TV and radio views derived from it, and tracks which
 * channel is selected. Each add sorts a channel into the TV or radio "All" list by its audio flag
 * and, unless hidden, into the matching "Handle" list. A hide-filter editing session runs from
 * beginFilterEditMode to endFilterEditMode: during it the Handle lists show every channel while
 * parallel Boolean lists hold the pending hidden flags. Selection events from channels update
 * currChIdx and the time of the last change.
 */
package com.fenlavo.t1data;

import com.fenlavo.brengine.channellist.T1ChannelInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class ChannelList implements Iterable<Channel> {
	
	
	private final String TAG = Constant.LogTAG; 
	
	/**
	 * Master order of all channels; currChIdx and get() index into this list, not into the TV or
	 * radio views.
	 */
	protected List<Channel> listAll = new CopyOnWriteArrayList<Channel>();
	
	protected List<Channel> tvListAll = new CopyOnWriteArrayList<Channel>(); 
	protected List<Channel> tvListHandle = new CopyOnWriteArrayList<Channel>();
	/**
	 * Pending hidden flags, aligned by index with tvListAll as it was when editing began.
	 */
	protected List<Boolean> tvListHideFilter = new CopyOnWriteArrayList<Boolean>();
	
	protected List<Channel> radioListAll = new CopyOnWriteArrayList<Channel>();
	protected List<Channel> radioListHandle = new CopyOnWriteArrayList<Channel>();
	protected List<Boolean> radioListHideFilter = new CopyOnWriteArrayList<Boolean>();
	
	
	protected boolean editMode = false;
	
	private Date channelChangedAt = new Date();
	/**
	 * Zero means no channel has a known program edge.
	 */
	private long earliestProgramEdgeTimeMilli = 0;
	
	protected int currChIdx;
	
	public ChannelList(){
		currChIdx = -1;
		editMode = false; 
	}

	public ChannelList(ChannelList copyFrom){
		currChIdx = -1;
		copyFrom(copyFrom);
	}

	
	public ChannelList(List<T1ChannelInfo> arg) {		
		
		currChIdx = -1;
		clear();
		
		if (arg != null){
			
			for (T1ChannelInfo t1ch : arg) {
				add(new Channel(t1ch));
				
				//Test용으로 Duplicated 채널을 만들어서 테스트하는 코드...
				if (Constant.useDuplicateChannel){
					for (int i=0;i < Constant.channelDupeCount; i++){
						
						Thread.yield();
						T1ChannelInfo dupCh = new T1ChannelInfo();
						dupCh.key = t1ch.key;
						dupCh.name = t1ch.name;
						dupCh.isAudioOnly = t1ch.isAudioOnly;
						// Each copy gets the number offset by hundreds, e.g. number 7 gives copies
						// numbered 107, 207 and so on, channelDupeCount copies in all.
						dupCh.logicalChannelNumber = t1ch.logicalChannelNumber +  (i + 1) * 100;
						add(new Channel(dupCh, true));
						UniLog.i(TAG, "Channel Duplicated for testing");
					}
				}
				
			}
			editMode = false; 
					
		}
	}

	
	public List<Channel> getTVListAll(){
		return tvListAll; 
	}

	public List<Channel> getTVListHandle(){
		return tvListHandle; 
	}

	public List<Boolean> getTVListHideFilter(){
		return tvListHideFilter; 
	}

	
	public List<Channel> getRadioListAll(){
		return radioListAll; 
	}
	public List<Channel> getRadioListHandle(){
		return radioListHandle; 
	}
	public List<Boolean> getRadioListHideFilter(){
		return radioListHideFilter; 
	}
	
	
	public Date getChannelChangeAt(){
		return channelChangedAt; 
	}
	
	public long getEarliestProgramEdgeTimeMilli() {
		return earliestProgramEdgeTimeMilli;
	}
	/**
	 * Keeps the smallest non-zero edge among all channels, e.g. edges 0, 5000 and 3000 give 3000;
	 * if every channel reports 0 the result stays 0.
	 */
	public void updateEarliestProgramEdgeTimeMilli() {
		UniLog.FUNCTION_CALL(TAG);
		
		earliestProgramEdgeTimeMilli = 0;
		
		if (listAll == null || listAll.size() == 0) return;
				
		for (Channel channel : listAll){
			Thread.yield();
		
			long earliest = channel.getEarliestProgramEdgeTimeMilli();
			if (earliest == 0) continue;
			
			if (earliestProgramEdgeTimeMilli == 0 || earliest < earliestProgramEdgeTimeMilli)
				earliestProgramEdgeTimeMilli = earliest;
		}		
		UniLog.FUNCTION_RETURN(TAG, earliestProgramEdgeTimeMilli);
	}
	
	
	public int getCurrentIndex(){
		return currChIdx;
	}
	
	
	public Channel getCurrentChannel(){		
		return currChIdx == -1 ? null : get(currChIdx);
	}
	
	public void copyFrom(ChannelList arg){
		clear();

		if (arg != null){
			// The same Channel objects are added, not copies, and add rebinds each one's selection
			// listener to this list.
			for (Channel ch : arg) {
				Thread.yield();

				add(ch);
			}
			// Copied after the loop because clear sets the index to -1 and add leaves it there.
			currChIdx = arg.currChIdx;
			editMode = false;
		}
	}
	
	public Channel get(int idx){
		// A negative index yields null; an index past the end throws from the underlying list.
		return idx < 0 ? null : listAll.get(idx);
	}
	
	public void insert(int idx, Channel channel){
		if (idx >= 0){
			Channel current = getCurrentChannel();
			listAll.add(idx, channel);
			// the TV/radio lists follow the order of listAll
			List<Channel> channels = new ArrayList<Channel>(listAll);
			// clear also resets currChIdx, so the current channel captured before the insert is
			// located again afterwards.
			clear();
			for (Channel ch : channels)
				add(ch);
			currChIdx = listAll.indexOf(current);
		}		
	}
	
	public void remove(Channel channel){
		Channel current = getCurrentChannel();
		listAll.remove(channel);		
		tvListAll.remove(channel);
		tvListHandle.remove(channel);
		radioListAll.remove(channel);
		radioListHandle.remove(channel);
		// Looking up the previous current channel keeps currChIdx on it after the shift; if that
		// channel was the one removed, the index becomes -1.
		currChIdx = listAll.indexOf(current);
	}
	
	/**
	 * Hidden channels still go into the All list so the filter editor can show them, but stay out
	 * of the Handle list.
	 */
	public void add(Channel channel) {
		if (channel == null) return;
		
		listAll.add(channel);
		channel.setOnSelectionChanged(onChannelSelected);
		
		if (channel.isAudioChannel() == false) {
			if (!channel.isHidden())
				tvListHandle.add(channel);
			tvListAll.add(channel);			
		} else {
			if (!channel.isHidden())
				radioListHandle.add(channel);
			radioListAll.add(channel);
		}		
	}

	public void clear(){
		listAll.clear();
		tvListAll.clear();
		tvListHandle.clear();
		radioListAll.clear();
		radioListHandle.clear();
		currChIdx = -1;
	}
	
	public int size(){
		return listAll.size();
	}
	
	@Override
	public Iterator<Channel> iterator() {
		return listAll.iterator();
	}
	
	/**
	 * Puts every channel in the Handle lists, visible or not, and snapshots each one's hidden flag
	 * into the filter list at the same index.
	 */
	private void handleAllList() {

		tvListHandle.clear();
		tvListHideFilter.clear();
		for (Channel ch : tvListAll) {
			tvListHandle.add(ch);
			tvListHideFilter.add(ch.isHidden());
		}
		

		radioListHandle.clear();
		radioListHideFilter.clear();
		for (Channel ch : radioListAll) {
			radioListHandle.add(ch);
			radioListHideFilter.add(ch.isHidden());
		}
	}
	
	public void beginFilterEditMode() {
		if (editMode) return;
		handleAllList();
		editMode = true;
	}
	
		
	/**
	 * With doFilter true the pending flags are written into each channel's record; with false they
	 * are dropped and the Handle lists are rebuilt from the unchanged hidden flags. Either way
	 * only non-hidden channels stay in the Handle lists.
	 */
	public void endFilterEditMode(boolean doFilter) {
		
		if (editMode == false) return;
		
		
		tvListHandle.clear();
		for (int i = 0; i < tvListAll.size(); i++){
			// Index i of the filter list must match index i of tvListAll, so channels must not be
			// added or removed while editing.
			boolean hideFilter = tvListHideFilter.get(i);
			Channel ch = tvListAll.get(i);
			if (doFilter)
				ch.setHidden(hideFilter);
			if (ch.isHidden() == false)
				tvListHandle.add(ch);
		}

		radioListHandle.clear();
		for (int i = 0; i < radioListAll.size(); i++){
			boolean hideFilter = radioListHideFilter.get(i);
			Channel ch = radioListAll.get(i);
			if (doFilter)
				ch.setHidden(hideFilter);
			if (ch.isHidden() == false)
				radioListHandle.add(ch);
		}
		
		editMode = false;		
		
	}
	
	
	protected void registerSelectedListner(){
		if (listAll.size() > 0) {
			for (Channel channel : listAll){								
				channel.setOnSelectionChanged(onChannelSelected);
			}
		}			
	}
	
	ListItemSelectedListener onChannelSelected = new ListItemSelectedListener(){

		@Override
		public void onSelected(Object objSelected) {
			
			if (listAll == null || listAll.size() == 0)
				return;						
			
			Channel ch = (Channel)objSelected;			
			// A channel not in this list sets currChIdx to -1 and skips both the deselection loop
			// and the timestamp update.
			currChIdx = listAll.indexOf(ch);
			if (currChIdx >= 0){			
				for (Channel chInfo : listAll){
					Thread.yield();

					if (ch != chInfo){
						chInfo.setSelected(false);
					}
				}
				channelChangedAt = new Date();
			}
		}
	};
	
}
