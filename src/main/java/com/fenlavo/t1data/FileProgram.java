/*
 * Describes one recorded program file: channel and program details copied when it is created,
 * recording timing, playback progress and the audio flag, all serialized with it. Selection,
 * playing and paused state are transient, so after deserialization they read false and the
 * listener is null. Selecting an item notifies its FileProgramList, which deselects the other
 * entries.
 */
package com.fenlavo.t1data;

import com.fenlavo.PrintableObject;

import java.io.Serializable;
import java.util.Date;

import kr.co.brivivex.tivizen.uniapp.util.EtcUtil;

public class FileProgram extends PrintableObject implements Serializable {

	private static final long serialVersionUID = -1619236277660753028L;
	
	protected int logicalChannelNumber = 0;
	protected String channelName = " ";
	protected String programName = " ";
	protected String description = " ";
	protected long epgStartTimeMilli = 0;
	protected String filename = " ";

	protected long recordAtAirtimeMilli = 0;
	protected long recordDurationMilli = 0;

	protected long lastPlayPosition = 0;
	protected boolean watched  = false;
	protected boolean watchCompleted = false;
	
	protected boolean audioChannel = false;
	
	
	protected transient ListItemSelectedListener selectedListner;
	protected transient boolean selected = false;
	protected transient boolean playing = false;
	protected transient boolean paused = false;
	
	/**
	 * Copies values, so later changes to the channel or program do not reach this object; a
	 * duplicated channel's name keeps its "[number] " prefix.
	 */
	public FileProgram(Channel channel, Program program) {
		super();
		if (channel != null){
			this.logicalChannelNumber = channel.getLogicalChannelNumber();		
			this.channelName = channel.getName();
			this.audioChannel = channel.isAudioChannel();
		}
		if (program != null){
			this.programName = program.getName();
			this.description = program.getDescription();
			this.epgStartTimeMilli = program.getStartTimeInMilli();
		}

	}
	
	/**
	 * Channel fields keep their defaults here: number 0, and a single space as channel name and
	 * description.
	 */
	public FileProgram(String filename) {
		super();
		this.filename = filename;
		this.programName = filename;
	}

	public int getLogicalChannelNumber() {
		return logicalChannelNumber;
	}
	public String getChannelName() {
		return channelName;
	}
	public String getProgramName() {
		return programName;
	}
	public String getDescription() {
		return description;
	}
	public long getEpgStartTimeMilli() {
		return epgStartTimeMilli;
	}
	public Date getEpgStartTime() {
		return new Date(epgStartTimeMilli);
	}
	public void setEpgStartTimeMilli(long val) {
		epgStartTimeMilli = val;
	}
	public void setEpgStartTime(Date val) {
		epgStartTimeMilli = val.getTime();
	}

	
	public String getFilename() {
		return filename;
	}
	
	public long getRecordAtAirtimeMilli() {
		return recordAtAirtimeMilli;
	}
	/**
	 * Setting the air time also names the file after the current wall-clock time in milliseconds
	 * plus ".ts", so each call produces a new file name.
	 */
	public void setRecordAtAirtimeMilli(long val) {
		recordAtAirtimeMilli = val;
		filename = new StringBuilder().append(System.currentTimeMillis()).append(".ts").toString();
	}

	public long getRecordDurationMilli() {
		return recordDurationMilli;
	}
	
	public String getRecordDurationHHMMStr() {
		return EtcUtil.getDurationHMSString(recordDurationMilli);
	}
	
	public void setRecordDurationMilli(long val) {
		recordDurationMilli = val;
	}

	public long getLastPlayPosition() {
		return lastPlayPosition;
	}
	public void setLastPlayPosition(long val) {
		lastPlayPosition = val;
	}

	public boolean isWatched() {
		return watched;
	}
	public void setWatched(boolean val) {
		watched = val;
	}

	public boolean isWatchCompleted() {
		return watchCompleted;
	}
	public void setWatchCompleted(boolean val) {
		watchCompleted = val;
	}
	
	public boolean isAudioChannel(){
		return audioChannel;
	}
	public void setAudioChannel(boolean val) {
		audioChannel = val;
	}

	
	public void setOnSelectionChanged(ListItemSelectedListener l){
		selectedListner = l;
	}
	public boolean isSelected() {
		return selected;
	}

	/**
	 * The listener runs first, so other items are deselected before this flag changes. Losing
	 * selection also clears the playing and paused flags, so a deselected item no longer reports
	 * playback.
	 */
	public void setSelected(boolean selected) {
		if (selected && selectedListner != null)
			selectedListner.onSelected(this);
		
		if (this.selected == true && selected == false){
			playing = false;
			paused = false;
		}
			
		this.selected = selected;
	}

	
	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean val) {
		this.playing = val;
	}
	
	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean val) {
		this.paused = val;
	}

}
